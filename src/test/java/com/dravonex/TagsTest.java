/*
 * Runs Cometo and the tag picker, album, photo, info and settings screens under Robolectric, and
 * checks which tags they store, show and queue. A typical test starts Cometo with network location
 * on and opens a tag bar. It then reads the picker intent the screen started, builds that picker
 * from it, fills and confirms it, and feeds the result back with returnTo. Location fixes enter
 * through the shadow LocationManager. Every Geocoder answers from the static list in
 * FixedGeocoder, which geocoderAnswers replaces. The test database, the PecanLocationManager
 * instance and the TagManager tag are reset before and after each test.
 */
package com.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravonex.AdditionalActivities.AlbumPhotos;
import com.dravonex.AdditionalActivities.AllPictures;
import com.dravonex.AdditionalActivities.InfoActivity;
import com.dravonex.AdditionalActivities.PhotoView;
import com.dravonex.AdditionalActivities.PictureTagSetup;
import com.dravonex.AdditionalActivities.WhatTagActivity;
import com.dravonex.AdditionalActivities.WhereTagActivity;
import com.dravonex.AdditionalActivities.WhoTagActivity;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.Message;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.dataEntities.PictureTag;
import com.dravonex.dataEntities.Users;
import com.dravonex.dataEntities.WhatTag;
import com.dravonex.dataEntities.WhereTag;
import com.dravonex.dataEntities.WhoTag;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.ImageManager;
import com.dravonex.helpers.PecanLocationManager;
import com.dravonex.helpers.PhotoAction;
import com.dravonex.helpers.TagManager;
import com.dravonex.persist.PersistManager;
import com.dravonex.persist.TestDatabase;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.dravonex.stubs.FacebookGraphServer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tags and location (issue 7): the What/Where/Who pickers as Cometo starts them, Pin and Remove,
 * the reuse of an earlier tag, and the address that a location fix gives to the Info screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagsTest.FixedGeocoder.class)
public class TagsTest {

