/*
 * Robolectric tests that drive PhotoView the way a user reaches it. setUp launches Cometo, then
 * creates the "Trip" album with three solid-colour JPEGs that exist both on disk and as database
 * rows. open() builds AlbumPhotos, clicks the tile for one path, and builds PhotoView from the
 * intent AlbumPhotos started. Helpers synthesize drags, taps and two-finger pinches on the root
 * view, and click slider buttons by tag, tapping first to reveal a hidden bar. Assertions read the
 * image matrix, the static PhotoView.photoPath, files, rows fetched by path, played tones and
 * started intents.
 */
package com.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.dravonex.AdditionalActivities.AlbumPhotos;
import com.dravonex.AdditionalActivities.PhotoInfo;
import com.dravonex.AdditionalActivities.PhotoView;
import com.dravonex.AdditionalActivities.WhatTagActivity;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.dataEntities.WhatTag;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.ImageManager;
import com.dravonex.helpers.PhotoAction;
import com.dravonex.helpers.TagManager;
import com.dravonex.persist.PersistManager;
import com.dravonex.persist.TestDatabase;
import com.dravonex.widgets.AlbumView;
import com.dravonex.widgets.ButtonEx;
import com.dravonex.widgets.HorizontalSlider;
import com.dravonex.widgets.ImageViewTouch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * One photo (issue 6): PhotoView opened from an album's tile as AlbumPhotos opens it, its bars,
 * gestures and keys, and PhotoInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

	/**
	 * One colour per setUp photo, indexed by photo position, so the array must be at least as long
	 * as photos.
	 */
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };

	private Context app;
	private AlbumInfo trip;
	/**
	 * Paths of the Trip photos; each index equals the order passed to addPhoto, so photos[0]
	 * carries the oldest modification time.
	 */
	private String[] photos = new String[3];

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		app = RuntimeEnvironment.getApplication();
		// Writing Started=1 before Cometo launches puts the app past its first run, the same value
		// SettingsTest writes.
		app.getSharedPreferences("Cometo", Context.MODE_PRIVATE).edit().putInt("Started", 1).commit();
		// Runs AsyncTasks on the calling thread, so loads and file work started by the activities
		// finish before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clears recorded tones so the counts asserted in the swipe test start from zero.
		ShadowToneGenerator.reset();
		// the app opens its database and loads its bars when the camera screen starts
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Cometo must be set up once before album and photo helpers are used, because the app
		// opens its database there.
		Robolectric.buildActivity(Cometo.class, launch).setup();
		idle();

		// The album's local path "trip" is the directory under the image root that addPhoto writes
		// into.
		trip = AlbumManager.getInstance().createNewAlbum("Trip", null, 0, 0, "trip", null, null);
		for (int i = 0; i < photos.length; i++) {
			photos[i] = addPhoto(trip, "p" + i + ".jpg", COLORS[i], i);
		}
	}

	@After
	public void tearDown() {
		TestDatabase.reset();
	}

	/**
	 * Writes a 64x48 solid-colour JPEG into the album's directory under the image root and stamps
	 * its modification time. It then persists a PictureInfo with the not-requested send status and
	 * returns the full path. For example, order 2 gives a time one base value plus 2000 ms.
	 */
	private static String addPhoto(AlbumInfo album, String name, int color, int order) throws Exception {
		String path = ImageManager.getRootImageDir() + album.get_localPath() + "/" + name;
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		FileOutputStream out = new FileOutputStream(path);
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// Spacing the files one second apart by order gives the three photos a fixed, distinct
		// time order.
		new File(path).setLastModified(1300000000000L + order * 1000L);
		PersistManager.getInstance().persist(new PictureInfo(path, album.get_id(), Define.SEND_STATUS_NOT_REQUESTED));
		return path;
	}

	private static void idle() {
		// Runs every task already queued on the paused main looper without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the album and taps the photo's tile; returns the PhotoView that AlbumPhotos started. */
	private PhotoView open(AlbumInfo album, String path) {
		// AlbumPhotos reads its album from these static fields, so they must be set before the
		// activity is built.
		AlbumPhotos.albumInfo = album;
		AlbumPhotos.albumIdx = 0;
		AlbumPhotos albumPhotos = Robolectric.buildActivity(AlbumPhotos.class).setup().get();
		idle();
		findTile((ViewGroup) albumPhotos.findViewById(R.id.album_photos_layout), path).performClick();
		// Advancing the clock 500 ms lets any delayed click handling run before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent started = shadowOf(albumPhotos).getNextStartedActivity();
		assertEquals(PhotoView.class.getName(), started.getComponent().getClassName());
		// Building PhotoView from the very intent AlbumPhotos started keeps whatever extras it put
		// there.
		PhotoView pv = Robolectric.buildActivity(PhotoView.class, started).setup().get();
		idle();
		return pv;
	}

	/**
	 * Depth-first search through nested groups for the AlbumView whose PhotoAction has the given
	 * image location. It returns null when none matches. The cast assumes every AlbumView found
	 * holds a PhotoAction.
	 */
	private static View findTile(ViewGroup group, String path) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AlbumView
					&& path.equals(((PhotoAction) ((AlbumView) child).getDisplayable()).getImageLocation())) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View tile = findTile((ViewGroup) child, path);
				if (tile != null) {
					return tile;
				}
			}
		}
		return null;
	}

	private static ImageViewTouch image(PhotoView pv) {
		return (ImageViewTouch) pv.findViewById(R.id.image);
	}

	/**
	 * Copies the image matrix into its nine values so tests can read the scale and translation
	 * entries.
	 */
	private static float[] matrix(PhotoView pv) {
		float[] values = new float[9];
		image(pv).getImageMatrix().getValues(values);
		return values;
	}

	private static void touch(PhotoView pv, int action, long down, long at, float x, float y) {
		// Events go to the root view rather than the image, so they pass through the activity's
		// normal dispatch; meta state is 0.
		pv.findViewById(R.id.PhotoViewRootView).dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	/** One finger from (x0,y) to (x1,y) in 50 ms. */
	private static void drag(PhotoView pv, float x0, float x1, float y) {
		// Using uptime keeps event times in step with the shadow clock that idle and idleFor
		// advance.
		long t = SystemClock.uptimeMillis();
		touch(pv, MotionEvent.ACTION_DOWN, t, t, x0, y);
		for (int i = 1; i <= 4; i++) {
			// Four moves at quarter steps; for example, 40 to 300 gives x = 105, 170, 235, 300.
			touch(pv, MotionEvent.ACTION_MOVE, t, t + i * 10, x0 + (x1 - x0) * i / 4, y);
		}
		touch(pv, MotionEvent.ACTION_UP, t, t + 50, x1, y);
		idle();
	}

	private static void tap(PhotoView pv) {
		long t = SystemClock.uptimeMillis();
		// A 20 ms press at (160,200); the 500 ms idle that follows lets any delayed tap handling
		// fire.
		touch(pv, MotionEvent.ACTION_DOWN, t, t, 160, 200);
		touch(pv, MotionEvent.ACTION_UP, t, t + 20, 160, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Builds a two-pointer event with both fingers at x=160, placed symmetrically about y=235. For
	 * example, span 200 puts them at 135 and 335. DOWN and UP report one pointer and every other
	 * action reports two.
	 */
	private static MotionEvent fingers(long down, long at, int action, float span) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 160;
			coords[i].y = 235 + (i == 0 ? -span / 2 : span / 2);
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		int count = (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) ? 1 : 2;
		// The trailing arguments are meta state 0, button state 0, x/y precision 1, then device,
		// edge flags, source and flags all 0.
		return MotionEvent.obtain(down, at, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers apart from 200 to 360 px: the factor after the gesture starts is 1.5. */
	private static void pinch(PhotoView pv) {
		View root = pv.findViewById(R.id.PhotoViewRootView);
		long t = SystemClock.uptimeMillis();
		// Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
		// to the second finger.
		int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		root.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 200));
		root.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | pointer1, 200));
		// If the first move at 240 starts the scale gesture, growing to 360 gives 360/240 = 1.5.
		float[] spans = { 240, 280, 320, 360 };
		for (int i = 0; i < spans.length; i++) {
			root.dispatchTouchEvent(fingers(t, t + 20 + i * 10, MotionEvent.ACTION_MOVE, spans[i]));
		}
		root.dispatchTouchEvent(fingers(t, t + 70, MotionEvent.ACTION_POINTER_UP | pointer1, 360));
		root.dispatchTouchEvent(fingers(t, t + 80, MotionEvent.ACTION_UP, 360));
		idle();
	}

	/**
	 * Returns the button with that tag in the given slider, or null when the slider has none.
	 */
	private static ButtonEx button(PhotoView pv, int slider, String tag) {
		return ((HorizontalSlider) pv.findViewById(slider)).findButtonByTag(tag);
	}

	private static void clickMain(PhotoView pv, String tag) {
		// The main bar is hidden until a tap, so a tap is sent only when the bar is not already
		// shown.
		if (!pv.findViewById(R.id.albumViewButtonScrollLayout).isShown()) {
			tap(pv);
		}
		button(pv, R.id.albumViewButtonScrollLayout, tag).performClick();
		idle();
	}

	private static void clickMore(PhotoView pv, String tag) {
		// The more bar opens from the main bar's "more" button, which clickMain reaches with a tap
		// if needed.
		if (!pv.findViewById(R.id.moreControlsSlider).isShown()) {
			clickMain(pv, "more");
		}
		button(pv, R.id.moreControlsSlider, tag).performClick();
		idle();
	}

	/**
	 * Looks up the row by its PICT_PATH; the result is null once the photo has been deleted.
	 */
	private static PictureInfo row(String path) {
		return (PictureInfo) PersistManager.getInstance().findPersistable(PictureInfo.class, "PICT_PATH = ?",
				new String[] { path }, null, null, null, null);
	}

	@Test
	public void photoShowsFittedAndSwipesThroughItsAlbum() {
		PhotoView pv = open(trip, photos[1]);
		Bitmap shown = ((BitmapDrawable) image(pv).getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		RectF rect = new RectF(0, 0, 64, 48);
		// Maps the bitmap's own bounds through the image matrix to get the rectangle it occupies
		// on screen.
		image(pv).getImageMatrix().mapRect(rect);
		// 64x48 in a 320 px wide view: full width, height 240, centred
		assertEquals(320f, rect.width(), 0.5f);
		assertEquals(240f, rect.height(), 0.5f);
		assertEquals(image(pv).getHeight() / 2f, rect.centerY(), 0.5f);

		// Dragging right moves from photos[1] to photos[2]; the repeat at the end of the album
		// stays put and plays one tone.
		drag(pv, 40, 300, 200);
		assertEquals(photos[2], PhotoView.photoPath);
		drag(pv, 40, 300, 200);
		assertEquals(photos[2], PhotoView.photoPath);
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		// Two left drags step back to photos[0]; a third, past the start, plays the second tone.
		drag(pv, 300, 40, 200);
		drag(pv, 300, 40, 200);
		assertEquals(photos[0], PhotoView.photoPath);
		drag(pv, 300, 40, 200);
		assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void pinchAndVolumeKeysZoomAndDragPans() {
		PhotoView pv = open(trip, photos[0]);
		pinch(pv);
		// One pinch scales by the 1.5 factor from 1.
		assertEquals(1.5f, image(pv).getScale(), 0.05f);
		// a second pinch goes on from the current scale
		pinch(pv);
		// The second pinch multiplies again: 1.5 x 1.5 = 2.25.
		assertEquals(2.25f, image(pv).getScale(), 0.05f);

		pv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Volume down divides by 1.25 (2.25 / 1.25 = 1.8), and volume up multiplies back to 2.25.
		assertEquals(1.8f, image(pv).getScale(), 0.05f);
		pv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(2.25f, image(pv).getScale(), 0.05f);

		float x = matrix(pv)[Matrix.MTRANS_X];
		// While zoomed, an 80 px left drag shifts the translation by -80 and does not change the
		// photo.
		drag(pv, 200, 120, 200);
		assertEquals(x - 80, matrix(pv)[Matrix.MTRANS_X], 1f);
		assertEquals(photos[0], PhotoView.photoPath);
	}

	@Test
	public void tapShowsTheMainBarAndMoveTakesThePhotoToAnotherAlbum() throws Exception {
		AlbumInfo beach = AlbumManager.getInstance().createNewAlbum("Beach", null, 0, 0, "beach", null, null);
		PhotoView pv = open(trip, photos[1]);
		tap(pv);
		assertTrue(pv.findViewById(R.id.albumViewButtonScrollLayout).isShown());
		assertEquals("Album", button(pv, R.id.albumViewButtonScrollLayout, "move").getText().toString());

		clickMain(pv, "move");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The album list offers only Beach; Trip, where the photo already is, is not listed.
		assertEquals(1, dialog.getListView().getCount());
		assertEquals("Beach", dialog.getListView().getItemAtPosition(0));
		shadowOf(dialog).clickOnItem(0);
		idle();

		// The moved photo keeps its file name in the target album's directory, and its row points
		// at Beach.
		String moved = ImageManager.getRootImageDir() + "beach/p1.jpg";
		assertEquals(moved, PhotoView.photoPath);
		assertTrue(new File(moved).exists());
		assertFalse(new File(photos[1]).exists());
		assertEquals(beach.get_id(), row(moved).get_albumID());
	}

	@Test
	public void sendStagesThePhotoForUpload() {
		// With an access token stored in the Facebook preferences, sendto stages the row and shows
		// the icon.
		app.getSharedPreferences("Facebook", Context.MODE_PRIVATE).edit().putString("access_token", "t").commit();
		PhotoView pv = open(trip, photos[0]);
		clickMain(pv, "sendto");
		assertEquals(Define.SEND_STATUS_STAGED, row(photos[0]).get_sendStatus());
		assertEquals(View.VISIBLE, pv.findViewById(R.id.facebookIcon).getVisibility());
	}

	@Test
	public void emailSendsOneFileStream() {
		PhotoView pv = open(trip, photos[0]);
		clickMain(pv, "sendemail");
		// The send intent is wrapped in a chooser; its stream extra is a file URI for the photo's
		// path.
		Intent chooser = shadowOf(pv).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + photos[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteAsksThenShowsTheNextPhoto() {
		PhotoView pv = open(trip, photos[0]);
		clickMain(pv, "delete");
		// The file survives until the confirmation's positive button is pressed.
		assertTrue(new File(photos[0]).exists());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(photos[0]).exists());
		assertNull(row(photos[0]));
		assertEquals(photos[1], PhotoView.photoPath);
		// and from there on the album's order holds
		drag(pv, 40, 300, 200);
		assertEquals(photos[2], PhotoView.photoPath);
	}

	@Test
	public void deletingTheLastPhotoLeftClosesTheScreen() throws Exception {
		AlbumInfo single = AlbumManager.getInstance().createNewAlbum("Single", null, 0, 0, "single", null, null);
		String only = addPhoto(single, "only.jpg", Color.YELLOW, 0);
		// With confirmDeletePhoto off, delete acts at once without a dialog.
		app.getSharedPreferences("Cometo", Context.MODE_PRIVATE).edit().putBoolean("confirmDeletePhoto", false).commit();
		PhotoView pv = open(single, only);
		clickMain(pv, "delete");
		// Removing the album's only photo leaves nothing to show, so the activity finishes.
		assertTrue(pv.isFinishing());
		assertFalse(new File(only).exists());
	}

	@Test
	public void tagsOpensTheTagBar() {
		PhotoView pv = open(trip, photos[0]);
		clickMain(pv, "tags");
		assertTrue(pv.findViewById(R.id.photoOptionsSlider).isShown());
		// the button texts are the tags onButtonTag compares
		for (String tag : new String[] { "Who", "Where", "Remove", "Save" }) {
			assertNotNull(tag, button(pv, R.id.photoOptionsSlider, tag));
		}
		// "What" starts WhatTagActivity rather than changing the bar.
		button(pv, R.id.photoOptionsSlider, "What").performClick();
		assertEquals(WhatTagActivity.class.getName(), shadowOf(pv).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rotateThenSaveOverwritesTheJpegRotated() {
		PhotoView pv = open(trip, photos[0]);
		// Rotating the 64x48 photo left shows the save button; saving writes a 48x64 JPEG and
		// hides the button again.
		clickMore(pv, "rotate_left");
		View save = pv.findViewById(R.id.savePhoto);
		assertTrue(save.isShown());
		save.performClick();
		Bitmap saved = BitmapFactory.decodeFile(photos[0]);
		assertEquals(48, saved.getWidth());
		assertEquals(64, saved.getHeight());
		assertFalse(save.isShown());
	}

	@Test
	public void moreBarZooms() {
		PhotoView pv = open(trip, photos[0]);
		clickMore(pv, "zoom_in");
		// zoom_in multiplies the scale by 1.25, and zoom_out brings it back to 1.
		assertEquals(1.25f, image(pv).getScale(), 0.01f);
		clickMore(pv, "zoom_out");
		assertEquals(1f, image(pv).getScale(), 0.01f);
	}

	@Test
	public void infoListsThePhotoAndCloses() {
		WhatTag what = new WhatTag();
		what.set_what("Picnic");
		TagManager.getInstance().setWhatTag(what);
		// The tag is saved on photos[2] and then cleared from TagManager, so PhotoInfo must read
		// it back from storage.
		TagManager.getInstance().saveTag(photos[2], false);
		TagManager.getInstance().clearTag();
		PhotoView pv = open(trip, photos[2]);
		clickMore(pv, "info");
		Intent started = shadowOf(pv).getNextStartedActivity();
		assertEquals(PhotoInfo.class.getName(), started.getComponent().getClassName());
		// PhotoInfo is built from the intent PhotoView started, so it sees the same photo.
		PhotoInfo info = Robolectric.buildActivity(PhotoInfo.class, started).setup().get();
		idle();

		ListView list = (ListView) info.findViewById(R.id.info_list_view);
		String[] labels = { "Date", "Time", "File name", "Path", "Tags" };
		assertEquals(labels.length, list.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.Col1)).getText().toString());
		}
		View name = list.getAdapter().getView(2, null, list);
		assertEquals("p2.jpg", ((TextView) name.findViewById(R.id.Col2)).getText().toString());
		View tags = list.getAdapter().getView(4, null, list);
		// The tags row keeps a trailing space after the tag text.
		assertEquals("Picnic ", ((TextView) tags.findViewById(R.id.Col2)).getText().toString());

		info.findViewById(R.id.MenuCloseButton).performClick();
		assertTrue(info.isFinishing());
	}
}
