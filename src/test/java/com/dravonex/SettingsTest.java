/*
 * Robolectric tests that reach Settings as a user does: Cometo launches, the wrench menu opens,
 * and its settings control starts Settings, which is built from that intent. Preferences are
 * clicked through the screen's root adapter and list view, so each preference's own click handling
 * runs. Results are read from the "Cometo" shared preferences, database rows through
 * PersistManager, dialogs, notifications and started intents. Each test starts and ends with
 * TestDatabase.reset, and prefs is the same file Settings writes.
 */
package com.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dravonex.AdditionalActivities.UserSetup;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.dataEntities.Users;
import com.dravonex.helpers.ImageManager;
import com.dravonex.persist.PersistManager;
import com.dravonex.persist.TestDatabase;
import com.dravonex.widgets.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;

/**
 * Settings as the app reaches it: Cometo starts, then Settings opens from the wrench's settings control.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestDatabase.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("Cometo", Context.MODE_PRIVATE);
		// past the first-run welcome dialog
		prefs.edit().putInt("Started", 1).commit();
	}

	@After
	public void tearDown() {
		TestDatabase.reset();
	}

	/**
	 * Runs the tasks already queued on the paused main looper.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Settings openSettings() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Cometo cometo = Robolectric.buildActivity(Cometo.class, launch).setup().get();
		idle();
		// The wrench button opens a menu whose settings control is then found by its tag in the
		// decor view.
		cometo.findViewById(R.id.butttonWrench).performClick();
		idle();
		cometo.getWindow().getDecorView().findViewWithTag("settings").performClick();
		Intent intent = shadowOf(cometo).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		idle();
		return settings;
	}

	/** Clicks the preference row as the user does, through the list of the screen. */
	private static void click(Settings settings, String key) {
		// Matches the row whose item is the same Preference object as findPreference returns, then
		// clicks that position on the list view. The test fails if no row matches.
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == settings.findPreference(key)) {
				settings.getListView().performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no preference " + key);
	}

	@Test
	public void preferencesShowAndStoreUnderTheKeysTheirReadersUse() {
		Settings settings = openSettings();
		PersistManager pm = PersistManager.getInstance();
		// opening Settings keeps the readers' defaults
		assertTrue(prefs.getBoolean("notificationIcon", false));
		assertTrue(prefs.getBoolean("confirmExitPecan", false));
		// The first instance is finished, and a fresh Settings is built after the albums below
		// exist so its album list includes them.
		settings.finish();

		// checkbox key -> key its reader uses
		String[][] keys = { { "notificationIcon", "notificationIcon" }, { "setPecanAsDefaultCamera", "DefaultCamera" },
				{ "sendOverWiFi", "wiFiAllowed" }, { "sendOverGPRS", "mobileAllowed" }, { "sendWhenRoaming", "roamingAllowed" },
				{ "systemSoundsOn", "systemSoundsOn" }, { "LastSelectedAlbumDefault", "LastAlbumAsDefaultAlbum" },
				{ "confirmDeletePhoto", "confirmDeletePhoto" }, { "confirmExitPecan", "confirmExitPecan" },
				{ "UsePecanServer", "UsePecanServer" } };
		// The three albums are persisted in order and the first is deleted. That leaves a gap in
		// the ids, so Garden's id is larger than the number of albums left.
		pm.persist(new AlbumInfo("First", null, "first", null, 0f, 0f));
		pm.persist(new AlbumInfo("Holiday", null, "holiday", null, 0f, 0f));
		pm.persist(new AlbumInfo("Garden", null, "garden", null, 0f, 0f));
		AlbumInfo first = (AlbumInfo) pm.findFirstPersistable(AlbumInfo.class);
		pm.deletePersistable(first);
		AlbumInfo garden = (AlbumInfo) pm.findLastPersistable(AlbumInfo.class);
		// an album id above the album count stays the default album
		prefs.edit().putString("defaultAlbum", String.valueOf(garden.get_id())).commit();

		settings = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup().get();
		idle();
		for (String[] key : keys) {
			boolean before = ((CheckBoxPreference) settings.findPreference(key[0])).isChecked();
			click(settings, key[0]);
			// The message names the reader's key. The default is the old value, so a missing key
			// fails just as an unchanged one does.
			assertEquals(key[1], !before, prefs.getBoolean(key[1], before));
			assertEquals(key[0], !before, ((CheckBoxPreference) settings.findPreference(key[0])).isChecked());
		}
		// the notification icon was turned off; on again, it shows
		click(settings, "notificationIcon");
		// Turning the icon back on posts notification id 1.
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));

		ListPreference albums = (ListPreference) settings.findPreference("defaultAlbum");
		assertEquals("Default album: Garden", albums.getTitle().toString());
		// The list holds three entries with Holiday at index 1.
		assertEquals(3, albums.getEntries().length);
		assertEquals("Holiday", albums.getEntries()[1].toString());
		click(settings, "defaultAlbum");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picking index 1 stores Holiday's id, asserted as Garden's id minus one because Holiday
		// was persisted just before Garden; the title follows.
		dialog.getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(String.valueOf(garden.get_id() - 1), prefs.getString("defaultAlbum", null));
		assertEquals("Default album: Holiday", albums.getTitle().toString());

		// the sync server address is stored where the sync service reads it
		click(settings, "PecanServerUri");
		((EditTextPreference) settings.findPreference("PecanServerUri")).getEditText().setText("http://127.0.0.1:8444/pwi/service");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://127.0.0.1:8444/pwi/service", prefs.getString("PecanServerUri", null));
	}

	@Test
	public void userPasswordOpensUserSetupWhichRefusesEmptyFieldsAndStoresTheUser() {
		Settings settings = openSettings();
		assertEquals("Set up user and password", settings.findPreference("pecanUserPassword").getTitle().toString());
		click(settings, "pecanUserPassword");
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(UserSetup.class.getName(), started.getComponent().getClassName());

		// A handler on the main looper lets the test check that UserSetup posted its user-created
		// message.
		android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
		UserSetup.set_mainAppHandler(main);
		UserSetup setup = Robolectric.buildActivity(UserSetup.class, started).setup().get();
		// Pressing sign up with an empty name shows an alert instead of saving.
		setup.findViewById(R.id.UserSignUpButton).performClick();
		assertEquals("You have to specify user name", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		((TextView) setup.findViewById(R.id.setupUser_userName_Input)).setText("ann");
		// A name without a password stores nothing and keeps the screen open.
		setup.findViewById(R.id.UserSignUpButton).performClick();
		assertNull(PersistManager.getInstance().findFirstPersistable(Users.class));
		assertFalse(setup.isFinishing());

		((TextView) setup.findViewById(R.id.SetupUser_Password_Input)).setText("secret");
		setup.findViewById(R.id.UserSignUpButton).performClick();
		assertTrue(main.hasMessages(Define.ACTIVITY_RESULTS_USER_CREATED));
		assertTrue(setup.isFinishing());
		Users user = (Users) PersistManager.getInstance().findFirstPersistable(Users.class);
		assertEquals("ann", user.get_userName());
		assertEquals("secret", user.get_password());
		// Clears the static handler and its queued messages so no state leaks into other tests.
		UserSetup.set_mainAppHandler(null);
		main.removeCallbacksAndMessages(null);

		// Regaining focus refreshes the title from the stored user.
		settings.onWindowFocusChanged(true);
		assertEquals("User: ann", settings.findPreference("pecanUserPassword").getTitle().toString());
	}

	@Test
	public void uploadDelayDialogStoresPictureUploadTimeout() {
		Settings settings = openSettings();
		click(settings, "pictureUploadTimeout");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.dialog_number_picker);
		// The picker starts at 1; two increments and OK store 3 as an int and update the title.
		assertEquals(1, picker.getCurrent());
		dialog.findViewById(R.id.increment).performClick();
		dialog.findViewById(R.id.increment).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, prefs.getInt("pictureUploadTimeout", 1));
		assertEquals("Delay Facebook uploads: 3 mins", settings.findPreference("pictureUploadTimeout").getTitle().toString());
	}

	@Test
	public void locationTimeoutStoresANumberAndAnEmptyFieldKeepsTheOldOne() {
		Settings settings = openSettings();
		EditTextPreference timeout = (EditTextPreference) settings.findPreference("LocationRefreshTimeout");
		// The empty entry comes first, so the stored value is still the default 10. Then 25 is
		// stored as an int.
		for (String typed : new String[] { "", "25" }) {
			click(settings, "LocationRefreshTimeout");
			timeout.getEditText().setText(typed);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			int expected = typed.isEmpty() ? 10 : 25;
			assertEquals(expected, prefs.getInt("LocationRefreshTimeout", 10));
			assertEquals("Timeout : " + expected + " minutes", timeout.getTitle().toString());
		}
	}

	@Test
	public void checkConsistencyAddsThePicturesFoundOnDisk() throws Exception {
		Settings settings = openSettings();
		// A subfolder of the media pictures directory becomes an album with a lowercase path, and
		// its file joins that album. A file at the top level gets album id 0.
		File root = new File(ImageManager.getRootMediaPicturesDir());
		new File(root, "Holiday").mkdirs();
		new File(root, "Holiday/a.jpg").createNewFile();
		new File(root, "b.jpg").createNewFile();

		click(settings, "checkConsistency");
		Dialog spinner = ShadowDialog.getLatestDialog();
		// Waits in real time, up to about 5 s, idling the looper each step, until the progress
		// dialog closes.
		for (int i = 0; i < 500 && spinner.isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		PersistManager pm = PersistManager.getInstance();
		AlbumInfo holiday = (AlbumInfo) pm.findPersistable(AlbumInfo.class, "PATH=?", new String[] { "holiday" }, null, null, null, null);
		assertEquals("Holiday", holiday.get_name());
		PictureInfo a = (PictureInfo) pm.findPersistable(PictureInfo.class, "PICT_PATH=?", new String[] { root + "/Holiday/a.jpg" },
				null, null, null, null);
		assertEquals(holiday.get_id(), a.get_albumID());
		PictureInfo b = (PictureInfo) pm.findPersistable(PictureInfo.class, "PICT_PATH=?", new String[] { root + "/b.jpg" },
				null, null, null, null);
		assertEquals(0, b.get_albumID());
	}

	@Test
	public void wipeDataDeletesPicturesRowsAndFacebookThenExits() throws Exception {
		Settings settings = openSettings();
		// Sets up a file in a subfolder, a file at the root with a row, and a stored token; all of
		// them should be gone after the wipe.
		File root = new File(ImageManager.getRootImageDir());
		new File(root, "holiday").mkdirs();
		new File(root, "holiday/a.jpg").createNewFile();
		new File(root, "b.jpg").createNewFile();
		PersistManager.getInstance().persist(new PictureInfo(root + "/b.jpg", 0, 0));
		app.getSharedPreferences("Facebook", Context.MODE_PRIVATE).edit().putString("access_token", "t").commit();

		click(settings, "wipeData");
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.SettingsMain_wipeDataFinalWarning), shadowOf(ask).getMessage().toString());
		// Swaps in a security manager that allows everything except exit. Exit records its status
		// and throws, so the test JVM keeps running. The finally block restores the old manager.
		SecurityManager old = System.getSecurityManager();
		final int[] exitStatus = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		catch (SecurityException e) {
		} finally {
			System.setSecurityManager(old);
		}
		assertEquals(0, exitStatus[0]);
		assertEquals(0, root.list().length);
		assertNull(PersistManager.getInstance().findFirstPersistable(PictureInfo.class));
		assertNull(app.getSharedPreferences("Facebook", Context.MODE_PRIVATE).getString("access_token", null));
		// Started survives the wipe, so the next launch still skips the first run.
		assertEquals(1, prefs.getInt("Started", 0));
	}

	@Test
	public void feedbackWebsiteAndTipsStartTheirIntents() {
		Settings settings = openSettings();
		// Feedback, website and tips each start one intent, read back in the order they were
		// clicked.
		click(settings, "sendFeedback");
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(settings.getString(R.string.SettingsMain_sendFeedBackEMail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		click(settings, "PecanWebsite");
		Intent web = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(settings.getString(R.string.pecanWebSiteURL), web.getDataString());

		click(settings, "showTipsScreen");
		assertEquals(HelpScreen.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void freeVersionRefusesAndDoesNotStoreTheLogoChange() {
		Settings settings = openSettings();
		CheckBoxPreference logo = (CheckBoxPreference) settings.findPreference("pecanLogo");
		// The logo starts checked, and in this build clicking it neither unchecks it nor stores
		// false.
		assertTrue(logo.isChecked());
		click(settings, "pecanLogo");
		assertTrue(logo.isChecked());
		assertTrue(prefs.getBoolean("pecanLogo", false));
	}

	@Test
	public void facebookProfileUnlinksTheOldProfileThenOpensFacebookSetup() {
		Settings settings = openSettings();
		app.getSharedPreferences("Facebook", Context.MODE_PRIVATE).edit().putString("access_token", "t").commit();
		// Confirming the change removes the stored token before the user setup dialog opens.
		click(settings, "facebookUserName");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Change Facebook username", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(app.getSharedPreferences("Facebook", Context.MODE_PRIVATE).getString("access_token", null));
		AlertDialog setup = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(setup.isShowing());
		assertEquals(settings.getString(R.string.UserSetup), shadowOf(setup).getTitle().toString());
	}
}
