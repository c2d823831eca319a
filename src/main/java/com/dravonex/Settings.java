/*
 * Builds the app's settings screen from the pecan_preferences layout and keeps its values in the
 * "Cometo" shared preferences file. onCreate fills the default-album list from persisted albums
 * and sets titles from stored values. It also wires click handlers to dialogs, intents, the
 * Facebook reset, a full data wipe and a background rescan of the pictures folder. Most boolean
 * checkboxes go through setCheckBoxPreference, which saves the value and may then call a public
 * method of this activity by reflection, so those methods must keep their single Boolean
 * parameter. The users field is shared by onCreate, the password click handler and
 * onWindowFocusChanged.
 */
package com.dravonex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;

import com.dravonex.API.Persistable;
import com.dravonex.AdditionalActivities.UserSetup;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.dataEntities.Users;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.ImageManager;
import com.dravonex.helpers.PecanLocationManager;
import com.dravonex.helpers.UserSetupResolver;
import com.dravonex.persist.PersistManager;
import com.dravonex.utils.GenUtils;
import com.dravonex.utils.ReflectionSupport;
import com.dravonex.widgets.NumberPickerDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Java class to handle Android native / Pecan Settings management
 * 
 */
public class Settings extends PreferenceActivity {
	private static final String TAG = "Pecan.Settings";
	/**
	 * The default-album list, also written by curentAlbumAsDefault when the current album becomes
	 * the default.
	 */
	ListPreference mAlbumListPref;
	/**
	 * Album display names, parallel to the values array built in onCreate; index 0 always holds
	 * "Camera Roll".
	 */
	private String[] names;
	EditTextPreference refreshLocationTimoutPreference;
	Preference pictureUploadTimeoutPreference;
	/**
	 * Maps an album id string to its display name; the album change listener uses it to reject
	 * unknown ids and to build the title.
	 */
	HashMap<String, String> value2name = new HashMap<String, String>();
	/**
	 * Passed to showDialog and matched in onCreateDialog to build the upload-delay picker.
	 */
	static final int ACTION_UPLOAD_DELAY_DIALOG_ID = 0;

	/**
	 * Change the facebook profile used by Pecan<br>
	 * This will overwrite any existing Facebook profile.
	 */
	final void changeFacebookProfile() {
		// The processor is only used to drop any current account before the setup flow starts.
		FacebookProcessor fbProc = new FacebookProcessor();
		if (FacebookProcessor.isUserSetup(getApplicationContext())) {
			fbProc.unShareAccount(getApplicationContext());
		}
		UserSetupResolver.getInstance().setupUser(this);
	}

