/*
 * Checks the camera activity as the launcher starts it under Robolectric, by clicking its views
 * and reading back visibility, preferences, dialogs, started intents and camera parameters. setUp
 * clears the test database, resets the static cameraEnabled flag and opens the "Cometo"
 * preferences that the tests assert on. launch() builds the activity from the package's launch
 * intent, and started() first stores Started=1 so the first-run welcome is skipped. After each
 * click the helpers idle the main looper, so handler messages and posted UI work have run before
 * the next assertion. property() always opens the wrench controls before clicking a button in
 * them.
 */
package com.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dravonex.AdditionalActivities.AlbumSetup;
import com.dravonex.AdditionalActivities.AlbumsReview;
import com.dravonex.AdditionalActivities.ShortcutOptions;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.persist.PersistManager;
import com.dravonex.persist.TestDatabase;
import com.dravonex.widgets.ButtonEx;
import com.dravonex.widgets.HorizontalSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The camera screen as the launcher starts it: first run, the wrench controls, property options,
 * the album menu, the shortcuts, full screen and Back, and the tips screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CometoTest {

	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// The database is emptied for every test, so albums persisted by one test do not change
		// the album menu's row counts in another.
		TestDatabase.reset();
		// The flag is static, so a value left by an earlier test, such as the false that opening
		// help leaves, would otherwise carry into the next one.
		Cometo.cameraEnabled = true;
		app = RuntimeEnvironment.getApplication();
		// Started, PictureWidth, PictureHeight, useAutoFocus, antiShakeEnabled and systemSoundsOn
		// are all read back from this file.
		prefs = app.getSharedPreferences("Cometo", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		// AlbumManager's singleton is cleared only when Cometo has stored a global application
		// context, that is, once an activity was actually created.
		if (Cometo.getGlobalApplicationContext() != null)
			AlbumManager.getInstance().set_currentAlbum(null);
		TestDatabase.reset();
	}

	static void idle() {
		// Runs every task already queued on the main looper, including handler messages sent from
		// tests and work the activity posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on the screen, away from the controls. */
	static void tapScreen(Cometo c) {
		// The tap goes to the top transparent overlay, at the centre of its width and height, so
		// it lands away from the buttons along the edges.
		View screen = c._topTranspView;
		// A DOWN followed by an UP at the same point makes one complete tap; each event is
		// obtained with zero down and event times.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
		idle();
	}

	private Cometo launch() {
		// The package manager's launch intent is the same intent the launcher would send, so the
		// activity starts on its real entry path.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume, so the first-run dialog and
		// the control bars already exist when it returns.
		Cometo cometo = Robolectric.buildActivity(Cometo.class, launch).setup().get();
		idle();
		return cometo;
	}

	private Cometo started() {
		// commit() writes synchronously, so the activity created next reads Started=1 and does not
		// show the first-run welcome.
		prefs.edit().putInt("Started", 1).commit();
		return launch();
	}

	private static HorizontalSlider slider(Cometo c, int id) {
		return (HorizontalSlider) c.findViewById(id);
	}

	private static ButtonEx click(HorizontalSlider slider, String tag) {
		ButtonEx button = slider.findButtonByTag(tag);
		// The tag is the assertion message, so a missing button fails with its tag rather than a
		// null pointer on the click.
		assertNotNull(tag, button);
		button.performClick();
		idle();
		return button;
	}

	/** Opens the wrench controls, then the property button of that tag. */
	private static void property(Cometo c, String tag) {
		// The wrench id is spelled as it stands in the resources.
		c.findViewById(R.id.butttonWrench).performClick();
		click(slider(c, R.id.controlsScrollView), tag);
	}

	private static void back(Cometo c) {
		// Only the key-down event is sent; the assertions after each back() show that this alone
		// closes one layer.
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static int visibility(Cometo c, int id) {
		return c.findViewById(id).getVisibility();
	}

	private static void clickRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// The adapter builds a fresh row view (null convertView), and that view, its position and
		// the adapter's item id are passed on, so the list's listener gets the same arguments as
		// from a real tap.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		idle();
	}

	private static ListView openAlbumMenu(Cometo c) {
		c.findViewById(R.id.buttonManageAlbums).performClick();
		idle();
		ListView menu = (ListView) c.findViewById(R.id.menuOptionsListView);
		// Asserting the menu is visible makes a failure show here, not later as a click on a
		// hidden list.
		assertEquals(View.VISIBLE, menu.getVisibility());
		return menu;
	}

	@Test
	public void firstRunWelcomesShowsHelpAndStoresStartedWhenHelpCloses() {
		Cometo cometo = launch();
		// On a first run the latest dialog is the welcome, recognised by its disclaimer title; its
		// neutral button dismisses it and opens the help image.
		AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.disclaimerTitle), shadowOf(welcome).getTitle().toString());
		welcome.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(View.VISIBLE, visibility(cometo, R.id.helpImage));
		// Started is still 0 while help is showing; it is written only when the help image is
		// closed, as the next assertions show.
		assertEquals(0, prefs.getInt("Started", 0));

		cometo.findViewById(R.id.helpImage).performClick();
		idle();
		assertEquals(View.GONE, visibility(cometo, R.id.helpImage));
		assertEquals(1, prefs.getInt("Started", 0));
		assertTrue(Cometo.cameraEnabled);
		// the sync service is started within the app's package
		Intent service = shadowOf(cometo.getApplication()).getNextStartedService();
		assertEquals("com.dravonex.services.PecanSynchronizationService", service.getAction());
		assertEquals(app.getPackageName(), service.getPackage());

		// The latest dialog can still be the dismissed welcome from the first launch, so the check
		// fails only if a dialog is both showing and carries the disclaimer title.
		Cometo next = launch();
		AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(latest != null && latest.isShowing()
				&& app.getString(R.string.disclaimerTitle).equals(String.valueOf(shadowOf(latest).getTitle())));
		assertEquals(View.VISIBLE, visibility(next, R.id.buttonShutter));
		assertEquals(View.GONE, visibility(next, R.id.helpImage));
	}

	@Test
	public void aTapAfterHelpClosesShowsTheAlbumButtonAndASecondHidesIt() {
		Cometo c = launch();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		c.findViewById(R.id.helpImage).performClick();
		idle();
		// Once help has closed, the album button starts hidden, and each tap on the screen flips
		// it between VISIBLE and INVISIBLE.
		assertEquals(View.INVISIBLE, visibility(c, R.id.buttonManageAlbums));
		tapScreen(c);
		assertEquals(View.VISIBLE, visibility(c, R.id.buttonManageAlbums));
		tapScreen(c);
		assertEquals(View.INVISIBLE, visibility(c, R.id.buttonManageAlbums));

		// In a second activity, help opened from the wrench is closed by a tap on the screen,
		// which also turns the camera back on and shows the album button.
		Cometo again = started();
		property(again, "help");
		tapScreen(again);
		assertEquals(View.GONE, visibility(again, R.id.helpImage));
		assertTrue(Cometo.cameraEnabled);
		assertEquals(View.VISIBLE, visibility(again, R.id.buttonManageAlbums));
	}

	@Test
	public void wrenchShowsTheControlAreaAndItsSettingsHelpAndTagControls() {
		Cometo c = started();
		c.findViewById(R.id.butttonWrench).performClick();
		HorizontalSlider controls = slider(c, R.id.controlsScrollView);
		assertEquals(View.VISIBLE, controls.getVisibility());
		// These eight tags are the controls present before the camera has reported anything.
		for (String tag : new String[] { "exposure", "focus", "antishake", "timer", "TAG", "settings", "help", "buy" })
			assertNotNull(tag, controls.findButtonByTag(tag));
		// CAMERA controls and camera keys the camera has not reported stay out
		assertNull(controls.findButtonByTag("cool"));
		assertNull(controls.findButtonByTag("flash-mode"));

		click(controls, "settings");
		// The settings button starts the Settings activity with a plain startActivity, not for a
		// result.
		assertEquals(Settings.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

		click(controls, "TAG");
		HorizontalSlider options = slider(c, R.id.optionsScrollView);
		assertEquals(View.VISIBLE, options.getVisibility());
		assertEquals(View.VISIBLE, visibility(c, R.id.tagSummaryTextView));
		for (String tag : new String[] { "What", "Who", "Where", "Remove", "Pin" })
			assertNotNull(tag, options.findButtonByTag(tag));
		// Where is the only tag option checked here, and it is started for a result.
		click(options, "Where");
		assertEquals("com.dravonex.AdditionalActivities.WhereTagActivity",
				shadowOf(c).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// the pinned-tag button opens the same bar over the wrench controls
		c.findViewById(R.id.buttonManageTags).performClick();
		assertEquals(View.VISIBLE, visibility(c, R.id.tagSummaryTextView));
		assertNotNull(options.findButtonByTag("Pin"));
		assertNotNull(controls.findButtonByTag("TAG"));

		// Help opened from the wrench shows the help image and sets the static cameraEnabled to
		// false.
		property(c, "help");
		assertEquals(View.VISIBLE, visibility(c, R.id.helpImage));
		assertFalse(Cometo.cameraEnabled);
	}

	@Test
	public void propertyButtonsListTheirOptionsAndAnOptionSetsTheCamera() throws Exception {
		Cometo c = started();
		// the camera reports its parameters (CameraView.surfaceChanged sends 2002)
		Cometo.get_exposedHandler().sendEmptyMessage(2002);
		idle();
		HorizontalSlider options = slider(c, R.id.optionsScrollView);

		property(c, "flash-mode");
		// The counts 3 and 13 are the option buttons that the parameters reported in this
		// environment produce; clicking one writes it into the camera parameters string as
		// key=value.
		assertEquals(3, options.getButtonsCount());
		click(options, "on");
		assertTrue(c._cameraView.GetCurrentCameraParameters().contains("flash-mode=on"));

		property(c, "exposure");
		assertEquals(13, options.getButtonsCount());
		click(options, "2");
		assertTrue(c._cameraView.GetCurrentCameraParameters().contains("exposure-compensation=2"));

		property(c, "picture-size");
		assertNotNull(options.findButtonByTag("800x600"));
		click(options, "640x480");
		// The chosen size is split into width and height, stored as longs in the preferences
		// rather than in the camera parameters.
		assertEquals(640, prefs.getLong("PictureWidth", 0));
		assertEquals(480, prefs.getLong("PictureHeight", 0));

		property(c, "focus");
		click(options, "afoff");
		assertFalse(prefs.getBoolean("useAutoFocus", true));
		click(options, "afon");
		assertTrue(prefs.getBoolean("useAutoFocus", false));

		property(c, "antishake");
		click(options, "On");
		assertTrue(prefs.getBoolean("antiShakeEnabled", false));
		// The antishake indicator's drawable is checked by the resource it was created from,
		// switching between antishake and antishake_off with the option.
		ImageView antishake = (ImageView) c.findViewById(R.id.antishake);
		assertEquals(R.drawable.antishake, shadowOf(antishake.getDrawable()).getCreatedFromResId());
		click(options, "Off");
		assertFalse(prefs.getBoolean("antiShakeEnabled", true));
		assertEquals(R.drawable.antishake_off, shadowOf(antishake.getDrawable()).getCreatedFromResId());

		property(c, "timer");
		click(options, "2");
		assertEquals(View.VISIBLE, visibility(c, R.id.ChronometerView));
		// the camera's timer fires after 2 s and its 2003 hides the count
		for (int i = 0; i < 50 && visibility(c, R.id.ChronometerView) == View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(View.GONE, visibility(c, R.id.ChronometerView));
		// the timer cleared the screen; a tap brings the album button back
		assertEquals(View.INVISIBLE, visibility(c, R.id.buttonManageAlbums));
		tapScreen(c);
		assertEquals(View.VISIBLE, visibility(c, R.id.buttonManageAlbums));
	}

	@Test
	public void albumMenuSwitchesAlbumsAndOpensCreateManageAndShortcuts() {
		Cometo c = started();
		PersistManager pm = PersistManager.getInstance();
		for (String name : new String[] { "One", "Two", "Three", "Four", "Five" })
			pm.persist(new AlbumInfo(name, null, name.toLowerCase(), null, 0f, 0f));
		TextView albumButton = (TextView) c.findViewById(R.id.buttonManageAlbums);

		// Camera roll, the three newest albums, Select, Create, Manage, Shortcuts
		ListView menu = openAlbumMenu(c);
		assertEquals(8, menu.getAdapter().getCount());
		clickRow(menu, 1);
		assertEquals("Five", AlbumManager.getInstance().get_currentAlbum().get_name());
		assertEquals("Five", albumButton.getText().toString());
		assertEquals(View.GONE, menu.getVisibility());

		// Row 4 is Select, which opens a second list holding the two albums not in the menu, with
		// "One" at row 0.
		clickRow(openAlbumMenu(c), 4);
		ListView more = (ListView) c.findViewById(R.id.selectAlbumsListView);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(2, more.getAdapter().getCount());
		clickRow(more, 0);
		assertEquals("One", AlbumManager.getInstance().get_currentAlbum().get_name());
		assertEquals("One", albumButton.getText().toString());
		assertEquals(View.GONE, more.getVisibility());

		// Row 0, Camera roll, clears the current album, and the album button then shows "Camera
		// roll".
		clickRow(openAlbumMenu(c), 0);
		assertNull(AlbumManager.getInstance().get_currentAlbum());
		assertEquals("Camera roll", albumButton.getText().toString());

		// albumId is set to a non-zero value first, so the following assertion shows that the
		// Create row resets it to 0 before starting AlbumSetup.
		AlbumSetup.albumId = 3;
		clickRow(openAlbumMenu(c), 5);
		assertEquals(AlbumSetup.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, AlbumSetup.albumId);
		clickRow(openAlbumMenu(c), 6);
		assertEquals(AlbumsReview.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		clickRow(openAlbumMenu(c), 7);
		assertEquals(ShortcutOptions.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shortcutsOpenFxAndToggleFastSilentAndFacebook() {
		Cometo c = started();
		// with no albums: Camera roll, Create, Manage, Shortcuts
		clickRow(openAlbumMenu(c), 3);
		Intent intent = shadowOf(c).getNextStartedActivity();
		// The ShortcutOptions activity is built from the exact intent Cometo started, so it runs
		// with whatever Cometo put into it.
		ShortcutOptions shortcuts = Robolectric.buildActivity(ShortcutOptions.class, intent).setup().get();

		// FX: Cometo shows the CAMERA controls and the effects of "cool"; one sets the camera's effect
		shortcuts.findViewById(R.id.effects).performClick();
		idle();
		assertTrue(shortcuts.isFinishing());
		HorizontalSlider options = slider(c, R.id.optionsScrollView);
		assertNotNull(slider(c, R.id.controlsScrollView).findButtonByTag("cool"));
		// After FX the options bar holds 15 buttons for "cool", and the clicked tag "8" ends up as
		// the camera view's mCool value.
		assertEquals(15, options.getButtonsCount());
		click(options, "8");
		assertEquals(8, c._cameraView.mCool);

		// A new instance is built because the FX click finished the previous one.
		shortcuts = Robolectric.buildActivity(ShortcutOptions.class, intent).setup().get();
		shortcuts.findViewById(R.id.fast).performClick();
		assertFalse(prefs.getBoolean("useAutoFocus", true));
		// Silent is a toggle: the first click stores systemSoundsOn=false and mutes the system
		// stream, and the second click unmutes it.
		shortcuts.findViewById(R.id.silent).performClick();
		assertFalse(prefs.getBoolean("systemSoundsOn", true));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
		shortcuts.findViewById(R.id.silent).performClick();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));

		// not linked: the Facebook setup dialog; linked: a prompt whose Yes unlinks
		shortcuts.findViewById(R.id.facebook).performClick();
		AlertDialog setup = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(setup.isShowing());
		SharedPreferences facebook = app.getSharedPreferences("Facebook", Context.MODE_PRIVATE);
		// Storing any access token makes the account count as linked; a fresh ShortcutOptions is
		// built so that it reads the token.
		facebook.edit().putString("access_token", "token").commit();
		shortcuts = Robolectric.buildActivity(ShortcutOptions.class, intent).setup().get();
		shortcuts.findViewById(R.id.facebook).performClick();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// assertNotSame proves the second click opened a new dialog, rather than the setup dialog
		// still being the latest.
		assertNotSame(setup, prompt);
		assertEquals("Change Facebook username", shadowOf(prompt).getTitle().toString());
		// The prompt's positive button removes the stored token.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(facebook.getString("access_token", null));
	}

	@Test
	public void fullScreenTogglesAndBackClosesOneLayerAtATimeThenAsksToExit() {
		Cometo c = started();
		View overlay = c._topTranspView;
		c.findViewById(R.id.buttonFullScreen).performClick();
		// Full screen hides the whole overlay, and Back brings it back before doing anything else.
		assertEquals(View.GONE, overlay.getVisibility());
		back(c);
		assertEquals(View.VISIBLE, overlay.getVisibility());

		// Back closes only the top layer: first the options bar, leaving the wrench controls
		// visible, then the controls themselves.
		property(c, "focus");
		back(c);
		assertEquals(View.GONE, visibility(c, R.id.optionsScrollView));
		assertEquals(View.VISIBLE, visibility(c, R.id.controlsScrollView));
		back(c);
		assertEquals(View.GONE, visibility(c, R.id.controlsScrollView));

		openAlbumMenu(c);
		back(c);
		assertEquals(View.GONE, visibility(c, R.id.menuOptionsListView));

		property(c, "help");
		back(c);
		assertEquals(View.GONE, visibility(c, R.id.helpImage));
		// Back from help closes the help image without finishing the activity.
		assertFalse(c.isFinishing());

		// With nothing left open, Back shows the exit confirmation, and only its positive button
		// finishes the activity.
		back(c);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.exitConfirmation), shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(c.isFinishing());
	}

	@Test
	public void tipsOpenTheHelpScreenWhichClosesOnTouch() {
		Cometo c = started();
		property(c, "settings");
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(c).getNextStartedActivity()).setup().get();
		// The preference screen's root adapter lists its rows; the loop finds the showTipsScreen
		// row by identity and clicks it by position through the settings list, with no row view.
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == settings.findPreference("showTipsScreen"))
				settings.getListView().performItemClick(null, i, adapter.getItemId(i));
		idle();
		Intent tips = shadowOf(settings).getNextStartedActivity();
		assertEquals(HelpScreen.class.getName(), tips.getComponent().getClassName());

		// HelpScreen is built from the intent Settings started; its image has a drawable, and a
		// click on it finishes the screen.
		HelpScreen help = Robolectric.buildActivity(HelpScreen.class, tips).setup().get();
		ImageView image = (ImageView) help.findViewById(R.id.image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		image.performClick();
		assertTrue(help.isFinishing());
	}
}