	/** The app makes a new Geocoder per lookup, so the answer is kept for every instance. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		/**
		 * The shared answer for every Geocoder lookup; geocoderAnswers replaces it with a new
		 * one-element list.
		 */
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as present, so the lookups in the app are not skipped for lack of
			// one.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Ignores the coordinates and max and returns the current list as it is. The address
			// therefore depends only on the last geocoderAnswers call, not on the fix given, which
			// is why tests change the answer before a new fix.
			return addresses;
		}
	}

	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The reset runs before each test too, so an earlier test's database, location manager or
		// tag cannot leak in.
		resetAppState();
		// Default answer "Main street 1" / "Springfield" at 52.5, 4.25, the address the Where and
		// Info tests expect.
		geocoderAnswers("Main street 1");
	}

	/** The database, the tags and the location manager are kept for the process by the app. */
	private static void resetAppState() throws Exception {
		TestDatabase.reset();
		// The private static instance is set to null by reflection, so the next use cannot pick up
		// the location manager left from an earlier test.
		Field instance = PecanLocationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// TagManager is a singleton, so the tag it holds is cleared here as well.
		TagManager.getInstance().clearTag();
	}

	private static void geocoderAnswers(String firstLine) {
		// Two address lines; the screens show them each followed by a newline ("Main street
		// 1\nSpringfield\n"), and the Where summary uses the first line.
		Address address = new Address(Locale.US);
		address.setAddressLine(0, firstLine);
		address.setAddressLine(1, "Springfield");
		address.setLatitude(52.5);
		address.setLongitude(4.25);
		// Each call replaces the whole answer with exactly one address.
		FixedGeocoder.addresses = new ArrayList<Address>();
		FixedGeocoder.addresses.add(address);
	}

	@After
	public void tearDown() throws Exception {
		resetAppState();
	}

	/**
	 * Launches Cometo through the manifest's launcher intent after enabling the network provider,
	 * setting the camera flag and storing Started = 1. It then idles so work posted during
	 * start-up has run before the test reads any view.
	 */
	private Cometo startCometo() {
		// network location on, as on a phone
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Cometo.cameraEnabled = true;
		// commit writes the preference synchronously, before the activity is built.
		app.getSharedPreferences("Cometo", Context.MODE_PRIVATE).edit().putInt("Started", 1).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Cometo cometo = Robolectric.buildActivity(Cometo.class, launch).setup().get();
		idle();
		return cometo;
	}

	private void idle() {
		// Runs everything on the paused main looper that is due now; tests call it after each
		// click so posted UI work and delivered results have taken effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the tag panel and clicks the named tag button, as the user does. */
	private void clickTag(Cometo cometo, String tag) {
		HorizontalSlider slider = (HorizontalSlider) cometo.findViewById(R.id.optionsScrollView);
		// buttonManageTags is clicked only when the button cannot be found or the slider is not on
		// screen, so an open panel is not clicked again.
		if (slider.findButtonByTag(tag) == null || !slider.isShown()) {
			cometo.findViewById(R.id.buttonManageTags).performClick();
			idle();
		}
		slider.findButtonByTag(tag).performClick();
		idle();
	}

	/** Runs the picker Cometo started and hands its result back to Cometo. */
	private <T extends Activity> T startPicker(Activity from, Class<T> cls, int requestCode) {
		// Takes the next activity started for result and checks it is the expected picker. The
		// request codes these tests use are 2 for Where, 3 for What and 4 for Who.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// Built from the exact intent the screen sent, so any extras it carries reach the picker.
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	private void returnTo(Activity from, Activity picker) {
		// The picker must have finished itself before its result is handed back.
		assertTrue(picker.isFinishing());
		// receiveResult finds the request code by the intent the picker was started with, then
		// gives the picker's result code and data to from's onActivityResult.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		idle();
	}

	private String summary(Cometo cometo) {
		return ((TextView) cometo.findViewById(R.id.tagSummaryTextView)).getText().toString();
	}

	private void giveFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// a fix per refresh timeout (10 minutes by default)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		// Stamped after idleFor, so the fix carries the advanced wall and elapsed-realtime clocks.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Delivered to the listeners registered for the network provider, the one startCometo
		// enabled.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		idle();
	}

	private long count(Class cls) {
		// Row count of the table for the given entity class.
		return PersistManager.getInstance().getSize(cls);
	}

	@Test
	public void whatTypedInCometoShowsInTheSummaryAndIsStored() {
		Cometo cometo = startCometo();
		clickTag(cometo, "What");
		WhatTagActivity what = startPicker(cometo, WhatTagActivity.class, 3);
		((EditText) what.findViewById(R.id.whatText)).setText("Lunch");
		what.findViewById(R.id.whatOKButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(what).getResultCode());
		returnTo(cometo, what);

		// The summary ends with a space after the tag text.
		assertEquals("Lunch ", summary(cometo));
		// OK stores exactly one WhatTag row.
		assertEquals(1L, count(WhatTag.class));
	}

	@Test
	public void whereAfterALocationFixShowsTheAddress() {
		Cometo cometo = startCometo();
		// The fix comes before the picker opens, so the picker has an address to show.
		giveFix(52.5, 4.25);
		clickTag(cometo, "Where");
		WhereTagActivity where = startPicker(cometo, WhereTagActivity.class, 2);
		assertEquals("Main street 1\nSpringfield\n",
				((TextView) where.findViewById(R.id.whereLocation)).getText().toString());
		where.findViewById(R.id.whereOKButton).performClick();
		returnTo(cometo, where);

		// The Where summary is "at " plus the first address line and a space.
		assertEquals("at Main street 1 ", summary(cometo));
		WhereTag stored = (WhereTag) PersistManager.getInstance().findLastPersistable(WhereTag.class);
		assertEquals("Springfield", stored.get_secondLine());
		// The latitude is stored as a float, so it is compared within 0.001.
		assertEquals(52.5f, stored.get_lat(), 0.001f);
	}

	@Test
	public void whoPinAndRemoveInCometo() {
		Cometo cometo = startCometo();
		clickTag(cometo, "Who");
		WhoTagActivity who = startPicker(cometo, WhoTagActivity.class, 4);
		((EditText) who.findViewById(R.id.whoText)).setText("Ann");
		who.findViewById(R.id.whoOKButton).performClick();
		returnTo(cometo, who);
		assertEquals("with Ann ", summary(cometo));

		// Pin keeps the pin flag on and leaves one WhoTag row, the one OK stored.
		clickTag(cometo, "Pin");
		assertTrue(TagManager.getInstance().getPinTag());
		assertEquals(1L, count(WhoTag.class));
		assertEquals("Ann", TagManager.getInstance().getWhoTag().get_displayName());

		// Remove empties the tag text and turns the pin flag off.
		clickTag(cometo, "Remove");
		assertEquals("", TagManager.getInstance().getTagText());
		assertEquals(false, TagManager.getInstance().getPinTag());
	}

	@Test
	public void cancelReturnsNoTag() {
		Cometo cometo = startCometo();
		clickTag(cometo, "What");
		WhatTagActivity what = startPicker(cometo, WhatTagActivity.class, 3);
		((EditText) what.findViewById(R.id.whatText)).setText("Lunch");
		what.findViewById(R.id.whatCancelButton).performClick();
		// Cancel sets RESULT_CANCELED even though text was typed; neither the summary nor the
		// table changes.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(what).getResultCode());
		returnTo(cometo, what);

		assertEquals("", summary(cometo));
		assertEquals(0L, count(WhatTag.class));
	}

	@Test
	public void anEarlierTagPickedIsReusedNotStoredAgain() {
		Cometo cometo = startCometo();
		// Dinner is stored before the picker starts, so the picker's list holds exactly this one
		// entry.
		WhatTag dinner = new WhatTag();
		dinner.set_what("Dinner");
		PersistManager.getInstance().persist(dinner);

		clickTag(cometo, "What");
		WhatTagActivity what = startPicker(cometo, WhatTagActivity.class, 3);
		ListView list = (ListView) what.findViewById(R.id.whatSelect);
		assertEquals(1, list.getAdapter().getCount());
		// Picking the listed entry makes it the What tag without writing a second row, so the
		// count stays at 1.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		returnTo(cometo, what);

		assertEquals("Dinner ", summary(cometo));
		assertEquals(1L, count(WhatTag.class));
	}

	@Test
	public void infoShowsUserFacebookNameAndAddressOfAFix() {
		// Cometo is started so the location manager exists before the fix arrives.
		startCometo();
		// The stored user name "ann" is what the Info screen shows as user_name.
		PersistManager.getInstance().persist(new Users("ann", "secret"));
		app.getSharedPreferences("Facebook", Context.MODE_PRIVATE).edit()
				.putString("FacebookUserName", "Ann Lee").commit();
		giveFix(52.5, 4.25);

		// Built with an explicit intent after the fix, so the screen can read the address the fix
		// gave.
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
				new Intent(app, InfoActivity.class)).setup().get();
		assertEquals("ann", ((TextView) info.findViewById(R.id.user_name)).getText().toString());
		assertEquals("Ann Lee", ((TextView) info.findViewById(R.id.facebook_name)).getText().toString());
		assertEquals("Main street 1\nSpringfield\n",
				((TextView) info.findViewById(R.id.current_location)).getText().toString());
	}

	@Test
	public void aNewFixUpdatesTheAddressAndAFixAtZeroZeroDoesNot() {
		startCometo();
		giveFix(52.5, 4.25);
		// The same instance is read after each of the three fixes.
		PecanLocationManager locationManager = PecanLocationManager.getInitializedInstance();
		assertEquals("Main street 1", locationManager.get_address().getAddressLine(0));

		// The answer is changed before the fix because FixedGeocoder ignores the coordinates.
		geocoderAnswers("Harbour 2");
		giveFix(51.0, 3.5);
		assertEquals("Harbour 2", locationManager.get_address().getAddressLine(0));

		geocoderAnswers("Nowhere");
		// The geocoder would answer "Nowhere" here, yet the address is expected to stay "Harbour
		// 2" after a fix at 0, 0.
		giveFix(0.0, 0.0);
		assertEquals("Harbour 2", locationManager.get_address().getAddressLine(0));
	}
	/** A photo of the album with its picture row, already sent (so tag changes go out too). */
	private String photo(AlbumInfo album, String name) throws Exception {
		// The file path is the image root, the album's local path and the name; a 64 by 48 JPEG at
		// quality 90 is written there.
		String path = ImageManager.getRootImageDir() + album.get_localPath() + "/" + name;
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The picture row is stored with SEND_STATUS_SENT, the state in which the tests expect tag
		// messages to be queued.
		PersistManager.getInstance().persist(new PictureInfo(path, album.get_id(), Define.SEND_STATUS_SENT));
		return path;
	}

	private static PictureInfo row(String path) {
		// Looks the picture row up by its PICT_PATH column alone.
		return (PictureInfo) PersistManager.getInstance().findPersistable(PictureInfo.class, "PICT_PATH = ?",
				new String[] { path }, null, null, null, null);
	}

	private static long queued(int type, PictureInfo pi) {
		// Counts Message rows of one type whose TXT is the picture id as text; the tests expect
		// exactly one of types 103 and 104 per tagged photo.
		return PersistManager.getInstance().getSize(Message.class, "MSG_TYPE = ? AND TXT = ?",
				new String[] { String.valueOf(type), pi.get_id().toString() });
	}

	private static View tile(ViewGroup group, String path) {
		// Depth-first search for the AlbumView whose displayable image location equals path;
		// returns null when none matches.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AlbumView
					&& path.equals(((PhotoAction) ((AlbumView) child).getDisplayable()).getImageLocation())) {
				return child;
			}
			// On a hit in a child group the search runs twice, once to test and once to return the
			// view.
			if (child instanceof ViewGroup && tile((ViewGroup) child, path) != null) {
				return tile((ViewGroup) child, path);
			}
		}
		return null;
	}

	private AlbumPhotos openAlbum(AlbumInfo album) {
		// AsyncTasks run inline on the calling thread, so work the album screen starts in the
		// background finishes during setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// AlbumPhotos takes its album and index from static fields, so they are set before the
		// activity is built.
		AlbumPhotos.albumInfo = album;
		AlbumPhotos.albumIdx = 0;
		AlbumPhotos albumPhotos = Robolectric.buildActivity(AlbumPhotos.class).setup().get();
		idle();
		return albumPhotos;
	}

	/** Clicks a button of the tag bar, opening the bar first when it is closed. */
	private void tagBar(Activity screen, int barId, Runnable open, String tag) {
		HorizontalSlider bar = (HorizontalSlider) screen.findViewById(barId);
		// The bar is opened through the given runnable only when it is not on screen.
		if (!bar.isShown()) {
			open.run();
			idle();
		}
		bar.findButtonByTag(tag).performClick();
		idle();
	}

	private void typeIn(Activity screen, int barId, Runnable open, String tag, int textId, int okId, String text) {
		// Only What and Who are handled; any other tag is treated as Who, with request code 4.
		Class<? extends Activity> cls = tag.equals("What") ? WhatTagActivity.class : WhoTagActivity.class;
		tagBar(screen, barId, open, tag);
		Activity picker = startPicker(screen, cls, tag.equals("What") ? 3 : 4);
		((EditText) picker.findViewById(textId)).setText(text);
		picker.findViewById(okId).performClick();
		returnTo(screen, picker);
	}

	@Test
	public void albumPhotosSaveTagsEverySelectedPhotoAndQueuesCaptionAndWhoTag() throws Exception {
		startCometo();
		// A new album with two photos, each with a sent picture row.
		AlbumInfo trip = AlbumManager.getInstance().createNewAlbum("Trip", null, 0, 0, "trip", null, null);
		String a = photo(trip, "a.jpg");
		String b = photo(trip, "b.jpg");
		final AlbumPhotos ap = openAlbum(trip);
		ViewGroup grid = (ViewGroup) ap.findViewById(R.id.album_photos_layout);
		// A long click on a, then a click on b, leaves both selected, as the per-photo assertions
		// below require.
		tile(grid, a).performLongClick();
		tile(grid, b).performClick();
		idle();
		// Opens the tag bar through the "tags" button of the album controls slider.
		Runnable open = new Runnable() {
			public void run() {
				((HorizontalSlider) ap.findViewById(R.id.album_photos_controls)).findButtonByTag("tags").performClick();
			}
		};

		typeIn(ap, R.id.options_layout, open, "What", R.id.whatText, R.id.whatOKButton, "Lunch");
		typeIn(ap, R.id.options_layout, open, "Who", R.id.whoText, R.id.whoOKButton, "Ann");
		// the fifth button of the bar, labelled Save, is tagged Pin
		tagBar(ap, R.id.options_layout, open, "Pin");

		WhatTag lunch = (WhatTag) PersistManager.getInstance().findLastPersistable(WhatTag.class);
		WhoTag ann = (WhoTag) PersistManager.getInstance().findLastPersistable(WhoTag.class);
		assertEquals(1L, count(WhatTag.class));
		assertEquals(1L, count(WhoTag.class));
		// Each selected photo gets both tag ids and exactly one queued message of each type.
		for (String path : new String[] { a, b }) {
			PictureInfo pi = row(path);
			assertEquals(Integer.valueOf(lunch.get_id()), pi.get_whatTag());
			assertEquals(Integer.valueOf(ann.get_id()), pi.get_whoTag());
			assertEquals(1L, queued(103, pi));
			assertEquals(1L, queued(104, pi));
		}
		// each new tag is queued for the server once, not once per photo
		for (String create : new String[] { "TagHandler#createWhatTag", "TagHandler#createWhoTag" }) {
			// Each create message is found by its TXT value and must appear once.
			assertEquals(1L, (long) PersistManager.getInstance().getSize(Message.class, "TXT = ?", new String[] { create }));
		}
		// Both tags are joined into one text: "Lunch with Ann ".
		assertEquals("Lunch with Ann ", TagManager.getInstance().getTagText());
	}

	@Test
	public void photoViewSaveTagsThePhotoAndCancelLeavesItAsItWas() throws Exception {
		startCometo();
		AlbumInfo trip = AlbumManager.getInstance().createNewAlbum("Trip", null, 0, 0, "trip", null, null);
		String a = photo(trip, "a.jpg");
		AlbumPhotos ap = openAlbum(trip);
		tile((ViewGroup) ap.findViewById(R.id.album_photos_layout), a).performClick();
		// idleFor rather than idle, since the effect of the tile click is due later than now;
		// afterwards PhotoView has been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent started = shadowOf(ap).getNextStartedActivity();
		final PhotoView pv = Robolectric.buildActivity(PhotoView.class, started).setup().get();
		idle();
		Runnable open = new Runnable() {
			public void run() {
				// When the photo bar is hidden, a tap at 160, 200 on the root view (down, then up
				// 20 ms later) is sent first, and 500 ms are idled so the bar is on screen before
				// "tags" is pressed.
				if (!pv.findViewById(R.id.albumViewButtonScrollLayout).isShown()) {
					long t = SystemClock.uptimeMillis();
					View root = pv.findViewById(R.id.PhotoViewRootView);
					root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
					root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, 200, 0));
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				}
				((HorizontalSlider) pv.findViewById(R.id.albumViewButtonScrollLayout)).findButtonByTag("tags").performClick();
			}
		};

		// Opens What on the photo screen and cancels it, checking that neither a tag row nor the
		// picture's What column changes.
		tagBar(pv, R.id.photoOptionsSlider, open, "What");
		WhatTagActivity what = startPicker(pv, WhatTagActivity.class, 3);
		((EditText) what.findViewById(R.id.whatText)).setText("Lunch");
		what.findViewById(R.id.whatCancelButton).performClick();
		returnTo(pv, what);
		assertEquals(0L, count(WhatTag.class));
		assertNull(row(a).get_whatTag());

		typeIn(pv, R.id.photoOptionsSlider, open, "Who", R.id.whoText, R.id.whoOKButton, "Ann");
		// On this screen the saving button is tagged "Save", while the album and all-pictures bars
		// use "Pin".
		tagBar(pv, R.id.photoOptionsSlider, open, "Save");
		PictureInfo pi = row(a);
		assertEquals(Integer.valueOf(((WhoTag) PersistManager.getInstance().findLastPersistable(WhoTag.class)).get_id()),
				pi.get_whoTag());
		assertEquals(1L, queued(103, pi));
		assertEquals(1L, queued(104, pi));
	}

	@Test
	public void allPicturesSaveTagsTheSelectedPictureOnly() throws Exception {
		startCometo();
		AlbumInfo trip = AlbumManager.getInstance().createNewAlbum("Trip", null, 0, 0, "trip", null, null);
		String a = photo(trip, "a.jpg");
		String b = photo(trip, "b.jpg");
		// The controller is kept so the screen can be destroyed at the end.
		ActivityController<AllPictures> screen = Robolectric.buildActivity(AllPictures.class, new Intent(app, AllPictures.class)).setup();
		AllPictures pics = screen.get();
		idle();
		GridView grid = (GridView) pics.findViewById(R.id.allPicturesGridView);
		// The first grid cell is long-clicked and its path read back, so the test does not depend
		// on which photo the grid lists first.
		grid.getChildAt(0).performLongClick();
		String selected = ((ImageThumbView) grid.getChildAt(0)).getImageLocation();
		Runnable open = () -> ((HorizontalSlider) pics.findViewById(R.id.hSlider)).findButtonByTag("tags").performClick();

		typeIn(pics, R.id.tag_options_scroll_view, open, "What", R.id.whatText, R.id.whatOKButton, "Kite");
		// the fifth button of the bar, labelled Save, is tagged Pin
		tagBar(pics, R.id.tag_options_scroll_view, open, "Pin");

		WhatTag kite = (WhatTag) PersistManager.getInstance().findLastPersistable(WhatTag.class);
		assertEquals("Kite", kite.get_what());
		PictureInfo pi = row(selected);
		assertEquals(Integer.valueOf(kite.get_id()), pi.get_whatTag());
		assertEquals(1L, queued(103, pi));
		// The other photo keeps no What tag.
		assertNull(row(selected.equals(a) ? b : a).get_whatTag());
		screen.destroy();
	}

	@Test
	public void whoOffersTheFacebookFriendsOfALinkedAccount() throws Exception {
		// A stub server on port 0, whose port is read back to build the loopback base URL.
		FacebookGraphServer graph = new FacebookGraphServer(0, "Dana Cole", "Lee Park");
		try {
			String base = "http://127.0.0.1:" + graph.getPort() + "/";
			// The base URL is put in the facebook.graph property before Cometo starts; finally
			// removes it and stops the server.
			System.setProperty("facebook.graph", base);
			// A token fetched from the stub is stored as access_token in the Facebook preferences,
			// which links an account.
			HttpURLConnection c = (HttpURLConnection) new URL(base + "oauth/access_token?client_id=test").openConnection();
			String token = new String(c.getInputStream().readAllBytes(), "UTF-8");
			app.getSharedPreferences("Facebook", Context.MODE_PRIVATE).edit().putString("access_token", token).commit();
			Cometo cometo = startCometo();
			clickTag(cometo, "Who");
			WhoTagActivity who = startPicker(cometo, WhoTagActivity.class, 4);
			ListView list = (ListView) who.findViewById(R.id.whoSelect);
			// The list fills from a network call, so the test polls up to 100 times, 50 ms apart
			// (about 5 seconds), idling between, until an entry appears.
			for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
				Thread.sleep(50);
				idle();
			}
			// One entry is expected, and picking it gives "Lee Park".
			assertEquals(1, list.getAdapter().getCount());
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			returnTo(cometo, who);

			assertEquals("with Lee Park ", summary(cometo));
			// The stored WhoTag carries a Facebook user id.
			assertNotNull(((WhoTag) PersistManager.getInstance().findLastPersistable(WhoTag.class)).getFacebookUserId());
		} finally {
			graph.stop();
			System.clearProperty("facebook.graph");
		}
	}

	@Test
	public void pictureTagSetupStoresATagThatCometoOffers() {
		Cometo cometo = startCometo();
		// Built after Cometo, so the new tag's button shows the next time Cometo's panel opens.
		PictureTagSetup setup = Robolectric.buildActivity(PictureTagSetup.class,
				new Intent(app, PictureTagSetup.class)).setup().get();
		((EditText) setup.findViewById(R.id.tag_name)).setText("Beach");
		((EditText) setup.findViewById(R.id.tag_event)).setText("Holiday");
		setup.findViewById(R.id.tagSetup_OK).performClick();
		assertTrue(setup.isFinishing());

		PictureTag tag = (PictureTag) PersistManager.getInstance().findLastPersistable(PictureTag.class);
		assertEquals("Beach", tag.get_tagName());
		assertEquals("Holiday", tag.get_event());
		cometo.findViewById(R.id.buttonManageTags).performClick();
		idle();
		// The panel offers a button tagged with the stored tag name.
		assertNotNull(((HorizontalSlider) cometo.findViewById(R.id.optionsScrollView)).findButtonByTag("Beach"));
	}

	@Test
	public void aPickedContactReusesTheWhoTagStoredUnderItsDisplayName() {
		startCometo();
		WhoTag ann = new WhoTag();
		ann.set_name("ann");
		ann.set_displayName("Ann Lee");
		PersistManager.getInstance().persist(ann);

		// A contact row whose display name matches the WhoTag stored above.
		MatrixCursor contact = new MatrixCursor(new String[] { "display_name", "name", "primary_email" });
		contact.addRow(new Object[] { "Ann Lee", "ann", "ann@example.com" });
		TagManager.getInstance().createWhoTagFromCursor(contact);
		// A non-zero id shows the stored row was taken up.
		assertTrue(TagManager.getInstance().getWhoTag().get_id() != 0);
		TagManager.getInstance().pinTag();
		// Pinning adds no second row; the count stays at 1.
		assertEquals(1L, count(WhoTag.class));
	}
	@Test
	public void settingsLocationChoicesReRegisterTheListeners() {
		LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled too, yet after start only the network provider is expected to have a
		// listener.
		shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Cometo cometo = startCometo();
		assertEquals(1, shadowOf(system).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertEquals(0, shadowOf(system).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

		// The wrench opens a menu whose view tagged "settings" starts the Settings screen.
		cometo.findViewById(R.id.butttonWrench).performClick();
		idle();
		cometo.getWindow().getDecorView().findViewWithTag("settings").performClick();
		Settings settings = Robolectric.buildActivity(Settings.class,
				shadowOf(cometo).getNextStartedActivity()).setup().get();
		idle();
		// After both choices are clicked, the listener is expected to move from the network
		// provider to GPS.
		clickPreference(settings, "UseGPSLocation");
		clickPreference(settings, "UseNetworkLocation");

		assertEquals(0, shadowOf(system).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertEquals(1, shadowOf(system).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	private void clickPreference(Settings settings, String key) {
		// Finds each preference's position in the root adapter by identity and clicks that
		// position.
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == settings.findPreference(key)) {
				// A null view is passed; the list selects the item by position and id.
				settings.getListView().performItemClick(null, i, adapter.getItemId(i));
				idle();
			}
		}
	}
}
