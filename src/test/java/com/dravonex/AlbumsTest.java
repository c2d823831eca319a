/*
 * Robolectric tests that launch Cometo from its launcher intent and drive the album screens as a
 * user would: taps and long taps on tiles, slider buttons found by tag, and dialog buttons. Each
 * test first builds albums and photos on disk and in the test database through album and photo. It
 * then opens screens from the intents caught on the shadow activities. After each step it calls
 * idle, so work posted to the main looper finishes before the asserts. The database is reset
 * before and after every test, and the static dirty flag is cleared before each one.
 */
package com.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravonex.AdditionalActivities.AlbumPhotos;
import com.dravonex.AdditionalActivities.AlbumSetup;
import com.dravonex.AdditionalActivities.AlbumsReview;
import com.dravonex.AdditionalActivities.AllPhotos;
import com.dravonex.AdditionalActivities.AllPictures;
import com.dravonex.AdditionalActivities.FacebookAlbums;
import com.dravonex.AdditionalActivities.PhotoView;
import com.dravonex.AdditionalActivities.WhatTagActivity;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.facebook.data.FacebookAlbum;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.AlbumMenuOption;
import com.dravonex.helpers.ImageManager;
import com.dravonex.persist.PersistManager;
import com.dravonex.persist.TestDatabase;
import com.dravonex.stubs.FacebookGraphServer;
import com.dravonex.widgets.AlbumView;
import com.dravonex.widgets.HorizontalSlider;
import com.dravonex.widgets.ImageThumbView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The album screens (issue 5) as the app reaches them: the albums grid from Cometo's album menu
 * "Manage", an album's photos and all photos from its tiles, AlbumSetup from "+" and "edit", and
 * AllPictures started by an Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	private Context app;
	private Cometo cometo;
	/**
	 * Counts the photos made in a test; it gives each file a unique name and a later modification
	 * time.
	 */
	private int shots = 0;

	@Before
	public void setUp() {
		// Empties the database so rows from an earlier test cannot show up as albums or photos.
		TestDatabase.reset();
		app = RuntimeEnvironment.getApplication();
		// Written before Cometo is built, so the activity finds the "Started" value on its first
		// create.
		app.getSharedPreferences("Cometo", Context.MODE_PRIVATE).edit().putInt("Started", 1).commit();
		// the loading tasks run at once; their results still come back through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// dirtyFlag is static and the move tests assert that it turns true, so every test starts
		// with it false.
		AlbumsReview.dirtyFlag = false;
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs Cometo through create, start and resume; the launcher intent starts it as a
		// home-screen launch would.
		cometo = Robolectric.buildActivity(Cometo.class, launch).setup().get();
		idle();
	}

	@After
	public void tearDown() {
		TestDatabase.reset();
	}

	static void idle() {
		// Advancing the main looper one second runs everything already posted, plus delayed work
		// due within that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private AlbumInfo album(String name) {
		// The folder path comes from the album name. The idle lets any work that the creation
		// posts finish before the test goes on.
		AlbumInfo ai = AlbumManager.getInstance().createNewAlbum(name, null, 0, 0, AlbumManager.albumPathFromAlbumName(name), null, null);
		idle();
		return ai;
	}

	/** A JPEG in the album's folder (Camera Roll for null) with its picture row. */
	private String photo(AlbumInfo ai) throws Exception {
		// A null album means the root image folder itself; otherwise the album's local path is
		// appended to the root.
		File dir = new File(ImageManager.getRootImageDir() + (ai == null ? "" : ai.get_localPath()));
		dir.mkdirs();
		File f = new File(dir, "IMG_" + (++shots) + ImageManager.getImageFileExt());
		FileOutputStream out = new FileOutputStream(f);
		// A real 40 x 30 JPEG, so the screens can decode it like a camera shot.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The first three shots get 1,000,000, 2,000,000 and 3,000,000 ms. Each later photo is
		// therefore newer, which the newest-first orderings checked below rely on.
		f.setLastModified(1000000L * shots);
		// A Camera Roll photo is stored under album id 0, with its send status not yet requested.
		PersistManager.getInstance().persist(new PictureInfo(f.getPath(), ai == null ? 0 : ai.get_id(), Define.SEND_STATUS_NOT_REQUESTED));
		return f.getPath();
	}

	private static PictureInfo row(String path) {
		// Returns null once the row is gone; the delete tests rely on that.
		return (PictureInfo) PersistManager.getInstance().findPersistable(PictureInfo.class, "PICT_PATH = ?", new String[] { path }, null, null, null, null);
	}

	private static <T extends Activity> T started(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Built from the caught intent itself, so the extras the caller put in reach the new
		// screen.
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return screen;
	}

	/** The screen the activity asked for, not started (PhotoView is the photo screen's part). */
	private static void asked(Activity from, Class<?> cls) {
		// Only checks the target class; the screen is never built.
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** Cometo's album menu, entry "Manage". */
	private AlbumsReview openAlbums() {
		return albumsScreen().get();
	}

	/** The screen Cometo starts for an entry of its album menu. */
	private Intent albumMenu(AlbumMenuOption.ALBUM_MENU_OPTION option) {
		// Opens Cometo's album menu, then clicks the entry whose option matches. It returns the
		// intent that click started, or null if no entry matched.
		cometo.findViewById(R.id.buttonManageAlbums).performClick();
		idle();
		ListView menu = (ListView) cometo.findViewById(R.id.menuOptionsListView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((AlbumMenuOption) menu.getAdapter().getItem(i)).get_option() == option)
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		}
		return shadowOf(cometo).getNextStartedActivity();
	}

	private ActivityController<AlbumsReview> albumsScreen() {
		Intent intent = albumMenu(AlbumMenuOption.ALBUM_MENU_OPTION.Manage);
		assertEquals(AlbumsReview.class.getName(), intent.getComponent().getClassName());
		// The controller is returned so tests can pause and resume the albums screen.
		ActivityController<AlbumsReview> screen = Robolectric.buildActivity(AlbumsReview.class, intent).setup();
		idle();
		return screen;
	}

	/** Every tile of a screen's column container, column by column, from column start. */
	private static List<View> tiles(Activity a, int containerId, int start) {
		View c = a.findViewById(containerId);
		// A HorizontalSlider keeps its columns in its first child; any other container is the
		// column layout itself.
		LinearLayout columns = (LinearLayout) (c instanceof HorizontalSlider ? ((HorizontalSlider) c).getChildAt(0) : c);
		List<View> tiles = new ArrayList<View>();
		// start skips leading columns. The album grid's column 0 begins with the Camera Roll and
		// All Photos tiles, so the tests pass 1 there to get only the user albums.
		for (int i = start; i < columns.getChildCount(); i++)
			for (int j = 0; j < ((ViewGroup) columns.getChildAt(i)).getChildCount(); j++)
				tiles.add(((ViewGroup) columns.getChildAt(i)).getChildAt(j));
		return tiles;
	}

	private static String label(View tile) {
		return ((TextView) tile.findViewById(R.id.albumFrameText)).getText().toString();
	}

	private static void button(Activity a, int sliderId, String tag) {
		HorizontalSlider slider = (HorizontalSlider) a.findViewById(sliderId);
		// The slider must be showing, so a test has to enter edit mode with a long click before
		// pressing a button.
		assertTrue(slider.isShown());
		slider.findButtonByTag(tag).performClick();
		idle();
	}

	private static void answer(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	private static String alertMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void albumsShowNewestFirstAndOpenTheirPhotos() throws Exception {
		AlbumInfo trip = album("Trip");
		String p1 = photo(trip);
		album("Empty");
		AlbumsReview ar = openAlbums();
		List<View> tiles = tiles(ar, R.id.mainAlbumControlScollerView, 1);
		assertEquals(2, tiles.size());
		assertEquals("Empty", label(tiles.get(0)));
		// Trip was made before Empty yet comes second, so the grid lists albums newest first.
		assertEquals("Trip", label(tiles.get(1)));

		tiles.get(0).performClick();
		idle();
		assertEquals(app.getString(R.string.no_photos_in_album), alertMessage());
		// An empty album only shows the no-photos alert and starts no screen.
		assertNull(shadowOf(ar).getNextStartedActivity());

		tiles.get(1).performClick();
		idle();
		AlbumPhotos ap = started(ar, AlbumPhotos.class);
		List<View> photos = tiles(ap, R.id.album_photos_layout, 0);
		assertEquals(1, photos.size());
		photos.get(0).performClick();
		idle();
		asked(ap, PhotoView.class);
		// PhotoView's static fields carry the path and album name, so the test checks them without
		// building PhotoView.
		assertEquals(p1, PhotoView.photoPath);
		assertEquals("Trip", PhotoView.albumName);
	}

	@Test
	public void aCoverThatNeedsNoScalingIsShownUnrecycled() throws Exception {
		// decoded at 1/8 this cover is exactly one 140 x 140 tile, so it is not scaled
		FileOutputStream out = new FileOutputStream(photo(album("Trip")));
		// 1120 x 1120 overwrites the photo, and 1120 / 8 = 140, the tile size.
		Bitmap.createBitmap(8 * 140, 8 * 140, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		View tile = tiles(openAlbums(), R.id.mainAlbumControlScollerView, 1).get(0);
		Bitmap cover = ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.albumFrameImage)).getDrawable()).getBitmap();
		assertEquals(140, cover.getWidth());
		assertFalse(cover.isRecycled());
	}

	@Test
	public void fixedTilesOpenCameraRollAndAllPhotos() throws Exception {
		photo(null);
		photo(album("Trip"));
		AlbumsReview ar = openAlbums();
		// The first two tiles of column 0 are Camera Roll and All Photos.
		List<View> fixed = tiles(ar, R.id.mainAlbumControlScollerView, 0).subList(0, 2);

		fixed.get(0).performClick();
		idle();
		AlbumPhotos roll = started(ar, AlbumPhotos.class);
		// The Camera Roll holds only the photo with album id 0.
		assertEquals(1, tiles(roll, R.id.album_photos_layout, 0).size());

		fixed.get(1).performClick();
		idle();
		AllPhotos all = started(ar, AllPhotos.class);
		// All Photos shows both the Camera Roll photo and Trip's photo.
		assertEquals(2, tiles(all, R.id.photos_mainlayout, 0).size());
	}

	/**
	 * Types the name and presses OK. It returns the controller so callers can check isFinishing or
	 * destroy the screen.
	 */
	private ActivityController<AlbumSetup> setup(Intent intent, String name) {
		assertEquals(AlbumSetup.class.getName(), intent.getComponent().getClassName());
		ActivityController<AlbumSetup> screen = Robolectric.buildActivity(AlbumSetup.class, intent).setup();
		((EditText) screen.get().findViewById(R.id.newAlbumName)).setText(name);
		screen.get().findViewById(R.id.newAlbumOK).performClick();
		idle();
		return screen;
	}

	@Test
	public void plusCreatesAlbumsRefusesBadNamesAndEditRenames() {
		AlbumsReview ar = openAlbums();
		ar.findViewById(R.id.addNewAlbum).performClick();
		AlbumSetup s = setup(shadowOf(ar).getNextStartedActivity(), "  ").get();
		// A blank name keeps the setup screen open and raises an alert.
		assertFalse(s.isFinishing());
		assertEquals(app.getString(R.string.oops_you_forgot_to_enter_an_album_name_), alertMessage());

		((EditText) s.findViewById(R.id.newAlbumName)).setText("My Party");
		s.findViewById(R.id.newAlbumOK).performClick();
		idle();
		assertTrue(s.isFinishing());
		// "My Party" is stored under the path "myparty".
		AlbumInfo party = (AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, "PATH = ?", new String[] { "myparty" }, null, null, null, null);
		assertNotNull(party);
		assertTrue(new File(ImageManager.getRootImageDir() + "myparty").isDirectory());
		assertEquals("My Party", AlbumManager.getInstance().get_currentAlbum().get_name());
		List<View> tiles = tiles(ar, R.id.mainAlbumControlScollerView, 1);
		assertEquals(1, tiles.size());
		assertEquals("My Party", label(tiles.get(0)));

		ar.findViewById(R.id.addNewAlbum).performClick();
		// "my-party!" is refused as an album that already exists, although it is spelled
		// differently from "My Party".
		AlbumSetup dup = setup(shadowOf(ar).getNextStartedActivity(), "my-party!").get();
		assertFalse(dup.isFinishing());
		assertEquals(app.getString(R.string.ooops_this_album_is_already_exists_can_you_think_about_the_other_name_), alertMessage());

		tiles.get(0).performLongClick();
		idle();
		// The long click enters edit mode and selects the tile; "edit" then opens AlbumSetup for
		// that album.
		button(ar, R.id.albumsControlScollerView, "edit");
		ActivityController<AlbumSetup> rename = setup(shadowOf(ar).getNextStartedActivity(), "Fiesta");
		assertTrue(rename.get().isFinishing());
		// The same row id now carries the new name, so the edit renamed the album in place and
		// made no new one.
		assertEquals("Fiesta", ((AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, String.valueOf(party.get_id()))).get_name());
		assertEquals("Fiesta", label(tiles(ar, R.id.mainAlbumControlScollerView, 1).get(0)));

		// Cometo's "Create" sets no album id: after the rename it still makes a new album
		rename.destroy();
		setup(albumMenu(AlbumMenuOption.ALBUM_MENU_OPTION.Create), "Picnic");
		assertNotNull(PersistManager.getInstance().findPersistable(AlbumInfo.class, "PATH = ?", new String[] { "picnic" }, null, null, null, null));
		assertEquals("Fiesta", ((AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, String.valueOf(party.get_id()))).get_name());
	}

	@Test
	public void anAlbumMadeAfterTheNewestWasDeletedIsHeldUnderItsRowId() throws Exception {
		AlbumsReview ar = openAlbums();
		// Beach is made first and Mountains second, so tile 0 is Mountains, the newest, and that
		// is the album deleted below.
		for (String name : new String[] { "Beach", "Mountains" }) {
			ar.findViewById(R.id.addNewAlbum).performClick();
			setup(shadowOf(ar).getNextStartedActivity(), name);
		}
		tiles(ar, R.id.mainAlbumControlScollerView, 1).get(0).performLongClick();
		idle();
		button(ar, R.id.albumsControlScollerView, "delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		ar.findViewById(R.id.addNewAlbum).performClick();
		setup(shadowOf(ar).getNextStartedActivity(), "Picnic");
		AlbumInfo picnic = AlbumManager.getInstance().get_currentAlbum();
		// The current album must carry the id its stored row got.
		assertEquals(((AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, "PATH = ?",
				new String[] { "picnic" }, null, null, null, null)).get_id(), picnic.get_id());

		// a shot's row takes the current album's id
		photo(picnic);
		View tile = tiles(ar, R.id.mainAlbumControlScollerView, 1).get(0);
		assertEquals("Picnic", label(tile));
		tile.performLongClick();
		idle();
		button(ar, R.id.albumsControlScollerView, "edit");
		// "edit" shows the name held under that id.
		AlbumSetup edit = Robolectric.buildActivity(AlbumSetup.class, shadowOf(ar).getNextStartedActivity()).setup().get();
		assertEquals("Picnic", ((EditText) edit.findViewById(R.id.newAlbumName)).getText().toString());
		// "hide" leaves edit mode, so the tap below opens the album instead of selecting it.
		button(ar, R.id.albumsControlScollerView, "hide");
		tile.performClick();
		idle();
		assertEquals(1, tiles(started(ar, AlbumPhotos.class), R.id.album_photos_layout, 0).size());
	}

	@Test
	public void editModeDeletesAfterConfirmShareAsksForFacebookAndHideClears() throws Exception {
		AlbumInfo gone = album("Gone");
		String p = photo(gone), p2 = photo(gone), other = photo(null);
		album("Kept");
		AlbumsReview ar = openAlbums();
		// Kept is newer and sits at tile 0, so Gone is tile 1.
		View goneTile = tiles(ar, R.id.mainAlbumControlScollerView, 1).get(1);
		goneTile.performLongClick();
		idle();
		// The left image marks a tile selected in edit mode.
		assertEquals(View.VISIBLE, goneTile.findViewById(R.id.albumFrameLeftImage).getVisibility());

		button(ar, R.id.albumsControlScollerView, "share");
		// This test sets no access token, and share shows a dialog.
		assertNotNull(ShadowAlertDialog.getLatestDialog());

		button(ar, R.id.albumsControlScollerView, "delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(PersistManager.getInstance().findPersistable(AlbumInfo.class, String.valueOf(gone.get_id())));
		assertFalse(new File(p).exists());
		assertNull(row(p));
		// Deleting the album removes its row, its files and both picture rows.
		assertNull(row(p2));
		tiles(ar, R.id.mainAlbumControlScollerView, 0).get(1).performClick();
		idle();
		List<View> all = tiles(started(ar, AllPhotos.class), R.id.photos_mainlayout, 0);
		// Only the Camera Roll photo is left in All Photos.
		assertEquals(1, all.size());
		List<View> left = tiles(ar, R.id.mainAlbumControlScollerView, 1);
		assertEquals(1, left.size());
		assertEquals("Kept", label(left.get(0)));

		left.get(0).performLongClick();
		idle();
		button(ar, R.id.albumsControlScollerView, "hide");
		assertFalse(ar.findViewById(R.id.albumsControlScollerView).isShown());
		// The mark becomes INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, left.get(0).findViewById(R.id.albumFrameLeftImage).getVisibility());
	}

	@Test
	public void shareLinksTheSelectedAlbumToTheFacebookAlbumPicked() throws Exception {
		AlbumInfo trip = album("Trip");
		String p = photo(trip);
		// an album without photos is linked along with it
		AlbumInfo bare = album("Bare");
		// With an access token stored, share starts the album picker instead of raising a dialog.
		app.getSharedPreferences("Facebook", Context.MODE_PRIVATE).edit().putString("access_token", "t").commit();
		AlbumsReview ar = openAlbums();
		tiles(ar, R.id.mainAlbumControlScollerView, 1).get(1).performLongClick();
		// The long click selects Trip (tile 1, the older album); the tap adds Bare to the
		// selection.
		tiles(ar, R.id.mainAlbumControlScollerView, 1).get(0).performClick();
		idle();
		button(ar, R.id.albumsControlScollerView, "share");
		asked(ar, FacebookAlbums.class);
		// what FacebookAlbums sends back when the user picks an album of the list
		Field parent = FacebookAlbums.class.getDeclaredField("_parentHandler");
		parent.setAccessible(true);
		FacebookAlbum picked = new FacebookAlbum();
		picked.setId("4242");
		picked.setName("Holidays");
		((Handler) parent.get(null)).sendMessage(Message.obtain(null, 1004, picked));
		idle();

		PersistManager pm = PersistManager.getInstance();
		AlbumInfo linked = (AlbumInfo) pm.findPersistable(AlbumInfo.class, String.valueOf(trip.get_id()));
		assertEquals(1, linked.get_refType().intValue());
		assertEquals("4242", linked.get_refId());
		assertNotNull(pm.findPersistable(FacebookAlbum.class, "4242"));
		assertEquals(Define.SEND_STATUS_QUEUED, row(p).get_sendStatus());
		// Trip is linked to remote album 4242, that album is saved locally, Trip's photo is
		// queued, and Bare is linked as well.
		assertEquals("4242", ((AlbumInfo) pm.findPersistable(AlbumInfo.class, String.valueOf(bare.get_id()))).get_refId());
		View tile = tiles(ar, R.id.mainAlbumControlScollerView, 1).get(1);
		// The right image marks a linked album.
		assertEquals(View.VISIBLE, tile.findViewById(R.id.albumFrameRightImage).getVisibility());
	}

	@Test
	public void shareOfAnAlreadyLinkedAlbumToANewFacebookAlbumNamesItAfterTheAlbum() throws Exception {
		FacebookGraphServer graph = new FacebookGraphServer(0, "Dana Cole");
		String base = "http://127.0.0.1:" + graph.getPort() + "/";
		// The graph address is pointed at the local stub server.
		System.setProperty("facebook.graph", base);
		try {
			// The access token is read from the stub's token endpoint and trimmed.
			String token = new String(new URL(base + "oauth/access_token?client_id=test").openStream().readAllBytes(), "UTF-8").trim();
			app.getSharedPreferences("Facebook", Context.MODE_PRIVATE).edit().putString("access_token", token).commit();
			FacebookAlbum old = new FacebookProcessor().createClientAlbum("Trip", app);
			// Trip starts out linked to an existing remote album of the same name.
			AlbumInfo trip = AlbumManager.getInstance().createNewAlbum("Trip", null, 0, 0, "trip", null, old);
			photo(trip);
			AlbumsReview ar = openAlbums();
			tiles(ar, R.id.mainAlbumControlScollerView, 1).get(0).performLongClick();
			idle();
			button(ar, R.id.albumsControlScollerView, "share");
			FacebookAlbums picker = Robolectric.buildActivity(FacebookAlbums.class, shadowOf(ar).getNextStartedActivity()).setup().get();
			ListView list = (ListView) picker.findViewById(R.id.facebookAlbumsList);
			// The picker's list arrives later; the loop waits up to 100 rounds of 50 ms, 5 s in
			// all, for an adapter.
			for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
				Thread.sleep(50);
				idle();
			}
			// "create a new album"
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			idle();

			String refId = ((AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, String.valueOf(trip.get_id()))).get_refId();
			assertFalse(old.getId().equals(refId));
			// The link now points at a new remote album, named after the local album.
			assertEquals("Trip", new FacebookProcessor().getAlbum(refId, app).getName());
		} finally {
			// Stops the stub even when an assert fails.
			graph.stop();
		}
	}

	/** Opens the album through its tile; the grid holds only this album. */
	private AlbumPhotos openAlbum(AlbumsReview ar, int tile) {
		tiles(ar, R.id.mainAlbumControlScollerView, 1).get(tile).performClick();
		idle();
		return started(ar, AlbumPhotos.class);
	}

	@Test
	public void albumPhotosMoveToAnotherAlbumAndBothScreensRefresh() throws Exception {
		AlbumInfo to = album("To");
		// From is newer, so it is tile 0 of the grid.
		AlbumInfo from = album("From");
		String a = photo(from);
		String b = photo(from);
		ActivityController<AlbumsReview> screen = albumsScreen();
		AlbumsReview ar = screen.get();
		AlbumPhotos ap = openAlbum(ar, 0);
		// Tile 0 is b, the newer photo, as the moved path built from b shows.
		tiles(ap, R.id.album_photos_layout, 0).get(0).performLongClick();
		idle();
		button(ap, R.id.album_photos_controls, "move");
		ListView menu = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		assertEquals(2, menu.getAdapter().getCount()); // Camera Roll and "To"
		// Item 1 is To, because item 0 is Camera Roll.
		shadowOf(menu).performItemClick(1);
		idle();

		String moved = ImageManager.getRootImageDir() + "to/" + new File(b).getName();
		assertTrue(new File(moved).exists());
		assertEquals(to.get_id(), row(moved).get_albumID());
		assertEquals(1, tiles(ap, R.id.album_photos_layout, 0).size());
		// The move leaves one tile and marks the albums screen dirty.
		assertTrue(AlbumsReview.dirtyFlag);
		// Pausing and resuming makes the dirty albums screen reload; From's main picture is then
		// its remaining photo a.
		screen.pause().resume();
		assertEquals(a, ((AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, String.valueOf(from.get_id()))).get_mainPicture());
	}

	@Test
	public void albumPhotosDeleteAsksThenShareStagesSendToAndTags() throws Exception {
		AlbumInfo trip = album("Trip");
		String a = photo(trip);
		String b = photo(trip);
		app.getSharedPreferences("Facebook", Context.MODE_PRIVATE).edit().putString("access_token", "t").commit();
		AlbumPhotos ap = openAlbum(openAlbums(), 0);
		List<View> tiles = tiles(ap, R.id.album_photos_layout, 0);
		tiles.get(0).performLongClick();
		// The long click selects tile 0; the tap adds tile 1.
		tiles.get(1).performClick();
		idle();

		button(ap, R.id.album_photos_controls, "share");
		// With a token stored, share stages both selected photos.
		assertEquals(Define.SEND_STATUS_STAGED, row(a).get_sendStatus());
		assertEquals(Define.SEND_STATUS_STAGED, row(b).get_sendStatus());

		button(ap, R.id.album_photos_controls, "sendto");
		Intent chooser = shadowOf(ap).getNextStartedActivity();
		// The chooser carries the real send intent in EXTRA_INTENT.
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		button(ap, R.id.album_photos_controls, "tags");
		HorizontalSlider options = (HorizontalSlider) ap.findViewById(R.id.options_layout);
		for (String tag : new String[] { "What", "Who", "Where", "Remove", "Pin" })
			assertNotNull(tag, options.findButtonByTag(tag));
		options.findButtonByTag("What").performClick();
		// The What button starts WhatTagActivity for a result.
		assertEquals(WhatTagActivity.class.getName(), shadowOf(ap).getNextStartedActivityForResult().intent.getComponent().getClassName());

		button(ap, R.id.album_photos_controls, "delete");
		// Cancelling the confirmation keeps the files.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(a).exists());
		button(ap, R.id.album_photos_controls, "delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(a).exists());
		assertNull(row(b));
		// The confirmed delete removes both selected photos.
		assertEquals(0, tiles(ap, R.id.album_photos_layout, 0).size());
	}

	@Test
	public void allPhotosMoveReloadsAndDeleteWithoutConfirm() throws Exception {
		AlbumInfo to = album("To");
		String roll = photo(null);
		String kept = photo(to);
		// With confirmDeletePhoto false, delete acts without a dialog.
		app.getSharedPreferences("Cometo", Context.MODE_PRIVATE).edit().putBoolean("confirmDeletePhoto", false).commit();
		AlbumsReview ar = openAlbums();
		tiles(ar, R.id.mainAlbumControlScollerView, 0).get(1).performClick();
		idle();
		AllPhotos all = started(ar, AllPhotos.class);
		// blocks are built from the last photo down: tile 0 is the newest
		View rollTile = tiles(all, R.id.photos_mainlayout, 0).get(1);
		rollTile.performLongClick();
		idle();
		button(all, R.id.photos_controllayout, "move");
		// Item 0 is To here, as the asserted album id shows.
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
		idle();
		String moved = ImageManager.getRootImageDir() + "to/" + new File(roll).getName();
		assertEquals(to.get_id(), row(moved).get_albumID());
		assertTrue(AlbumsReview.dirtyFlag);

		button(all, R.id.photos_controllayout, "hide");
		tiles(all, R.id.photos_mainlayout, 0).get(1).performClick();
		idle();
		asked(all, PhotoView.class);
		// After hide, the tap opens the photo at its new path.
		assertEquals(moved, PhotoView.photoPath);

		tiles(all, R.id.photos_mainlayout, 0).get(0).performLongClick();
		idle();
		button(all, R.id.photos_controllayout, "delete");
		assertFalse(new File(kept).exists());
		// The newer photo is deleted at once, leaving one tile.
		assertEquals(1, tiles(all, R.id.photos_mainlayout, 0).size());
	}

	@Test
	public void allPhotosSendsSeveralAndAfterADeleteATileOpensAndSwipesInOrder() throws Exception {
		String[] p = { photo(null), photo(null), photo(null) };
		app.getSharedPreferences("Cometo", Context.MODE_PRIVATE).edit().putBoolean("confirmDeletePhoto", false).commit();
		AlbumsReview ar = openAlbums();
		tiles(ar, R.id.mainAlbumControlScollerView, 0).get(1).performClick();
		idle();
		AllPhotos all = started(ar, AllPhotos.class);
		// tiles are newest first: p[2], p[1], p[0]
		List<View> t = tiles(all, R.id.photos_mainlayout, 0);
		t.get(0).performLongClick();
		t.get(1).performClick();
		idle();
		button(all, R.id.photos_controllayout, "sendto");
		Intent send = (Intent) shadowOf(all).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// Both selected photos go into one multiple send.
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		// only the oldest is deleted
		t.get(0).performClick();
		// In edit mode a tap toggles selection: tiles 0 and 1 are deselected and tile 2 (p[0]) is
		// selected.
		t.get(1).performClick();
		t.get(2).performClick();
		button(all, R.id.photos_controllayout, "delete");
		button(all, R.id.photos_controllayout, "hide");
		// Tile 0 is still p[2].
		tiles(all, R.id.photos_mainlayout, 0).get(0).performClick();
		idle();
		PhotoView pv = started(all, PhotoView.class);
		assertEquals(p[2], PhotoView.photoPath);
		long at = android.os.SystemClock.uptimeMillis();
		// Five events move x from 300 to 40 in 65 px steps 10 ms apart, a leftward swipe. It moves
		// to the next photo, p[1], since p[0] is gone.
		for (int i = 0; i <= 4; i++)
			pv.findViewById(R.id.PhotoViewRootView).dispatchTouchEvent(MotionEvent.obtain(at, at + i * 10,
					i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 300 - 65 * i, 200, 0));
		idle();
		assertEquals(p[1], PhotoView.photoPath);
	}

	@Test
	public void aDeleteWhileTheTilesStillLoadLeavesJustTheRemainingTiles() throws Exception {
		app.getSharedPreferences("Cometo", Context.MODE_PRIVATE).edit().putBoolean("confirmDeletePhoto", false).commit();
		AlbumInfo trip = album("Trip");
		for (int i = 0; i < 6; i++)
			photo(trip);
		// Trip gets 6 photos and the Camera Roll gets 1, so All Photos holds 7.
		photo(null);
		AlbumsReview ar = openAlbums();
		tiles(ar, R.id.mainAlbumControlScollerView, 0).get(1).performClick();
		idle();
		AllPhotos all = started(ar, AllPhotos.class);
		// The album screen is opened after All Photos, so both screens stay alive together.
		Activity[] screens = { openAlbum(ar, 0), all };
		int[][] ids = { { R.id.album_photos_layout, R.id.album_photos_controls }, { R.id.photos_mainlayout, R.id.photos_controllayout } };
		int[] left = { 4, 5 }; // Trip's 6 photos, all 7, less two
		// the tiles' background work waits until run, as on a busy background thread
		List<Runnable> held = new ArrayList<Runnable>();
		// From here on, background tasks are collected in held instead of run.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		for (int s = 0; s < screens.length; s++) {
			for (int n = 0; n < 2; n++) {
				// the second delete (a tap selects in edit mode) comes while the tiles left by the
				// first are still loading
				View tile = tiles(screens[s], ids[s][0], 0).get(0);
				if (n == 0)
					tile.performLongClick();
				else
					tile.performClick();
				idle();
				button(screens[s], ids[s][1], "delete");
				// Only the oldest held task runs, so the remaining tiles are still loading when
				// the next delete comes.
				held.remove(0).run();
				idle();
			}
			// Drains every remaining task before counting the tiles.
			while (!held.isEmpty()) {
				held.remove(0).run();
				idle();
			}
			assertEquals(left[s], tiles(screens[s], ids[s][0], 0).size());
		}
	}

	@Test
	public void allPicturesByIntentOpensMovesSendsAndDeletes() throws Exception {
		AlbumInfo to = album("To");
		String older = photo(null);
		String newer = photo(null);
		ActivityController<AllPictures> screen = Robolectric.buildActivity(AllPictures.class, new Intent(app, AllPictures.class)).setup();
		AllPictures pics = screen.get();
		idle();
		GridView grid = (GridView) pics.findViewById(R.id.allPicturesGridView);
		// Newest first, so child 0 is the newer photo.
		assertEquals(2, grid.getChildCount());

		grid.getChildAt(0).performClick();
		asked(pics, PhotoView.class);
		assertEquals(newer, PhotoView.photoPath);

		grid.getChildAt(0).performLongClick();
		button(pics, R.id.hSlider, "sendto");
		Intent send = (Intent) shadowOf(pics).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The long click selects one tile, so one stream is sent.
		assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		button(pics, R.id.hSlider, "move");
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
		idle();
		String moved = ImageManager.getRootImageDir() + "to/" + new File(newer).getName();
		assertEquals(to.get_id(), row(moved).get_albumID());
		// The moved tile reports its new location.
		assertEquals(moved, ((ImageThumbView) grid.getChildAt(0)).getImageLocation());

		grid.getChildAt(1).performClick();
		button(pics, R.id.hSlider, "delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(older).exists());
		// The confirmed delete removes the older photo's file and row.
		assertNull(row(older));
		screen.destroy();
	}

	/** AllPictures over more pictures than its grid shows, scrolled down past the first screen. */
	private ActivityController<AllPictures> scrolledAllPictures() throws Exception {
		// 30 photos are more than the grid shows at once.
		for (int k = 0; k < 30; k++)
			photo(null);
		ActivityController<AllPictures> screen = Robolectric.buildActivity(AllPictures.class, new Intent(app, AllPictures.class)).setup();
		idle();
		GridView grid = (GridView) screen.get().findViewById(R.id.allPicturesGridView);
		grid.setSelection(20);
		idle();
		assertTrue(grid.getFirstVisiblePosition() > 0);
		// The grid is scrolled and shows only part of the 30.
		assertTrue(grid.getFirstVisiblePosition() + grid.getChildCount() <= 30);
		return screen;
	}

	private static String at(GridView grid, int child) {
		return ((ImageThumbView) grid.getChildAt(child)).getImageLocation();
	}

	@Test
	public void allPicturesActOnTheTilesPickedInAScrolledGrid() throws Exception {
		AlbumInfo to = album("To");
		ActivityController<AllPictures> screen = scrolledAllPictures();
		AllPictures pics = screen.get();
		GridView grid = (GridView) pics.findViewById(R.id.allPicturesGridView);

		// Child 1 is the second visible tile, not position 1 of the list.
		String picked = at(grid, 1);
		grid.getChildAt(1).performLongClick();
		button(pics, R.id.hSlider, "sendto");
		Intent send = (Intent) shadowOf(pics).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// The stream is the file URI of the picked tile.
		assertEquals(Uri.fromFile(new File(picked)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
		assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		app.getSharedPreferences("Facebook", Context.MODE_PRIVATE).edit().putString("access_token", "t").commit();
		button(pics, R.id.hSlider, "share");
		// With a token stored, share stages the picked picture.
		assertEquals(Define.SEND_STATUS_STAGED, row(picked).get_sendStatus());

		button(pics, R.id.hSlider, "move");
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
		idle();
		String moved = ImageManager.getRootImageDir() + "to/" + new File(picked).getName();
		assertEquals(to.get_id(), row(moved).get_albumID());
		// The moved tile keeps its place and now reports the new path.
		assertEquals(moved, at(grid, 1));
		// the moved tile opens the picture where it now is, and next is the tile after it
		button(pics, R.id.hSlider, "hide");
		grid.getChildAt(1).performClick();
		asked(pics, PhotoView.class);
		assertEquals(moved, PhotoView.photoPath);
		// The next image after the opened tile is the one at child 2.
		assertEquals(at(grid, 2), pics.getNextImage().getImageLocation());

		// two picked, later tiles unpicked: both go, and one picked after that goes too
		String first = at(grid, 0), third = at(grid, 2);
		grid.getChildAt(0).performLongClick();
		grid.getChildAt(2).performClick();
		button(pics, R.id.hSlider, "delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(first).exists());
		assertFalse(new File(third).exists());
		assertNull(row(first));
		assertTrue(new File(moved).exists());
		// With the tiles before it and after it deleted, the moved picture becomes child 0.
		assertEquals(moved, at(grid, 0));
		grid.getChildAt(0).performClick();
		button(pics, R.id.hSlider, "delete");
		// The delete still asks for confirmation, since this test leaves confirmDeletePhoto
		// unchanged.
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(moved).exists());
		screen.destroy();
	}

	private static Bitmap shown(GridView grid, int child) {
		return ((BitmapDrawable) ((ImageView) grid.getChildAt(child).findViewById(R.id.imageView1)).getDrawable()).getBitmap();
	}

	/** Each tile on screen shows the thumbnail the adapter holds for its position, once decoded. */
	private static void thumbnailsShown(GridView grid) throws Exception {
		// The adapter's private mLoaded list holds one flag per position for whether its thumbnail
		// is decoded.
		Field loaded = AllPictures.ImageAdapter.class.getDeclaredField("mLoaded");
		loaded.setAccessible(true);
		List flags = (List) loaded.get(grid.getAdapter());
		// Waits up to 100 rounds of 50 ms while any visible position's flag is still false.
		for (int t = 0; t < 100 && flags.subList(grid.getFirstVisiblePosition(), grid.getLastVisiblePosition() + 1).contains(false); t++) {
			Thread.sleep(50);
			idle();
		}
		idle();
		for (int i = 0; i < grid.getChildCount(); i++)
			assertTrue("tile " + i, grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i) == shown(grid, i));
	}

	@Test
	public void allPicturesTilesShowTheirOwnThumbnailsScrolledAndAfterDeletes() throws Exception {
		ActivityController<AllPictures> screen = scrolledAllPictures();
		AllPictures pics = screen.get();
		GridView grid = (GridView) pics.findViewById(R.id.allPicturesGridView);
		thumbnailsShown(grid);

		// deleted in the photo screen opened from tile 1: tile 1 shows the picture after it
		Bitmap after = (Bitmap) grid.getAdapter().getItem(grid.getFirstVisiblePosition() + 2);
		grid.getChildAt(1).performClick();
		PhotoView pv = started(pics, PhotoView.class);
		((HorizontalSlider) pv.findViewById(R.id.albumViewButtonScrollLayout)).findButtonByTag("delete").performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Pausing and resuming makes the grid reload after the delete done in PhotoView.
		screen.pause().resume();
		idle();
		thumbnailsShown(grid);
		assertTrue(after == shown(grid, 1));

		// deleted in the grid: tile 0 shows the picture after it
		after = (Bitmap) grid.getAdapter().getItem(grid.getFirstVisiblePosition() + 1);
		grid.getChildAt(0).performLongClick();
		button(pics, R.id.hSlider, "delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		thumbnailsShown(grid);
		assertTrue(after == shown(grid, 0));
		screen.destroy();
	}

	@Test
	public void allPicturesKeepsItsThumbnailsWhenTheGridIsScrolledDownAndBackUp() throws Exception {
		ActivityController<AllPictures> screen = scrolledAllPictures();
		GridView grid = (GridView) screen.get().findViewById(R.id.allPicturesGridView);
		thumbnailsShown(grid);
		grid.setSelection(0);
		idle();
		thumbnailsShown(grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// The tile's background image must still be usable after scrolling back.
			ImageView background = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbPhotoAgenda);
			assertFalse("tile " + i, ((BitmapDrawable) background.getDrawable()).getBitmap().isRecycled());
			assertFalse("tile " + i, shown(grid, i).isRecycled());
		}
		// Every position's thumbnail, visible or not, must remain unrecycled.
		for (int p = 0; p < grid.getCount(); p++)
			assertFalse("thumbnail " + p, ((Bitmap) grid.getAdapter().getItem(p)).isRecycled());
		screen.destroy();
	}

	@Test
	public void allPicturesEndsItsThumbnailLoaderWhenDestroyed() throws Exception {
		photo(null);
		// Threads that exist before the screen is built, so the loader can be told apart.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<AllPictures> screen = Robolectric.buildActivity(AllPictures.class, new Intent(app, AllPictures.class)).setup();
		idle();
		Thread loader = null;
		// The loader is a thread named "image-loader" that did not exist before the screen was
		// built.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("image-loader") && !before.contains(t))
				loader = t;
		assertNotNull(loader);
		screen.destroy();
		// Waits up to 2 s for the thread to end after destroy.
		loader.join(2000);
		assertFalse(loader.isAlive());
	}
}