	/**
	 * Asks for confirmation only when a Facebook profile is already set up; otherwise it goes
	 * straight to changeFacebookProfile.
	 */
	final void resetFacebook() {
		// If facebook is selected already show a yes no dialog first
		if (FacebookProcessor.isUserSetup(getApplicationContext())) {
			AlertDialog confirmDialog = new AlertDialog.Builder(this).create();

			confirmDialog.setTitle("Change Facebook username");
			confirmDialog.setMessage("Pecan is already connected to a Facebook profile.\n" +
					"Do you want to go ahead anyway? ");
			confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					changeFacebookProfile();
				}
			});
			// The negative button does nothing, so the existing profile stays in place.
			confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Nope", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});

			// do not crash if the activity finished before the popup was displayed
			try {
				confirmDialog.show();
			}
			catch (Exception e) {}
		}
		else {
			changeFacebookProfile();
		}
	}

	/**
	 * Re-read in onWindowFocusChanged so its title can follow a newly created user.
	 */
	private Preference userPasswordPref;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout must be loaded first, because every findPreference call below looks up keys
		// from it.
		addPreferencesFromResource(R.xml.pecan_preferences);

		PreferenceManager preferenceManager = getPreferenceManager();
		// With this name the preference widgets read and persist through the same file that the
		// code below opens with getSharedPreferences("Cometo", MODE_PRIVATE).
		preferenceManager.setSharedPreferencesName("Cometo");

		SharedPreferences prefs = preferenceManager.getSharedPreferences();

		// The default "0" selects Camera Roll when nothing has been stored yet.
		String defaultAlbumAsString = prefs.getString("defaultAlbum", "0");
		String defaultAlbumNameAsString = null;
		List<Persistable> albums = PersistManager.getInstance().retrieveAll(AlbumInfo.class);
		int albumsCount = 0;
		if (albums != null) {
			albumsCount = albums.size();
		}
		// Both arrays are one longer than the album count so that slot 0 holds Camera Roll; with 3
		// albums they get 4 entries and the albums fill slots 1 to 3.
		names = new String[albumsCount + 1];
		String[] values = new String[albumsCount + 1];
		names[0] = "Camera Roll";
		values[0] = "0";
		// update map
		value2name.put(values[0], names[0]);
		if (albumsCount > 0) {
			int i = 1;
			for (Persistable persistable : albums) {
				AlbumInfo albumInfo = (AlbumInfo) persistable;
				names[i] = albumInfo.get_name();
				// Ids are kept as decimal strings, so id 12 becomes "12", the same form the
				// defaultAlbum value is stored in.
				values[i] = String.format("%d", albumInfo.get_id());
				// update map
				value2name.put(values[i], names[i]);
				i++;
			}
		}

		mAlbumListPref = (ListPreference) getPreferenceScreen().findPreference("defaultAlbum");
		// A stored value that is one of the listed ids is kept; anything else, including a stale
		// album id, falls back to "0" and "Camera Roll".
		if (value2name.containsKey(defaultAlbumAsString)) {
			defaultAlbumNameAsString = value2name.get(defaultAlbumAsString);
			mAlbumListPref.setValue(defaultAlbumAsString);
		}
		else {
			mAlbumListPref.setValue("0");
			defaultAlbumNameAsString = "Camera Roll";
		}
		mAlbumListPref.setTitle(String.format(getString(R.string.SettingsMain_defaultAlbumHeader), defaultAlbumNameAsString));
		mAlbumListPref.setEntries(names);
		mAlbumListPref.setEntryValues(values);
		// A known id retitles the list with its album name; an id missing from value2name has the
		// list value set to "0". A null value is accepted without change.
		mAlbumListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue != null) {
					String name = value2name.get((String) newValue);
					if (name != null) {
						mAlbumListPref.setTitle(String.format(getString(R.string.SettingsMain_defaultAlbumHeader), name));
					}
					else {
						((ListPreference) preference).setValue("0");
					}
					findPreference("LastSelectedAlbumDefault");
					return true;
				}
				return true;
			}
		});

		userPasswordPref = findPreference("pecanUserPassword");
		// Read once here; onWindowFocusChanged refreshes it.
		users = (Users) PersistManager.getInstance().findFirstPersistable(Users.class);
		if ((users == null) || (users.get_userName() == null)) {
			userPasswordPref.setTitle(R.string.SettingsMain_userPasswordMissing);
		}
		else {
			userPasswordPref.setTitle(String.format(getString(R.string.SettingsMain_userPassword), users.get_userName()));
		}

		// Returning true consumes the click after opening UserSetup when no user name exists;
		// returning false when a user exists leaves the click to the preference's default
		// handling.
		userPasswordPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				boolean retVal = true;
				// If this is application is not updated with a username- password
				// show that UI

				if ((users == null) || (users.get_userName() == null)) {
					doShowSetupUser();
					retVal = true;
				}
				else {
					retVal = false;
				}

				return retVal;
			}
		});

		Preference wipeDataPreference = findPreference("wipeData");

		// The data wipe runs only from the positive button of the confirmation dialog.
		wipeDataPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				AlertDialog confirmDialog = new AlertDialog.Builder(Settings.this).create();

				confirmDialog.setTitle(R.string.app_name);
				confirmDialog.setMessage(getString(R.string.SettingsMain_wipeDataFinalWarning));
				confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.SettingsMain_wipeDataQuestion), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doWipeData();
					}
				});
				// Cancel leaves all data untouched.
				confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.SettingsMain_wipeDataCancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				confirmDialog.show();
				return true;
			}
		});

		Preference sendFeedbackPreference = findPreference("sendFeedback");

		sendFeedbackPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				doSendFeedback();
				return true;
			}
		});

		Preference showTipsScreenPreference = findPreference("showTipsScreen");

		showTipsScreenPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				doShowTipsScreen();
				return true;
			}
		});

		Preference facebookUserPref = findPreference("facebookUserName");

		facebookUserPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				resetFacebook();
				return true;
			}
		});

		Preference pecanWebSitePreference = findPreference("PecanWebsite");

		pecanWebSitePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The URL comes from a string resource and opens with ACTION_VIEW in whichever app
				// handles it.
				String pecanWebSiteURL = getString(R.string.pecanWebSiteURL);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(pecanWebSiteURL));
				startActivity(intent);
				return true;
			}
		});

		refreshLocationTimoutPreference = (EditTextPreference) findPreference("LocationRefreshTimeout");
		// Read as an int with a default of 10 minutes; the change listener below writes it back as
		// an int under the same key.
		Integer locationRefreshTimeoutInt = getApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE)
				.getInt("LocationRefreshTimeout", 10);

		EditText text = refreshLocationTimoutPreference.getEditText();
		// The number input class offers digits only, with no minus sign, so the listener sees
		// either a non-negative number or text that fails to parse.
		text.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		refreshLocationTimoutPreference.setTitle("Timeout : " + locationRefreshTimeoutInt.toString() + " minutes");

		refreshLocationTimoutPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String textNewValue = null;
				int intNewValue = -1;
				if (newValue != null) {
					textNewValue = newValue.toString();
					try {
						intNewValue = Integer.parseInt(textNewValue);
					} catch (NumberFormatException e) {
						// an empty field (or too long a number) keeps the timeout as it was
						return false;
					}
					// Only values below 100 are saved, and the location service is reloaded so the
					// new timeout takes effect.
					if (intNewValue < 100) {
						// For example, 15 is stored as the int 15 and the title becomes "Timeout :
						// 15 minutes", while 150 is dropped and the title keeps its old value; 0
						// passes the check and is stored.
						getApplicationContext().getSharedPreferences("Cometo",
								Context.MODE_PRIVATE).edit().putInt("LocationRefreshTimeout", Integer.parseInt(newValue.toString())).commit();
						// reload location manager
						PecanLocationManager.getInitializedInstance().reloadLocationService();
						// update the title as well
						refreshLocationTimoutPreference.setTitle("Timeout : " + textNewValue + " minutes");
					}
				}
				// Returning false on every path stops the EditTextPreference from persisting its
				// text as a String under the same key, which the getInt reads of
				// LocationRefreshTimeout rely on.
				return false;
			}
		});

		String pictureUploadTimeoutPrefString = getString(R.string.preference_pictureUploadTimeoutHeader);
		pictureUploadTimeoutPreference = findPreference("pictureUploadTimeout");
		// Default of 1, the same default onCreateDialog uses for the picker.
		Integer pictureUploadTimeoutInt = getApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE)
				.getInt("pictureUploadTimeout", 1);

		// The header resource is a format string filled with the stored number.
		pictureUploadTimeoutPreference.setTitle(String.format(pictureUploadTimeoutPrefString, pictureUploadTimeoutInt));
		pictureUploadTimeoutPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Managed dialogs are built by onCreateDialog on first use and reused afterwards,
				// so the picker's start value is read from storage only when it is first shown.
				showDialog(ACTION_UPLOAD_DELAY_DIALOG_ID);

				return true;
			}
		});

		Preference pref = findPreference("checkConsistency");
		// Only this preference is null-checked, so the layout may leave it out.
		if (pref != null) {
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Settings.this.doCheckConsistency();
					return true;
				}
			});
		}
		// Runs before the pecanLogo listener is attached; for any version type other than 1 it
		// also forces pecanLogo to true in storage.
		setFullVersionSettings();

		CheckBoxPreference pecanIconPreference = (CheckBoxPreference) findPreference("pecanLogo");
		pecanIconPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// FullVersionType is read on each change, so a value stored after the screen
				// opened still applies.
				int fullVersionType = Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE).getInt("FullVersionType", 0);
				boolean AdwhirlBannerVisible = false;
				if (fullVersionType == 0) {
					AdwhirlBannerVisible = true;
				}
				// With FullVersionType 0 the listener returns false, so the checkbox does not
				// change on screen and the value is not written.
				if (!AdwhirlBannerVisible) {
					getApplicationContext().getSharedPreferences("Cometo",
							Context.MODE_PRIVATE).edit().putBoolean("pecanLogo", (Boolean) newValue).commit();
				}
				return !AdwhirlBannerVisible;
			}
		});

		Preference versionTypePref = (Preference) findPreference("versionType");

		versionTypePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Context context = Cometo.getGlobalApplicationContext();
				context.getSharedPreferences("Cometo", Context.MODE_PRIVATE).getInt("FullVersionType", 0);

				return true;
			}
		});

		// Arguments are the storage key, the layout key, the default and an optional callback;
		// several storage keys differ from their layout keys, for example "DefaultCamera" is saved
		// for the widget "setPecanAsDefaultCamera". Callbacks are looked up by name with a Boolean
		// parameter and must match public methods of this class; null means the value is only
		// saved.
		setCheckBoxPreference("notificationIcon", "notificationIcon", Boolean.TRUE,
				ReflectionSupport.getMethodByName(this, "setReturnToPecanNotificationOn", new Class[] { Boolean.class }));

		setCheckBoxPreference("DefaultCamera", "setPecanAsDefaultCamera", Boolean.TRUE,
				null);

		setCheckBoxPreference("wiFiAllowed", "sendOverWiFi", Boolean.TRUE,
				null);

		setCheckBoxPreference("mobileAllowed", "sendOverGPRS", Boolean.TRUE,
				null);
		setCheckBoxPreference("roamingAllowed", "sendWhenRoaming", Boolean.FALSE,
				null);
		setCheckBoxPreference("UseNetworkLocation", "UseNetworkLocation", Boolean.TRUE,
				ReflectionSupport.getMethodByName(this, "updateLocationManager", new Class[] { Boolean.class }));

setCheckBoxPreference("UseGPSLocation", "UseGPSLocation", Boolean.FALSE,
				null);

		setCheckBoxPreference("systemSoundsOn", "systemSoundsOn", Boolean.TRUE,
				ReflectionSupport.getMethodByName(this, "systemSoundsOn", new Class[] { Boolean.class }));

		// Checking this box also points the default-album list at the current album through
		// curentAlbumAsDefault.
		setCheckBoxPreference("LastAlbumAsDefaultAlbum", "LastSelectedAlbumDefault", Boolean.TRUE,
				ReflectionSupport.getMethodByName(this, "curentAlbumAsDefault", new Class[] { Boolean.class }));
		setCheckBoxPreference("confirmDeletePhoto", "confirmDeletePhoto", Boolean.TRUE,
				null);
		setCheckBoxPreference("confirmExitPecan", "confirmExitPecan", Boolean.TRUE,
				null);
		setCheckBoxPreference("printDateOnPhoto", "printDateOnPhoto", Boolean.FALSE,
				null);
		setCheckBoxPreference("UsePecanServer", "UsePecanServer", Boolean.FALSE,
				null);
	}

	/**
	 * Set the default CheckBox Preference.<br>
	 * Gets and sets the default from SharedParameters and calls an additional method to handle post changes activities.
	 * 
	 * @param prefName
	 * @param checkboxPreferenceKey
	 * @param defaultValue
	 * @param ourMethod
	 */
	private void setCheckBoxPreference(final String prefName, String checkboxPreferenceKey, final boolean defaultValue, final Method ourMethod) {
		// The initial checked state comes from the storage key prefName, not from the widget's own
		// key.
		SharedPreferences sp = getApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE);
		final boolean pref = sp.getBoolean(prefName, defaultValue);
		final CheckBoxPreference cbPref = (CheckBoxPreference) findPreference(checkboxPreferenceKey);
		// A missing widget is logged and gets no listener, while the rest of the screen still
		// loads.
		if (cbPref == null) {
			Log.e(TAG, String.format("Error: preference %s was not found.", checkboxPreferenceKey));
		} else {
			cbPref.setChecked(pref);
			cbPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The value is committed before the callback runs, so the callback sees
					// storage already updated; a callback that throws is logged and the change is
					// still accepted.
					getApplicationContext().getSharedPreferences("Cometo",
							Context.MODE_PRIVATE).edit().putBoolean(prefName, (Boolean) newValue).commit();
					
					if (ourMethod != null) {
						try {
							ourMethod.invoke(Settings.this, (Boolean) newValue);
						}
						catch (Exception e) {
							Log.e(getClass().getName(), e.getMessage());
						}
					}
					return true;
				}
			});
		}	}
	
	/**
	 * When sets as default new pictures goes into the last selected (current) Album
	 * 
	 * @param value
	 */
	public void curentAlbumAsDefault(Boolean value) {
		// A false value does nothing, so the list keeps its current default.
		if (value) {
			String idAsString = null;
			AlbumInfo lastAlbum = AlbumManager.getInstance().get_currentAlbum();
			if (lastAlbum != null) {
				idAsString = String.valueOf(lastAlbum.get_id());
			}
			else {
				// With no current album the default falls back to "0", Camera Roll.
				idAsString = "0";
			}
			mAlbumListPref.setValue(idAsString);
		}
	}

	/**
	 * Shared by onCreate, the password click handler and onWindowFocusChanged.
	 */
	Users users;
	/**
	 * Scans the media pictures folder in the background and adds missing albums and pictures to the database.
	 */
	void doCheckConsistency() {
		// Top-level entries are listed on the UI thread; the spinner's maximum is their count, and
		// the database work then runs on a separate thread.
		final String rootMediaPicturesDir = ImageManager.getRootMediaPicturesDir() ;
		File f1 = new File(rootMediaPicturesDir);
		final String[] files = f1.list();

		final ProgressDialog spinner = new ProgressDialog(this);
		spinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		spinner.setTitle("Checking Photos");
		int maxCount = 0;
		if (files != null) {
			maxCount = files.length;
		}
		spinner.setMax(maxCount);
		spinner.setMessage("Working...");
		spinner.show();

		// The dismissal is posted back with runOnUiThread because the dialog must be dismissed
		// from the UI thread; it runs whether or not the folder could be listed.
		final Thread scan = new Thread(new Runnable() {
			@Override
			public void run() {

				if (files != null) {

					int ii = 0;
					SQLiteDatabase db = PersistManager.getInstance().getDbCreator().getWritableDatabase();
					for (String fileName : files) {

						++ii;
						File f = new File(rootMediaPicturesDir + "/" + fileName);
						if (f.isDirectory()) {
							// This is album
							Cursor albumListCursor = db.rawQuery("SELECT ALBUM_ID FROM ALBUMS WHERE PATH = ?", new String[] { fileName });
							long albumID = 0;
							if (albumListCursor.getCount() > 0) {
								albumListCursor.moveToNext();
								albumID = albumListCursor.getLong(0);
							}
							else {
								albumListCursor.close();

								// The new album is persisted and then looked up again by the path
								// from albumPathFromAlbumName to obtain its assigned id; if that
								// lookup finds nothing, albumID stays 0 and the folder's files are
								// skipped.
								String albumPath = AlbumManager.albumPathFromAlbumName(fileName);
								// persist
								AlbumInfo toPersist = new AlbumInfo(fileName, null, albumPath, null, 0.0f, 0.0f);
								PersistManager.getInstance().persist(toPersist);

								albumListCursor = db.rawQuery("SELECT ALBUM_ID FROM ALBUMS WHERE PATH = ?", new String[] { albumPath });
								if (albumListCursor.getCount() > 0) {
									albumListCursor.moveToNext();
									albumID = albumListCursor.getLong(0);
								}

							}
							albumListCursor.close();
							if (albumID > 0) {
								String[] filesInAlbum = f.list();
								for (String fileInAlbumName : filesInAlbum) {
									Settings.this.tryAddFileToDatabase(db, rootMediaPicturesDir + "/" + fileName, fileInAlbumName,
											albumID);
								}
							}
						}
						else {
							// This is a file not a directory
							Settings.this.tryAddFileToDatabase(db, rootMediaPicturesDir, fileName, 0);
						}
						// Progress counts top-level entries only, so a whole album folder advances
						// the spinner by one step.
						spinner.setProgress(ii);
					}
				}
				// What ever happens make sure to dismiss the spinner
				Settings.this.runOnUiThread(new Runnable() {
					public void run() {
						if (spinner.isShowing()) {
							spinner.dismiss();
						}
					}
				});
			}
		});
		scan.start();

	}

	/**
	 * Populate send feedback form to be emailed to support
	 */
	void doSendFeedback() {
		// Opens a plain-text ACTION_SEND with the recipient from a string resource, a fixed
		// subject and an empty body.
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		String feedbackEMail = getString(R.string.SettingsMain_sendFeedBackEMail);
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { feedbackEMail });
		i.putExtra(Intent.EXTRA_SUBJECT, "Feedback about Pecan for Android");
		i.putExtra(Intent.EXTRA_TEXT, "");
		i.setType("text/plain");
		startActivity(i);
	}

	/**
	 * Show screen to enter user details
	 */
	void doShowSetupUser() {
		Intent userSetup = new Intent(getApplicationContext(), UserSetup.class);
		startActivity(userSetup);
	}

	/**
	 * Display on screen tips about Pecan
	 */
	void doShowTipsScreen() {
		Intent showTips = new Intent(this, com.dravonex.HelpScreen.class);
		startActivity(showTips);
	}

	/**
	 * Will do just like call clean DB in Persist Manager
	 * Additional will truncate all sql tables and pictures dir, images dir, delete facebook etc
	 */
	void doWipeData() {
		// first empty the pictures dir
		String rootDir = ImageManager.getRootImageDir();
		File rootFile = new File(rootDir);
		String[] files = rootFile.list();
		final ProgressDialog spinner = new ProgressDialog(this);
		spinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		spinner.setTitle("Wipe Data");
		int maxCount = 0;
		if (files != null) {
			maxCount = files.length;
		}
		// Two extra steps cover the Facebook reset and the database reset; with 5 entries the
		// maximum is 7.
		spinner.setMax(maxCount + 2);
		spinner.setMessage("Working...");
		spinner.show();

		int ii = 0;
		if (files != null) {
			for (String fileName : files) {

				++ii;
				// Paths are joined with no separator here, so this relies on getRootImageDir
				// ending in one; the inner paths add "/".
				File f = new File(rootDir + fileName);
				if (f.isDirectory()) {
					// Only one level of nesting is emptied before the directory itself is deleted.
					String[] fileInDir = f.list();
					for (String fName : fileInDir) {
						File fAtDir = new File(rootDir + fileName + "/" + fName);
						fAtDir.delete();
					}
				}
				f.delete();
				spinner.setProgress(ii);
			}
		}

		// mark the app as not started while the data is wiped
		SharedPreferences settings = getSharedPreferences("Cometo", MODE_PRIVATE);
		settings.edit().putInt("Started", 0).commit();
		Context appContext = getApplicationContext();
		FacebookProcessor apFb = new FacebookProcessor();
		apFb.unShareAccount(appContext);
		spinner.setProgress(++ii);
		try {
			PersistManager persistManager = PersistManager.getInstance();
			persistManager.cleanDB();
		}
		catch (Exception E) {
			Log.e("Settings", E.getMessage());
			E.printStackTrace();
		} finally {
			// createDB sits in finally so the schema is recreated even when cleanDB throws.
			PersistManager.getInstance().createDB();
		}
		spinner.setProgress(++ii);
		spinner.dismiss();
		settings.edit().putInt("Started", 1).commit();
		// The process ends right after Started is restored to 1.
		System.exit(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case ACTION_UPLOAD_DELAY_DIALOG_ID:
				int pictureUploadTimeoutInt = getApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE)
						.getInt("pictureUploadTimeout", 1);

				NumberPickerDialog np = null;
				// The picker starts at the stored delay, default 1, and
				// mUploadDelayValueSetListener saves the chosen value.
				np = new NumberPickerDialog(this, mUploadDelayValueSetListener, pictureUploadTimeoutInt);
				np.setTitle(getString(R.string.preference_pictureUploadTimeoutDialogTitle));
				dialog = np;
				break;

		}

		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Reloads users when focus returns, for example after UserSetup closes, so the password
		// click handler sees a newly created user and the title shows its name.
		if (hasFocus == true){
			// Reloads the user when focus returns, for example after UserSetup closes.
			userPasswordPref = findPreference("pecanUserPassword");
			users = (Users) PersistManager.getInstance().findFirstPersistable(Users.class);
			if ((users != null) && (users.get_userName() != null)) {
				userPasswordPref.setTitle(String.format(getString(R.string.SettingsMain_userPassword), users.get_userName()));
			}
		}

	}


	/**
	 * FullVersionType 1 selects the full-version texts; every other value selects the free texts
	 * and stores pecanLogo as true. Only type 0 also checks the box and sets its default to true,
	 * so a type of 2 shows free texts and stores true but leaves the box as it was.
	 */
	public void setFullVersionSettings() {
		int contentType = Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE).getInt("FullVersionType", 0);

		String pecanIconPrefTitle;
		String pecanIconPrefSummary;
		String versionTypeTitle;
		String versionTypeSummary;
		Boolean ch = false;
		if (contentType == 0) {
			ch = true;
		}

		switch (contentType) {
			case 1:
				pecanIconPrefTitle = getString(R.string.SettingsMain_pecanLogo);
				pecanIconPrefSummary = getString(R.string.SettingsMain_pecanLogo_summaryFullVersion);
				versionTypeTitle = getString(R.string.SettingsMain_fullVersion);
				versionTypeSummary = getString(R.string.SettingsMain_fullVersion_summary);
				break;
			default:
				pecanIconPrefTitle = getString(R.string.SettingsMain_pecanLogoFree);
				pecanIconPrefSummary = getString(R.string.SettingsMain_pecanLogo_summaryFreeVersion);
				versionTypeTitle = getString(R.string.SettingsMain_freeVersion);
				versionTypeSummary = getString(R.string.SettingsMain_freeVersion_summary);

				Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo",
						Context.MODE_PRIVATE).edit().putBoolean("pecanLogo", true).commit();

				break;
		}

		CheckBoxPreference pecanIconPreference = (CheckBoxPreference) findPreference("pecanLogo");
		pecanIconPreference.setTitle(pecanIconPrefTitle);
		pecanIconPreference.setSummary(pecanIconPrefSummary);
		pecanIconPreference.setDefaultValue(ch);
		if (ch) {
			pecanIconPreference.setChecked(true);
		}

		Preference versionTypePref = (Preference) findPreference("versionType");
		versionTypePref.setTitle(versionTypeTitle);
		versionTypePref.setSummary(versionTypeSummary);

	}


	/**
	 * Handle setting up / turning off Notification icon in android status bar<br>
	 * 
	 * @param value
	 *            if set then consider setting on if not then consider off
	 */
	@SuppressWarnings("deprecation")
	public void setReturnToPecanNotificationOn(Boolean value) {
		try {
			NotificationManager mManager;
			mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification is always cancelled first, so turning it off needs only this step
			// and turning it on replaces any existing one.
			mManager.cancel(Define.NOTIFICATION_RETURN_TO_PECAN);
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		if (value) {
			try {
				NotificationManager mManager;
				mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(android.R.drawable.stat_sys_warning, "Background Synchronization",
						System.currentTimeMillis());
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				// Tapping the notification starts Cometo as a launcher MAIN intent in a new task.
				notificationIntent.setClass(getApplicationContext(), Cometo.class);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.setAction("android.intent.action.MAIN");

				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
				notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), getString(R.string.SettingsMain_returnToPecanLabel), contentIntent);
				mManager.notify(Define.NOTIFICATION_RETURN_TO_PECAN, notification);
			}
			catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Handle system sounds on off <br>
	 * Called from pre ferences just gets the value and passes to persistent SharedPreferences <br>
	 * 
	 * @param value
	 *            true - sound are on and false they are off
	 * 
	 * @see com.dravonex.utils.GenUtils
	 */
	public void systemSoundsOn(Boolean value) {
		// Passes the value to GenUtils, which stores the sound setting.
		GenUtils.setSound(value, getApplicationContext());
		return;
	}

	/**
	 * Stores the chosen delay as an int and rebuilds the title from the same header format string
	 * used in onCreate.
	 */
	NumberPickerDialog.OnValueSetListener mUploadDelayValueSetListener = new NumberPickerDialog.OnValueSetListener() {
		@Override
		public void onValueSet(int value) {
			getApplicationContext().getSharedPreferences("Cometo",
					Context.MODE_PRIVATE).edit().putInt("pictureUploadTimeout", value).commit();
			// set title with new value
			String pictureUploadTimeoutPrefString = getString(R.string.preference_pictureUploadTimeoutHeader);
			pictureUploadTimeoutPreference.setTitle(String.format(pictureUploadTimeoutPrefString, value));
		}
	};

	/**
	 * The full path dirName/fName is the lookup key: a new picture is persisted under albumID, and
	 * an existing one is moved by a direct UPDATE when its album differs. For example, a picture
	 * stored with album 0 that is found in the folder of album 4 gets ALBUM_ID set to 4.
	 */
	void tryAddFileToDatabase(SQLiteDatabase db, String dirName, String fName, long albumID) {
		PictureInfo retrievedRecord = null;
		Log.d("tryAddFileToDatabase", "Checking " + dirName + "/" + fName);
		// check if this picture exists in DB
		retrievedRecord = (PictureInfo) PersistManager.getInstance().findPersistable(PictureInfo.class, "PICT_PATH = ?",
					new String[] { dirName + "/" + fName }, null, null, null, null);
		if (retrievedRecord == null) {
			retrievedRecord = new PictureInfo(dirName + "/" + fName, albumID, 0);
			// add to Database
			PersistManager.getInstance().persist(retrievedRecord);

		}
		else {
			// if already persisted just move to album
			long iPictureAlbum = retrievedRecord.get_albumID();
			if (iPictureAlbum != albumID) {
				// The picture located at another folder - need to update
				Integer myIdInt = retrievedRecord.get_id();
				String sql = "UPDATE PICTURES SET ALBUM_ID = " + Long.toString(albumID) + " WHERE PICT_ID = "
						+ Long.toString(myIdInt) + "";
				db.execSQL(sql);
			}
		}
	}

/**
 * Callback for UseNetworkLocation; it ignores forceReload and always reloads the location service
 * after the new value has been saved.
 */
public void updateLocationManager (Boolean forceReload) {
	// reload location service
	PecanLocationManager.getInitializedInstance().reloadLocationService();
}

}
