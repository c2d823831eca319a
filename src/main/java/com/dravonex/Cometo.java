/*
 * Runs the main full-screen camera screen. It places a CameraView beside an inflated overlay that
 * holds control and option sliders, album and tag menus, a focus indicator and a thumbnail of the
 * last picture, then turns user input into camera commands. Key presses, shutter clicks and option
 * buttons become messages sent to the camera view's handler (_dispatchEventsHandler). Results come
 * back on _handler, and the methods marked @MessageDriven carry the same ids this class sends
 * there, such as 2101 and 1006. Startup goes onCreate, then startPecan, either directly or from
 * the first-run dialog. Nearly every other method depends on the views and handlers that
 * startPecan assigns. Shared state lives in the "Cometo" SharedPreferences, the PersistManager
 * database and the AlbumManager and TagManager singletons.
 */
package com.dravonex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonex.API.Displayable;
import com.dravonex.API.ImageProvider;
import com.dravonex.AdditionalActivities.AlbumSetup;
import com.dravonex.AdditionalActivities.AlbumsReview;
import com.dravonex.AdditionalActivities.MessageDrivenActivity;
import com.dravonex.AdditionalActivities.PictureTagSetup;
import com.dravonex.AdditionalActivities.ShortcutOptions;
import com.dravonex.AdditionalActivities.UserSetup;
import com.dravonex.AdditionalActivities.WhatTagActivity;
import com.dravonex.AdditionalActivities.WhereTagActivity;
import com.dravonex.AdditionalActivities.WhoTagActivity;
import com.dravonex.annotations.MessageDriven;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.dataEntities.WhatTag;
import com.dravonex.dataEntities.WhereTag;
import com.dravonex.dataEntities.WhoTag;
import com.dravonex.exceptions.HorizontalSliderException;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.helpers.AccelerometerManager;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.AlbumMenuOption;
import com.dravonex.helpers.AntiShaker;
import com.dravonex.helpers.AsyncConsistsVerifier;
import com.dravonex.helpers.ControlProperties;
import com.dravonex.helpers.DefaultsManager;
import com.dravonex.helpers.ImageManager;
import com.dravonex.helpers.LicenceCheckManager;
import com.dravonex.helpers.PecanLocationManager;
import com.dravonex.helpers.PictureTagManager;
import com.dravonex.helpers.TagManager;
import com.dravonex.helpers.UserSetupResolver;
import com.dravonex.management.UIParams;
import com.dravonex.persist.PersistManager;
import com.dravonex.services.DurableTimerService;
import com.dravonex.subviews.PreviewLayout;
import com.dravonex.subviews.PreviewView;
import com.dravonex.utils.GenUtils;
import com.dravonex.utils.ImageUtils;
import com.dravonex.widgets.AlbumOptionMenuAdapter;
import com.dravonex.widgets.AlbumsListMenuAdapter;
import com.dravonex.widgets.ButtonEx;
import com.dravonex.widgets.HorizontalSlider;
import com.dravonex.widgets.ImageViewEx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Besides being the activity, it acts as the ImageProvider for the picture viewer: getNextImage,
 * getPrevImage and the currentImage callbacks keep an index into the current album in step with
 * what the viewer shows.
 */
public class Cometo extends MessageDrivenActivity implements
		MenuItem.OnMenuItemClickListener, View.OnKeyListener, ImageProvider {

	/**
	 * Set true in onCreate and false in onDestroy; other classes read it through getIsRunning to
	 * learn whether the activity exists.
	 */
	static AtomicBoolean isRunning = new AtomicBoolean(false);
	/**
	 * Filled in onCreate with the name of the first account of type "com.google"; stays empty when
	 * the device has none.
	 */
	public static String GoogleAccountName = "";
	/**
	 * Static gate for camera keys: onHelp clears it so focus, zoom and shutter keys do nothing
	 * while the help image is up; a touch on the overlay or closing help with Back sets it again.
	 */
	public static boolean cameraEnabled = true;
	@SuppressWarnings("unused")
	private static final boolean ANTI_SHAKE_DEFAULT_SETTING = false;
	private static final String OPTION_SETTINGS = "settings";
	private static final String OPTION_HELP = "help";
	private static final String TAG = "Pecan.Cometo";
	/**
	 * Hidden view created in renderCameraView and handed to the camera view through
	 * setRgbDisplayView; it gets the same layout params as the preview so it can take the
	 * preview's place.
	 */
	private ImageView imageView=null;
	/**
	 * The camera view's own handler. Shots go as what 1, option changes as what 2 carrying a
	 * key/value map, and zoom out and in as what 4 and 5.
	 */
	Handler _dispatchEventsHandler = null;
	CameraView _cameraView;
	PecanLocationManager _locationManager;

	PreviewView _preView;
	/**
	 * Application context stored by startPecanFirstTime and startPecan and returned by
	 * getGlobalApplicationContext. It is null before startup and after onDestroy, so callers such
	 * as isFullVersion and ToastNoZoom need startup to have run.
	 */
	private static Context _context = null;
	AtomicBoolean _controlAreaInitiated = new AtomicBoolean(false);
	/**
	 * True from a D-pad focus request until a Timer clears it 4000 ms later; while it is set,
	 * further arrow keys start no new focus.
	 */
	AtomicBoolean _focusRequested = new AtomicBoolean(false);
	/**
	 * Created and acquired in every onStart and released in onStop, so the screen stays on only
	 * while the activity is visible.
	 */
	PowerManager.WakeLock _alwaysOnLock = null;
	/**
	 * Latch for the hardware shutter keys: onKeyUp sets it on a shot and OnCameraReset releases
	 * it, so only one shot per press cycle is taken.
	 */
	ShutterStatus shutterStatus = new ShutterStatus(this);

	/**
	 * Album numbers of the recent albums listed in the album menu; a new set is built each time
	 * OnManageAlbumsButtonCalled fills the menu with at least one album.
	 */
	Set albumIdsInMenu = null;
	HashMap<String, Displayable> _statusToTagReplacementMap = new HashMap<String, Displayable>();

	/**
	 * Camera parameter name to value, filled by ParseCameraProperties; onKeyDown checks the "zoom"
	 * key and showControlView checks control tags against it.
	 */
	HashMap<String, String> _cameraProperties = new HashMap<String, String>();
	/**
	 * Camera parameter name (without the "-values" suffix) to its list of supported options;
	 * resetOptions and OnPropertyButtonCalled use it to decide which options to offer.
	 */
	HashMap<String, String[]> _cameraSubProperties = new HashMap<String, String[]>();
	HashMap<String, String> _cameraPropNames = new HashMap<String, String>();

	PreviewLayout _imagePreviewLayout;
	/**
	 * Each listener keeps a reference to this activity and hands the clicked view to the matching
	 * On...Called or onButtonTag method.
	 */
	PropertyButtonClickListener _propClickListener = new PropertyButtonClickListener(
			this);
	OptionButtonClickListener _optionClickListener = new OptionButtonClickListener(
			this);
	ManageAlbumButtonListener _manageAlbumListener = new ManageAlbumButtonListener(
			this);

	TagButtonClickListener _tagClickListener = new TagButtonClickListener(this);
	ToggleButtonsClickListener _toggleClickListener = new ToggleButtonsClickListener(
			this);
	OnOptionButtonTouchListener _optionTouchListener = new OnOptionButtonTouchListener(
			this);
	SelectedStatusButtonListener _statusButtonListener = new SelectedStatusButtonListener(
			this);
	ManageTagButtonListener _manageTagsListener = new ManageTagButtonListener(
			this);

	/**
	 * Lets other classes post to this activity's handler; returns null until startPecan runs and
	 * again after onDestroy.
	 */
	public static Handler get_exposedHandler() {
		return _exposedHandler;
	}

	public static boolean getIsRunning() {
		return isRunning.get();
	}

	/**
	 * Assigned from _handler in startPecan and cleared in onDestroy.
	 */
	private static Handler _exposedHandler = null;
	LinearLayout _optionsArea;
	HorizontalSlider _optionsScrollView;
	HorizontalSlider _controlsScrollView;
	ImageView _buttonWrench;
	ImageView helpImageView = null;

	TextView viewPicturesLeft = null;
	/**
	 * Index of the album picture the viewer currently shows; starts at 0 and is moved only by
	 * getNextImage, getPrevImage and currentImageDeleted.
	 */
	int _currentImage = 0;

	MenuItem createTagMenu = null;
	MenuItem contactsMenu = null;
	MenuItem setupAccountMenu = null;
	ListView _menuOptionsListView = null;
	ListView _selectAlbumsListView = null;
	LinearLayout _currentStatusListView = null;
	ImageViewEx _imagePreviewButton = null;
	Button _buttonCurr = null;
	ImageView _buttonFullScreen = null;
	ButtonEx _buttonManageTags = null;
	ButtonEx _buttonTag = null;
	Chronometer _chronometer = null;
	ButtonEx _buttonFocus = null;
	ButtonEx _buttonManageAlbums = null;
	ImageView _buttonShutter = null;
	ImageView _buttonShutterDisabled = null;
	/**
	 * Read and cleared only by the overlay touch listener, which consumes a press when anti-shake
	 * is on and this is true.
	 */
	boolean _down = false;
	ImageViewEx _buttonAntiShake = null;
	/**
	 * 1 when anti-shake is enabled and 0 otherwise. It is loaded from the "antiShakeEnabled"
	 * preference and changed by the antishake option. Any value above 0 routes shots through
	 * startAntiShakerRunnable.
	 */
	Integer _antiShakeState = 0;
	Integer _fullVersionType = 0;
	View _topTranspView;
	/**
	 * Trigger name of the controls last shown by toggleControlView; cleanScreen resets it to the
	 * empty string.
	 */
	String _lastTrigger = "";
	/**
	 * Set to On by the preview button and back to Off when Back closes the viewer, so the Back key
	 * knows to close the viewer first.
	 */
	PreviewState _previewState = PreviewState.Off;
	/**
	 * Chooses what cleanScreen leaves on screen. Controls keeps the album button, thumbnail and
	 * pinned-tag button. Clear hides them for help and the chronometer.
	 */
	ClearScreenState _clearScreenState = ClearScreenState.Controls;
	TextView tagSummaryTextView = null;

	private SensorManager sensorManager = null;

	/**
	 * Shows the anti-shake button only while the shaker reports it active, wobbling it as a hint
	 * that the camera is waiting; startAntiShakerRunnable starts the shaker and its timer.
	 */
	final AntiShaker shaker = new AntiShaker(this, new AntiShaker.AntiShakerListener() {

		public void OnStateChanged(boolean active) {
			// Visibility 0 is VISIBLE and 4 is INVISIBLE, so the button keeps its layout space
			// when hidden.
			_buttonAntiShake.setVisibility(active ? 0 : 4);
			if (active) {
				AnimationSet animationSet = new AnimationSet(true);
				Animation firstRotation = new RotateAnimation(0.0F, 20.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				firstRotation.setDuration(1000L);
				firstRotation.setInterpolator(new AccelerateInterpolator());
				firstRotation.setRepeatCount(1);
				Animation secondRotation = new RotateAnimation(0.0F, -40.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				secondRotation.setDuration(1000L);
				secondRotation.setInterpolator(new AccelerateInterpolator());
				// A repeat count of -1 repeats forever and repeat mode 2 reverses each pass, so
				// the swing never stops until cleared.
				secondRotation.setRepeatCount(Animation.INFINITE);
				secondRotation.setRepeatMode(Animation.REVERSE);
				animationSet.addAnimation(firstRotation);
				animationSet.addAnimation(secondRotation);
				_buttonAntiShake.setAnimation(animationSet);
				animationSet.startNow();
			} else {
				// Clearing is needed because the infinite rotation would otherwise keep running
				// on a hidden button.
				_buttonAntiShake.clearAnimation();
			}
		}
	});

	AtomicBoolean _shutterClicked = new AtomicBoolean(false);
	Handler mShakerTimeoutHandler = new Handler();
	/**
	 * Posted 30000 ms after the shaker starts; it stops the shaker, clears the screen and releases
	 * the shutter, so a shaker that never settles is shut down after 30 seconds.
	 */
	Runnable mShakerTimeoutRunnable = new Runnable() {

		public void run() {
			Log.e("COMETO TIMER", "TICK");
			shaker.Stop();
			cleanScreen();
			shutterStatus.setShutterReleased();
		}
	};

	SharedPreferences preferences;
	/**
	 * Time of the last "zoom not supported" toast, used by ToastNoZoom to show it at most once
	 * every 3000 ms; it starts at 0, so the first toast always shows.
	 */
	private static long zoomAlertTime;
	
	/**
	 * Handles picks in the album menu. Create and Manage open their activities, Shortcuts opens
	 * ShortcutOptions, Select lists the older albums, Camera roll clears the current album, and
	 * an album becomes the current album, its name goes on the button and the menu is hidden (8
	 * is View.GONE).
	 */
	AdapterView.OnItemClickListener _menuOptionsItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (view != null) {
				AlbumMenuOption option = (AlbumMenuOption) parent.getAdapter().getItem(position);
				if (option.get_option() == AlbumMenuOption.ALBUM_MENU_OPTION.Create
						|| option.get_option() == AlbumMenuOption.ALBUM_MENU_OPTION.Manage) {
					manageAlbums(option);
				} else if (option.get_option() == AlbumMenuOption.ALBUM_MENU_OPTION.Shortcuts) {
					startActivity(new Intent(getApplicationContext(),
							ShortcutOptions.class));
				} else if (option.get_option() == AlbumMenuOption.ALBUM_MENU_OPTION.Select) {
					// Null results and lists of three or fewer leave the selection list hidden.
					List albums = PersistManager.getInstance().retrieveAll(AlbumInfo.class);
					if ((albums != null) && (albums.size() > 3)) {
						AlbumsListMenuAdapter adapter = new AlbumsListMenuAdapter(getApplicationContext());
						// The last three entries are left out of the selection list
						adapter.init(albums.subList(0, -3 + albums.size()));
						_selectAlbumsListView.setAdapter(adapter);
						// Alpha 100 of 255 gives a translucent black backdrop behind the list.
						_selectAlbumsListView.setBackgroundColor(Color.argb(100, 0, 0, 0));

						_selectAlbumsListView.setVisibility(View.VISIBLE);
					}
				} else if (option.get_option() == AlbumMenuOption.ALBUM_MENU_OPTION.CameraRoll) {
					// A null current album means photos go to the camera roll.
					AlbumManager.getInstance().set_currentAlbum(null);
					setAlbumName(option.getDescription());
				} else {
					PecanLocationManager.getInitializedInstance()
							.changeLocationMandatory();
					AlbumManager.getInstance().set_currentAlbum(option.getAlbum());
					_buttonManageAlbums.setText(option.getAlbum().get_name());
					_menuOptionsListView.setVisibility(View.GONE);

				}
			}
		}
	};

	/**
	 * Handles the longer album list: the tapped album becomes the current album, its name goes
	 * on the button and both menus close.
	 */
	AdapterView.OnItemClickListener _selectAlbumsListOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			AlbumInfo albumInfo = (AlbumInfo) parent.getAdapter().getItem(position);
			PecanLocationManager.getInitializedInstance()
					.changeLocationMandatory();
			AlbumManager.getInstance().set_currentAlbum(albumInfo);
			// invalidate forces the button to redraw with the new name.
			_buttonManageAlbums.setText(albumInfo.get_name());
			_buttonManageAlbums.invalidate();
			_menuOptionsListView.setVisibility(View.GONE);
			_selectAlbumsListView.setVisibility(View.GONE);
		}
	};

	/**
	 * Opens the picture viewer and records the state so the next Back press closes the viewer
	 * before anything else.
	 */
	View.OnClickListener _previewButtonListener = new View.OnClickListener() {
		public void onClick(View view) {
			_imagePreviewLayout.doOpen();
			_previewState = PreviewState.On;
		}
	};

	/**
	 * Dialog id passed to showDialog by startFacebookUserSetup and matched in onCreateDialog.
	 */
	final int FB_USER_SETUP_DIALOG = 1;
	
	@Override
	public void currentImageDeleted(int theOffset)
	{
		// Shifts the index by the viewer's offset, then clamps it into 0..count-1, but only when
		// the offset is non-zero. For example, index 0 with offset -1 gives -1 and is set to 0;
		// index 3 with 3 pictures stored is set to 2.
		_currentImage += theOffset;
		if (theOffset != 0){
			if (_currentImage < 0)
				_currentImage = 0;
			else
			{
				Long numOfImages = PersistManager.getInstance().getSize(PictureInfo.class);
				if (_currentImage >= numOfImages)
					_currentImage = numOfImages.intValue() - 1; 
			}
		}
	}
	
	@Override
	public void currentImageUpdated(String theImagePath)
	{
		// Does nothing while the thumbnail button is hidden. A non-null path becomes the last
		// image path and its thumbnail is reloaded; a null path hides the button through
		// loadPreviewImage(false).
		if (_imagePreviewButton.getVisibility() == View.VISIBLE)
		{
			if (theImagePath != null) {
				ImageManager.setLastImagePath(theImagePath);
				loadPreviewImage(true);
			} else {
				loadPreviewImage(false);
			}
		}
	}

	@Override
	public Displayable getNextImage() {
		// Pre-increments before asking the album, then steps back when no picture exists there, so
		// the index never passes the last picture. For example, at index 2 of a 3-picture album,
		// index 3 returns null and the index returns to 2.
		Displayable link2Image = AlbumManager.getInstance().getImageFromAlbum(++_currentImage);
		if (link2Image== null)
			_currentImage--;
		return link2Image;
	}

	@Override
	public Displayable getPrevImage() {
		// The first picture has nothing before it, so null is returned without touching the index;
		// any other null result also restores the index.
		if (_currentImage == 0)
			return null;
		Displayable link2Image = AlbumManager.getInstance().getImageFromAlbum(--_currentImage);
		if (link2Image== null)
			_currentImage++;
		return link2Image;
	}

	final void setFocusStatus(final int focusStatus) {
		Log.i("Ronen", "In strange setFocusStatus: start");
		// drawFocusStatus changes views, so it runs directly only on the main looper thread; calls
		// from camera or timer threads are posted with runOnUiThread.
		if (Thread.currentThread().equals(getMainLooper().getThread())) {
			drawFocusStatus(focusStatus);
			Log.i("Ronen", "In strange setFocusStatus: Inside wierd if");
		} else
			runOnUiThread(new Runnable() {
				public void run() {
					drawFocusStatus(focusStatus);
				}
			});
	}

	private void postAsyncCameraFocusMessage() {

		// The focus request (what 6) is sent from a new thread, so the key handler that asks for
		// focus returns at once.
		new Thread(new Runnable() {

			public void run() {
				_dispatchEventsHandler.sendEmptyMessage(6);
			}
		}).start();

	}

	final void postAsyncCameraReleaseFocusMessage() {

		new Thread(new Runnable() {

			public void run() {
				// Called from the 4000 ms focus Timer, on yet another thread: a new focus may
				// start, and 2101 hides the focus indicator.
				_focusRequested.set(false);
				_handler.sendEmptyMessage(Define.FOCUS_STATUS_NONE);
			}
		}).start();

	}

	final void postAsyncShotMessage() 
	{
		// With anti-shake on, the shot is deferred to the shaker; otherwise what 1 goes straight
		// to the camera handler.
		if (_antiShakeState > 0)
			startAntiShakerRunnable();
		else
			_dispatchEventsHandler.sendEmptyMessage(1);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unused")
		LicenceCheckManager licMgr= new LicenceCheckManager();

        // StrictMode exists from API 9. When bit 2 of the application flags is set, the policy
        // permits network and disk access with penaltyDeath; otherwise everything is permitted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            
            if ((getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitNetwork()
                    .permitDiskReads()
                    .permitDiskWrites()
                    .penaltyDeath()
                    .build());

                } else {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitAll()
                    .build());

                }
        }

		// Only the first Google account is kept; with none, GoogleAccountName stays as it is.
		Account[] accounts = AccountManager.get(this).getAccountsByType(
				"com.google");
		if (accounts != null && accounts.length > 0)
			Cometo.GoogleAccountName = accounts[0].name;
		isRunning.set(true);
		// The title bar must be removed before any content view is set, which happens later in
		// startPecan.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SharedPreferences preferences = getSharedPreferences("Cometo", MODE_PRIVATE);
		// "Started" is 0 until the help image is first closed, so until then each launch shows the
		// welcome dialog, and its OK button is what calls startPecan.
		int hasAlreadyStarted = preferences.getInt("Started", 0);
		if (hasAlreadyStarted == 0) {
			startPecanFirstTime();
		}
		else {
			startPecan();
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	private void startPecanFirstTime() {
		// _context is set before the dialog so getGlobalApplicationContext works while the user
		// has not yet pressed OK.
		_context = getApplicationContext();
		AlertDialog alert = new AlertDialog.Builder(Cometo.this).create();

		alert.setTitle(getString(R.string.disclaimerTitle));
		alert.setMessage(getString(R.string.welcomeMessage));
		// Non-cancelable, so the only way on is the OK button, which calls startPecan and shows
		// help.
		alert.setCancelable(false);
		alert.setIcon(R.drawable.alert);

		alert.setButton(DialogInterface.BUTTON_NEUTRAL,
				getString(R.string.okButton),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startPecan();
						onHelp(null);
						return;
					}
				});

		alert.show();
		return;
	}

	@SuppressWarnings("unused")
	private void showDisclaimer() {
		AlertDialog alert = new AlertDialog.Builder(Cometo.this).create();
		alert.setTitle(getString(2131296341));
		alert.setMessage(getString(2131296342));
		alert.setIcon(R.drawable.alert);
		alert.setCancelable(false);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(2131296343),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getSharedPreferences("Cometo", MODE_PRIVATE).edit().putInt("Started", 1).commit();
						startPecan();
						onHelp(null);
					}
				});
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(2131296344),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alert.show();
	}

	private boolean isFullVersion() {
		// Full version means the "pecanLogo" preference is stored as false; the default of true
		// makes a fresh install count as not full. The preferences come through _context, so this
		// needs startup to have set it.
		return !getGlobalApplicationContext().getSharedPreferences("Cometo",
				MODE_WORLD_READABLE).getBoolean("pecanLogo", true);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Acquired here and released in onStop, so each visible period holds exactly one lock.
		setAlwaysOn(true);
		
		// onStop stops the location listeners; they listen again when the screen comes back.
		PecanLocationManager lm = PecanLocationManager.getInitializedInstance();
		if (lm != null)
			lm.reloadLocationService();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		setAlwaysOn(false);
		
		// The location manager may not exist yet, for example when onStop follows a first-run
		// dialog that was never confirmed, hence the null check.
		PecanLocationManager lm = PecanLocationManager.getInitializedInstance();
		if (lm != null)
			lm.stopListen();
	}
	

	private void setAlwaysOn(boolean alwaysOn) {
		if (alwaysOn) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			_alwaysOnLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"Pecan.Cometo");
			_alwaysOnLock.acquire();
		} else {
			_alwaysOnLock.release();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog returnDialog = null; // return the alert to be displayed

		// Only FB_USER_SETUP_DIALOG builds a dialog, taken from UserSetupResolver; any other id
		// returns null.
		switch (id) {
		case FB_USER_SETUP_DIALOG:
			returnDialog = UserSetupResolver.getInstance()
					.getUserSetupDialog(this);
		}

		return returnDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	final void startPecan() {
		// Publish the handler first, so other classes can message this activity during the rest of
		// startup.
		_exposedHandler = _handler;
		// Control properties must be loaded before initControlView and before any showControlView
		// fills the sliders.
		UIParams.getInstance().loadControlProperties(this);
		// _context must be set before renderCameraView, which builds its hidden ImageView from
		// getGlobalApplicationContext.
		_context = getApplicationContext();
		_cameraView = new CameraView(this);
		// renderCameraView calls setContentView, so the overlay added next with addContentView is
		// drawn above the camera preview.
		renderCameraView();
		LayoutInflater factory = getLayoutInflater();
		_topTranspView = factory.inflate(R.layout.overlay, null);
		addContentView(_topTranspView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		_topTranspView.setFocusable(true);
		// Every later shot, option and zoom message goes to this handler, so it must be taken from
		// the camera view before any controls are used.
		_dispatchEventsHandler = _cameraView.get_handler();
		// findViewById finds these sliders only because the overlay layout was just added to the
		// window.
		_optionsScrollView = (HorizontalSlider) findViewById(R.id.optionsScrollView);
		_controlsScrollView = (HorizontalSlider) findViewById(R.id.controlsScrollView);
		initControlView();
		initLocationManager();
		_imagePreviewLayout = (PreviewLayout) factory.inflate(
				R.layout.picture_viewer, null);
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The picture viewer is added last, so it sits above both the preview and the overlay.
		addContentView(_imagePreviewLayout, params);
		Handler imageHandler = _imagePreviewLayout.get_handler();
		// The camera view gets the viewer's handler so it can notify the viewer directly about new
		// pictures.
		_cameraView.set_imageHandler(imageHandler);
		_imagePreviewButton = (ImageViewEx) findViewById(R.id.imagePreviewButton);
		// Starts with the thumbnail button hidden; it appears once a picture path is known.
		loadPreviewImage(false);
		_imagePreviewButton.setOnClickListener(_previewButtonListener);
		_cameraView.set_mainActivityHandler(_handler);
		_currentStatusListView = (LinearLayout) findViewById(R.id.currentStatus);
		_chronometer = (Chronometer) findViewById(R.id.ChronometerView);
		_buttonFocus = (ButtonEx) findViewById(R.id.buttonFocus);
		_buttonManageAlbums = (ButtonEx) findViewById(R.id.buttonManageAlbums);
		_buttonManageAlbums.setOnClickListener(_manageAlbumListener);
		_buttonManageTags = (ButtonEx) findViewById(R.id.buttonManageTags);
		_buttonManageTags.setOnClickListener(_manageTagsListener);
		_menuOptionsListView = (ListView) findViewById(R.id.menuOptionsListView);
		_menuOptionsListView
				.setOnItemClickListener(_menuOptionsItemClickListener);
		_selectAlbumsListView = (ListView) findViewById(R.id.selectAlbumsListView);
		_selectAlbumsListView
				.setOnItemClickListener(_selectAlbumsListOnItemClickListener);
		// The database must be opened before the default album lookup below and before any album
		// menu query.
		PersistManager.getInstance().initPersistManager(
				getApplicationContext(), "Pecan.db");
		tagSummaryTextView = (TextView) findViewById(R.id.tagSummaryTextView);
		helpImageView = (ImageView) findViewById(R.id.helpImage);
		viewPicturesLeft = (TextView) findViewById(R.id.viewPicturesLeft);
		SharedPreferences sp = getSharedPreferences("Cometo",
				MODE_PRIVATE);
		// The stored default album id is pasted into an "ALBUM_ID=" selection; when no album
		// matches, the button keeps its layout text and the current album is unchanged.
		String currentAlbumId = sp.getString("defaultAlbum", null);
		if (currentAlbumId != null) {
			AlbumInfo info = (AlbumInfo) PersistManager.getInstance()
					.findPersistable(AlbumInfo.class,
							"ALBUM_ID=" + currentAlbumId, null, null, null,
							null, null);

			if (info != null) {
				_buttonManageAlbums.setText(info.get_name());
				AlbumManager.getInstance().set_currentAlbum(info);
			}
		}
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("Cometo", MODE_PRIVATE);
		boolean systemSoundsOn = preferences
				.getBoolean("systemSoundsOn", true);
		GenUtils.setSound(systemSoundsOn, getApplicationContext());
		// Restores the anti-shake setting, so a shot after a restart uses the same path as before.
		_antiShakeState = preferences.getBoolean("antiShakeEnabled", false) ? 1 : 0;
		long showSignUpScreenTime = preferences.getLong("SignUpScreenLastShown", System.currentTimeMillis());
		int signUpAlertsDisplayed = preferences.getInt("SignUpAlertsDisplayed", 0);
		boolean askConfirmDeletePhoto = preferences.getBoolean("confirmDeletePhoto", true);
		boolean confirmExitPecan = preferences.getBoolean("confirmExitPecan", true);
		// Services are started on every startup; runSyncService starts the timer service only when
		// it is not already running.
		runSyncService();
		// When "Started" is already 1, the consistency check runs now; otherwise the help image
		// gets a click listener, and the check runs later when help is first closed, by a tap or
		// by Back.
		if (sp.getInt("Started", 0) == 1) {
			sp.edit().putInt("Started", 1).commit(); // Started
			runConsistVerifier();
		} else {
			helpImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences sp = getSharedPreferences("Cometo",
							MODE_PRIVATE);
					sp.edit().putInt("Started", 1).commit();
					runConsistVerifier();
					cameraEnabled = true;
					helpImageView.setVisibility(View.GONE);
					helpImageView.setImageResource(0);
					helpImageView.setOnClickListener(null);
				}
			});
		}
	}

	private void runSyncService() {
		try 
		{
			Intent schedIntent = new Intent();
			// Both services are started by action name, within this package; any failure is
			// logged and startup carries on.
			schedIntent.setAction("com.dravonex.services.PecanSynchronizationService");
			schedIntent.setPackage(getPackageName());
			startService(schedIntent);
			if (!DurableTimerService.isRunning()) {
				Intent timerIntent = new Intent();
				timerIntent.setAction("com.dravonex.services.DurableTimerService");
				timerIntent.setPackage(getPackageName());
				startService(timerIntent);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Rerun Defaults
	 */
	@SuppressWarnings("unused")
	private void runDefaults() {
		// Uses the shared DefaultsManager to create the default data and, when it reports a
		// default album, makes that album current.
		DefaultsManager defaultManager = DefaultsManager.getDefaultManager();
		defaultManager.set_ctx(this);
		defaultManager.createDefaults();

		AlbumInfo info = defaultManager.get_defaultAlbumInfo();
		
		if (info != null) {
			AlbumManager.getInstance()
					.set_currentAlbum(info);
		}
	}

	/**
	 * Run the consists verifier
	 */
	final void runConsistVerifier() {
		// run() is called directly rather than on a new thread; the activity handler is given to
		// the verifier beforehand so it can report back.
		AsyncConsistsVerifier consitsVerifier = new AsyncConsistsVerifier();
		consitsVerifier.set_cometoMsgHandler(_handler);
		consitsVerifier.run();
	}

	/**
	 * Static function that converts {@link Displayable} to
	 * {@link ControlProperties}
	 * 
	 * @param toCovert
	 *            {@link Displayable} instance
	 * @return {@link ControlProperties} instance
	 */
	public static ControlProperties DisplayableToControlProperty(
			Displayable toCovert) {
		// The description and info of the Displayable go into a new ControlProperties with a null
		// third argument; any exception, such as a null input, is logged and null is returned.
		ControlProperties returnValue = null;

		try {
			returnValue = new ControlProperties(toCovert.getDescription(),
					toCovert.getInfo(), null);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return returnValue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static handler and context tells other classes that no activity is running,
		// so they must check for null before use.
		_exposedHandler = null;
		_context = null;
		PersistManager.getInstance().exitPersistManager();
		isRunning.set(false);
	}

	private void initLocationManager() {
		PecanLocationManager.getInstanceAndInit(this).initLocationService();
	}

	private void renderCameraView() {
		// A horizontal row that becomes the whole content view: an optional black spacer on the
		// left, then the hidden RGB view and the camera preview.
		final LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		setContentView(layout);
		
		Log.w(TAG, "***Start Rendering Camera*** ");
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layParams.weight = 0.0f;

		int extra = 0;
		// With no camera size, layParams stay WRAP_CONTENT and extra stays 0, so no spacer is
		// added.
		Camera.Size csize = _cameraView.getCameraSize();
		if (csize != null) {
			Log.d(TAG, String.format("***Camera*** h=<%d> , w = <%d> ", csize.height, csize.width));
			
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int h = display.getHeight();
			int w = display.getWidth();
			
			// Some displays report 0 height, so the size is then taken from the resource
			// DisplayMetrics.
			if (h <= 0){
				h = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
				w = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
				Log.d(TAG, String.format("***DisplayMetrics*** h=<%d> , w = <%d> ", h, w));				
			} else {
				Log.d(TAG, String.format("***Display*** h=<%d> , w = <%d> ", h, w));
			}
			Log.d(TAG, String.format("***PreviewSize*** h=<%d> , w = <%d> ", csize.height, csize.height));
			// The preview is scaled so its height fills the display and its width keeps the aspect
			// ratio. For example, a 640x480 preview on a 480-high display gives ratio 1.0 and
			// width 640; on a 600-high display, ratio 1.25 and width 800.
			float ratio = ((float)h) / csize.height;
			csize.width =  Float.valueOf(csize.width * ratio).intValue();
			csize.height = h;
			
			Log.d(TAG, String.format("***AdjustedPreviewSize*** h=<%d> , w = <%d> ", csize.height, csize.width));
			layParams.width = csize.width;
			layParams.height = csize.height;
			
			Log.d(TAG, String.format("***Setting up the following size*** h=<%d> , w = <%d> ", csize.height, csize.width));
			// Width kept free for the control strip: 55 dp, which is 82 px at density 1.5. The
			// spacer gets whatever remains, for example 800 - 640 - 82 = 78 px.
			int controlWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
			extra = w - csize.width - controlWidth;
		}
		
		// The spacer is added before the preview, so leftover width shows as a black band on the
		// left rather than after the controls.
		if (extra > 0) {
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.width = extra;
			lp.height = layParams.height;
			lp.setMargins(0, 0, 0, 0);
			TextView textView = new TextView(getApplicationContext());
			textView.setId(6513);
			textView.setBackgroundResource(R.drawable.bottom_black_space);
			layout.addView(textView, lp);
		}
		// The RGB view has the same layout params as the preview and starts hidden; the camera
		// view gets it through setRgbDisplayView.
		imageView=new ImageView(getGlobalApplicationContext());
		imageView.setMinimumHeight(_cameraView.getHeight());
		imageView.setMinimumWidth(_cameraView.getWidth());
		imageView.setMaxHeight(_cameraView.getHeight());
		imageView.setMaxWidth(_cameraView.getWidth());
		imageView.setVisibility(View.GONE);
		layout.addView(imageView,layParams);
		layout.addView(_cameraView, layParams);
		_cameraView.setRgbDisplayView(imageView);
		Log.w(TAG, "***End Rendering Camera*** ");
	}

	public void OnManageAlbumsButtonCalled(View view) {

		// Tag, option and control sliders are hidden first, so only the album menu shows.
		if (tagSummaryTextView.isShown()) {
			tagSummaryTextView.setVisibility(View.GONE);
		}

		if (_optionsScrollView.isShown()) {
			_optionsScrollView.setVisibility(View.GONE);
		}

		if (_controlsScrollView.isShown()) {
			_controlsScrollView.setVisibility(View.GONE);
		}
		// The button toggles the menu: a second press closes it through resetManageAlbumsButton.
		if (_menuOptionsListView.getVisibility() == View.VISIBLE)
			resetManageAlbumsButton();
		else {
			// Asks for four albums, newest ALBUM_ID first, but lists only three; the fourth only
			// shows that more exist. For example, with 5 albums, 3 are listed and a Select entry
			// is added; with exactly 3, no Select entry appears.
			List<AlbumInfo> list = (List<AlbumInfo>) PersistManager
					.getInstance().retrieveAllWithQuery(AlbumInfo.class, null,
							null, null, null, "ALBUM_ID DESC", "4");
			List<AlbumMenuOption> menuList = new ArrayList<AlbumMenuOption>();
			// Menu order is fixed: CameraRoll, recent albums, optional Select, Create, Manage and
			// Shortcuts.
			AlbumMenuOption option = new AlbumMenuOption(
					AlbumMenuOption.ALBUM_MENU_OPTION.CameraRoll,
					Integer.valueOf(R.drawable.camera_roll_48x48));
			menuList.add(option);

			if (list != null && list.size() > 0) {
				int len = list.size();
				if (len > 3)
					len = 3;
				albumIdsInMenu = new HashSet<String>();
				for (int i = 0; i < len; i++) {
					AlbumInfo info = list.get(i);
					option = new AlbumMenuOption(
							AlbumMenuOption.ALBUM_MENU_OPTION.Album, null, info);
					menuList.add(option);
					albumIdsInMenu.add(info.get_albumNumber());
				}
			}

			if (list != null && list.size() > 3) {
				option = new AlbumMenuOption(
						AlbumMenuOption.ALBUM_MENU_OPTION.Select, null);
				menuList.add(option);
			}
			option = new AlbumMenuOption(
					AlbumMenuOption.ALBUM_MENU_OPTION.Create,
					Integer.valueOf(R.drawable.createalbum_36x36));
			menuList.add(option);

			option = new AlbumMenuOption(
					AlbumMenuOption.ALBUM_MENU_OPTION.Manage,
					Integer.valueOf(R.drawable.manage_albums));
			menuList.add(option);

			option = new AlbumMenuOption(
					AlbumMenuOption.ALBUM_MENU_OPTION.Shortcuts,
					Integer.valueOf(R.drawable.shortcuts_symbol_36x36));
			menuList.add(option);

			AlbumOptionMenuAdapter adapter = new AlbumOptionMenuAdapter(
					getApplicationContext());

			adapter.init(menuList);
			_menuOptionsListView.setAdapter(adapter);
			// Alpha 100 of 255 gives the list a translucent black background over the preview.
			_menuOptionsListView.setBackgroundColor(Color.argb(100, 0, 0, 0));
			viewPicturesLeft.setVisibility(View.GONE);
			// The button shows a prompt while the menu is open; resetManageAlbumsButton restores
			// the album name.
			_buttonManageAlbums.setText("Select Album:");
			_buttonManageAlbums.invalidate();
			_menuOptionsListView.setVisibility(View.VISIBLE);

			// getWidth reflects the last layout pass; when the list is wider, the button is
			// stretched to the list width plus 20 px so both line up.
			if (_menuOptionsListView.getWidth() > _buttonManageAlbums
					.getWidth()) {

				_buttonManageAlbums
						.setWidth(_menuOptionsListView.getWidth() + 20);
				_buttonManageAlbums.invalidate();
			}
		}
	}

	public void OnManageTagsButtonCalled(View view) {
		// Shows the WRENCH controls first, then fills the options slider with tag buttons.
		this.toggleControlView("WRENCH");
		showTags(view);
	}

	final void manageAlbums(AlbumMenuOption option) {
		Intent albumIntent = null;
		// Only Create and Manage open an activity, and only then is the menu closed; any other
		// option does nothing here.
		if (option.get_option() == AlbumMenuOption.ALBUM_MENU_OPTION.Create) {
			// An album id of 0 makes AlbumSetup create a new album rather than rename one.
			AlbumSetup.albumId = 0;
			albumIntent = new Intent(this, AlbumSetup.class);
		} else if (option.get_option() == AlbumMenuOption.ALBUM_MENU_OPTION.Manage) {
			albumIntent = new Intent(this, AlbumsReview.class);
		}
		if (albumIntent != null) {
			startActivity(albumIntent);
			resetManageAlbumsButton();
		}
	}

	private String resetManageAlbumsButton() {
		// The label falls back to the switchContext string when there is no current album.
		String returnValue = getString(R.string.switchContext);

		if (AlbumManager.getInstance() != null) {
			if (AlbumManager.getInstance().get_currentAlbum() != null) {
				returnValue = AlbumManager.getInstance().get_currentAlbum()
						.get_name();
			}
		}

		_buttonManageAlbums.setText(returnValue);
		_buttonManageAlbums.invalidate();
		// When the menu is on screen it fades from 0.3 alpha to 0 over 150 ms and is then hidden.
		if (_menuOptionsListView.isShown()) {
			final AlphaAnimation alpha = new AlphaAnimation(0.3f, 0.0f);
			final int doneTime = 150;
			alpha.setDuration(doneTime);
			_menuOptionsListView.setAnimation(alpha);
			alpha.startNow();
			_menuOptionsListView.setVisibility(View.GONE);
		}

		return returnValue;
	}

	/**
	 * Display available options for the property list
	 * 
	 * @param props
	 *            {@link List<ControlProperties>} list of option properties
	 * @param resourceId
	 *            default image resource
	 * @param propName
	 *            Name of the property
	 */
	private void resetOptions(List<ControlProperties> props, int resourceId,
			String propName) {

		// The slider is emptied first, so each call shows only the options of one property.
		_optionsScrollView.removeChildViews();
		String resourceName = getResources().getResourceName(resourceId);

		if (props != null) {
			String propValue = null;
			for (ControlProperties prop : props) {
				boolean show = true;
				// Mandatory options, and every option of "exposure", skip the camera check. Any
				// other option is shown only if its tag matches, ignoring case, one of the
				// camera's "-values" options for propName. For example, with "effect" mapped to
				// {"none","mono"}, an option tagged "Mono" is shown and one tagged "sepia" is not.
				if (!prop.is_isMandatory() && propName.compareToIgnoreCase("exposure") != 0) {
					UIParams.getInstance();
					propValue = prop.get_tag();
					if (propValue == null)
						continue;

					// show only options that the camera supports
					String[] subopts = _cameraSubProperties.get(propName);
					// Shown stays false when the camera reports no option list for this property.
					show = false;
					if (subopts != null) {
						for (String sub : subopts) {
							if (sub.compareToIgnoreCase(propValue) == 0) {
								show = true;
								break;

							}
						}
					}
				}
				
				if (show) {
					// Short image names get the package drawable prefix, so "flash_on" becomes
					// "com.dravonex:drawable/flash_on"; options without an image use the clicked
					// property button's icon.
					String noIconName = "com.dravonex:drawable/";
					String imageRes = prop.get_imageRes();
	
					if ((imageRes != null) && (imageRes.length() > 0)) {
						if (!imageRes.contains(noIconName))
							prop.set_imageRes(noIconName + imageRes);
					} else {
						prop.set_imageRes(resourceName);
					}

					try {
						_optionsScrollView.addControl(prop,
								_optionClickListener,
								R.layout.options_button_big);
					} catch (HorizontalSliderException e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}

			// The slider is shown only when a list was given; with null props it stays empty and
			// hidden.
			_optionsScrollView.setFadingEdgeLength(200);
			_optionsScrollView.setVisibility(View.VISIBLE);
			_optionsScrollView.bringToFront();
		}
	}

	final void OnOptionButtonCalled(final View buttonView) {

		// The button tag is the option value. "On" and "Off" become "1" and "0" for the message
		// and the anti-shake setting.
		String value = (String) buttonView.getTag();

		value = onOff2TrueFalse(value);

		// _buttonCurr is the property button last pressed, set in OnPropertyButtonCalled, so its
		// tag decides how the option is handled. It must be set before any option button is
		// pressed.
		if (((String) _buttonCurr.getTag()).equalsIgnoreCase("settings")) {
			onSettings((String) buttonView.getTag());
		} else if (((String) _buttonCurr.getTag()).equalsIgnoreCase("help")) {
			onHelp((String) buttonView.getTag());
		} else {
			// For focus, only the "afon" option stores useAutoFocus as true. Execution carries on,
			// so the choice is also sent to the camera below.
			if (((String) _buttonCurr.getTag()).equalsIgnoreCase("focus")) {
				boolean value0 = ((String) buttonView.getTag())
						.equalsIgnoreCase("afon");
				SharedPreferences sp = this.getApplicationContext()
						.getSharedPreferences("Cometo", MODE_PRIVATE);
				sp.edit().putBoolean("useAutoFocus", value0).commit();
			}

			// Anti-shake is local only: the value must be "On", "Off" or a number for parseInt, it
			// is saved as a preference, the icon is swapped, and no camera message is sent.
			if (((String) _buttonCurr.getTag()).equalsIgnoreCase("antishake")) {
				_antiShakeState = Integer.parseInt(value);
				this.getApplicationContext()
						.getSharedPreferences("Cometo", MODE_PRIVATE).edit()
						.putBoolean("antiShakeEnabled", _antiShakeState == 1)
						.commit();

				if (_antiShakeState == 1)
					runOnUiThread(new Runnable() {

						public void run() {
							_buttonAntiShake
									.setImageResource(R.drawable.antishake);
							_buttonAntiShake.invalidate();

						}
					});
				else
					runOnUiThread(new Runnable() {

						public void run() {
							_buttonAntiShake
									.setImageResource(R.drawable.antishake_off);
							_buttonAntiShake.invalidate();
						}
					});

				_optionsScrollView.invalidate();
				return;
			}

			// Every other property goes to the camera as what 2 with a map holding "key", the
			// property tag, and "value", the chosen option.
			Message m = new Message();
			m.what = 2;
			HashMap<String, String> obj = new HashMap<String, String>();
			obj.put("value", value);
			obj.put("key", (String) _buttonCurr.getTag());
			m.obj = obj;
			_dispatchEventsHandler.sendMessage(m);
			// Choosing a timer option also starts the on-screen chronometer.
			if (obj.get("key").contentEquals("timer"))
				showChronometer();

			runOnUiThread(new Runnable() {

				public void run() {
					buttonView.setPressed(true);
					buttonView.invalidate();
				}
			});

			_optionsScrollView.invalidate();
		}
	}

		/**
		 * Handles On/Off values that's coming from the option buttons
		 * 
		 * @param value
		 *            String equivalent of boolean value ON/OFF
		 * @return "1" if the value equals to "ON", "0" if it equals to "OFF"
		 *         and the value itself otherwise
		 */
	private String onOff2TrueFalse(String value) {
		// Matching ignores case, so "ON" gives "1" while a value such as "auto" passes through
		// unchanged.
		if (value.equalsIgnoreCase("On")) {
			return "1";
		} else if (value.equalsIgnoreCase("Off")) {
			return "0";
		}

		return value;
	}

	final void onHelp(String selectedOption) {
		// Camera keys are disabled and the screen is cleared to show the help image; Back on the
		// help image undoes both.
		cameraEnabled = false;
		_clearScreenState = ClearScreenState.Clear;
		cleanScreen();
		helpImageView.setImageResource(R.drawable.help3);
		helpImageView.setVisibility(View.VISIBLE);
	}

	private void onSettings(String selectedOption) {

	}

	final void drawFocusStatus(int focusStatus) {
		// The same codes are the message ids of the setFocusStatus* handlers, which pass
		// message.what here. 2101 hides the indicator; 2106 fades in the base image over 150 ms;
		// 2102, 2103, 2104 and 2105 show the ready, requested, ok and failed images that the logs
		// name.
		switch (focusStatus) {
		case Define.FOCUS_STATUS_NONE:
			_buttonFocus.setVisibility(View.GONE);
			break;
		case Define.FOCUS_STATUS_PHOTO_TAKEN: {
			_buttonFocus.setImage(R.drawable.focus_base);
			_buttonFocus.setVisibility(View.VISIBLE);

			final AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			final int doneTime = 150;
			alpha.setDuration(doneTime);
			_buttonFocus.setAnimation(alpha);
			alpha.startNow();
			_topTranspView.invalidate();
		}
			break;
		case Define.FOCUS_STATUS_STARTING: {
			_buttonFocus.setImage(R.drawable.focus_ready);
			_buttonFocus.setVisibility(View.VISIBLE);
			_topTranspView.invalidate();
			Log.d(TAG, "FOCUS_STATUS_STARTING");
			break;
		}

		case Define.FOCUS_STATUS_STARTED: {
			_buttonFocus.setImage(R.drawable.focus_req);
			_buttonFocus.setVisibility(View.VISIBLE);
			_topTranspView.invalidate();

			Log.d(TAG, "FOCUS_STATUS_STARTED");
			break;
		}

		case Define.FOCUS_STATUS_OK: {
			_buttonFocus.setImage(R.drawable.focus_ok);
			_buttonFocus.setVisibility(View.VISIBLE);
			_topTranspView.invalidate();

			Log.d(TAG, "FOCUS_STATUS_OK");
			break;
		}

		case Define.FOCUS_STATUS_FAILED: {
			_buttonFocus.setImage(R.drawable.focus_failed);
			_buttonFocus.setVisibility(View.VISIBLE);
			_topTranspView.invalidate();
		}
			Log.d(TAG, "FOCUS_STATUS_FAILED");
			break;

		default:
			Log.e(TAG, "Wrong Focus Option Has Been Specified");
		}
	}

	final void OnPropertyButtonCalled(View buttonView) {
		if (_buttonCurr != null)
			_buttonCurr.setBackgroundColor(Color.TRANSPARENT);
		// Remembered so OnOptionButtonCalled knows which property an option belongs to, and so its
		// highlight can be cleared on the next press.
		_buttonCurr = (Button) (buttonView);

		// The tag chooses the action: TAG shows tags, settings opens Settings, help shows help,
		// "Buy" does nothing, and any other tag opens that property's options.
		String propName = (String) _buttonCurr.getTag();

		// Check status buttons
		if (propName.equalsIgnoreCase("TAG"))
			showTags(buttonView);
		else if (propName.equalsIgnoreCase(OPTION_SETTINGS))
			startActivity(new Intent(getApplicationContext(), Settings.class));
		else if (propName.equalsIgnoreCase(OPTION_HELP))
			onHelp(null);		
		else if (!propName.equalsIgnoreCase("Buy")) {
			// Options come from UIParams first. Failing that, the camera's supported values become
			// plain entries with the same name and tag. Exposure uses the camera's exposure list,
			// or one "unsupported" entry. Anything else gets an empty list.
			List<ControlProperties> values = UIParams.getInstance()
					.get_mappedOptions(propName);

			if (values == null) {
				values = new ArrayList<ControlProperties>();
				String[] subopts = this._cameraSubProperties.get(propName);
				if (subopts != null) {
					for (String sub : subopts) {
						ControlProperties cp = new ControlProperties(sub, sub, null);
						values.add(cp);
					}
				} else {

					// get the list of exposure values
					if (propName.compareToIgnoreCase("exposure") == 0) {
						List<Integer> exposures = this._cameraView.GetExposureOptions();
						if (exposures != null)
							for (Integer exp : exposures) {
								try {
									String sexp;
									sexp = String.valueOf(exp);
									ControlProperties cp = new ControlProperties(
											sexp, sexp, null);
									values.add(cp);
								} catch (Exception e) {
									Log.e(TAG, e.getMessage());
								}
							}
						else {
							String sexp = getString(R.string.ExposureUnsupported);
							ControlProperties cp = new ControlProperties(
									sexp, sexp, null);
							values.add(cp);
						}
					}
				}
			}

			// The clicked button's image resource is the fallback icon for options that have none.
			resetOptions(values, ((ButtonEx) buttonView).get_image(), propName);
		}
	}

	/**
	 * Parse the properties that were reported by the CameraView
	 * 
	 * @param parameters
	 *            string in the form of
	 *            "key0=value0[;key1=value1]*[;[key name]-values=option0[,option1]*]*"
	 */
	private void ParseCameraProperties(String parameters) 
	{
		// Both maps are cleared first, so each report replaces the previous one.
		_cameraProperties.clear();
		_cameraSubProperties.clear();
		
		// For example, "zoom=0;zoom-values=0,1,2;flash-mode=auto" gives properties {zoom:"0",
		// flash-mode:"auto"} and sub-properties {zoom:["0","1","2"]}. Only the text between the
		// first and second '=' is kept as the value.
		String[] values = parameters.split(";");
		for (String value : values) {
			String[] keys = value.split("=");

			if (keys.length > 1) {
				if (keys[0].contains("-values")) {
					String key = keys[0].split("-values")[0];
					String[] opts = keys[1].split(",");
					_cameraSubProperties.put(key, opts);
				} else
					_cameraProperties.put(keys[0], keys[1]);
			} else {
				// Entries without '=' are only logged and stored nowhere.
				Log.d(TAG, String.format("Single property: %s", keys[0]));
			}
		}

		Log.d(TAG, String.format(
				"Completed Parsing of Camera Properties: %s", parameters));
	}

	void adjustRightGrip() {

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		ImageView controlBackground = (ImageView) findViewById(R.id.control_background);
		// The grip fills the display height left above the control background; a negative result
		// is set to 1 so the bitmap has at least one row.
		int bottomHeight = controlBackground.getHeight();
		// get the image
		Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(),
				R.drawable.frame_background);
		// The target width is always 300 px.
		int width = bmpOriginal.getWidth();
		int height = bmpOriginal.getHeight();

		// determine missing height;
		int newHeight = display.getHeight() - bottomHeight;
		if (newHeight < 0)
			newHeight = 1;
		// new dimentions
		int newWidth = 300;
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(((float) newWidth) / width, ((float) newHeight)
				/ height);
		Bitmap expBitmap;

		// crop if the image is big enough, otherwise stretch it
		if ((newWidth <= width) && (newHeight <= height)) {
			// A source at least 300 px wide and tall enough is cropped from its top-left corner.
			// For example, 400x500 with a target of 300x400 keeps the top-left 300x400.
			expBitmap = Bitmap.createBitmap(bmpOriginal, 0, 0, newWidth,
					newHeight);
		} else {
			// A smaller source is scaled whole by the matrix. For example, 200x300 scaled to
			// 300x400 uses factors 1.5 and about 1.33.
			expBitmap = Bitmap.createBitmap(bmpOriginal, 0, 0, width, height,
					matrix, true);
		}

		BitmapDrawable btmapDrawable = new BitmapDrawable(expBitmap);
		ImageView rightGrip = (ImageView) findViewById(R.id.expanding_image_view);
		rightGrip.setBackgroundDrawable(btmapDrawable);
		bmpOriginal.recycle();
	}

	final void changeFacebookProfile() {
		// Any profile already set up is unshared before the user setup starts again.
		FacebookProcessor facebook = new FacebookProcessor();
		if (FacebookProcessor.isUserSetup(this)) {
			facebook.unShareAccount(this);
		}

		UserSetupResolver.getInstance().setupUser(this);
	}

	private void resetFacebook() {
		// Confirmation is asked only when a profile is already connected; otherwise setup starts
		// at once.
		if (FacebookProcessor.isUserSetup(this.getApplicationContext())) {
			AlertDialog alert = new AlertDialog.Builder(Cometo.this).create();
			alert.setTitle("Change Facebook username");
			alert.setMessage("Pecan is already connected to a Facebook profile.\n"
							+ "Do you want to change to a different Facebook profile?");

			alert.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							changeFacebookProfile();
							return;
						}
					});

			alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Nope",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							return;
						}
					});
			// A failure to show the dialog is logged, with a fixed text when the exception has no
			// message.
			try {
				alert.show();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage() == null ? "Failed to show alert"
						: e.getMessage());
			}
		} else {
			changeFacebookProfile();
		}

	}

	/**
	 * Show and hide the control view based on the specified trigger (name)
	 * 
	 * @param trigger
	 *            The name of the trigger (i.e. WRENCH, CAMERA)
	 */
	private void showControlView(String trigger) {
		// Adds to the controls slider every control whose trigger matches, ignoring case, and that
		// is mandatory or whose tag the camera reports as a property. Any exception is logged and
		// the slider may stay partly filled.
		try {
			List<ControlProperties> props = UIParams.getInstance()
					.get_controlAreaProperties();
			if (props != null) {
				boolean isFullVersion = isFullVersion();

				for (ControlProperties prop : props) {
					if (prop.is_isMandatory()
							|| (_cameraProperties.get(prop.get_tag()) != null)) {
						if ((prop.get_trigger() != null)
								&& prop.get_trigger().equalsIgnoreCase(
										trigger)) {

							// The buy control is left out in the full version.
							if (   (prop.get_tag().equalsIgnoreCase("buy") && isFullVersion))
								continue;

							if (!prop.get_tag().equalsIgnoreCase("exposure")) {
								_controlsScrollView.addControl(prop,
										_propClickListener,
										R.layout.property_button);
							} else {
								// Exposure is offered only when the camera reports exposure
								// options.
								List<Integer> exposures = this._cameraView.GetExposureOptions();
								// add only if we have camera exposure support
								if (exposures != null)
									_controlsScrollView.addControl(prop,
											_propClickListener,
											R.layout.property_button);
							}
						}
					}
				}
			}

			_controlsScrollView.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Toggle visibility of the Control/Option view based on specified trigger
	 * 
	 * @param trigger
	 *            Specified trigger (i.e. WRENCH, CAMERA)
	 */
	final void toggleControlView(String trigger) {

		// An open controls slider is cleared through cleanScreen before it is filled again, and
		// the album menu is closed, so only the new trigger's controls stay visible.
		if (_controlsScrollView.isShown()) {
			cleanScreen();
		}

		showControlView(trigger);
		resetManageAlbumsButton();
		_controlsScrollView.setVisibility(View.VISIBLE);
		_lastTrigger = trigger;
	}

	/**
	 * Run the preview for the last picture
	 * 
	 * @param withThumbnail
	 *            whether to show the thumbnail of the last picture
	 */
	final void loadPreviewImage(Boolean withThumbnail) {
		// The button is hidden whenever no thumbnail can be made: no thumbnail asked for, no last
		// path, or a file that fails to decode.
		if (withThumbnail) {
			String lastPicPath = ImageManager.getLastImagePath();
			if (lastPicPath == null) {
				return;
			}
			final BitmapFactory.Options options = new BitmapFactory.Options();

			// Decodes at 1/32 of each side, so a 2048x1536 picture becomes about 64x48, enough for
			// a small button.
			options.inSampleSize = 32;
			final Bitmap thumbnail = BitmapFactory.decodeFile(lastPicPath,
					options);

			if (thumbnail != null) {

				// Views are touched only on the main thread; other threads post the update.
				if (Thread.currentThread().equals(getMainLooper().getThread())) {
					showPreviewImageBitmap(thumbnail);
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							showPreviewImageBitmap(thumbnail);
						}
					});
				}
				return;
			}
		}

		_imagePreviewButton.setVisibility(View.GONE);
	}

	final void showPreviewImageBitmap(final Bitmap thumbnail) {
		// The thumbnail box is 66x50 dp in pixels, for example 99x75 at density 1.5.
		int previewWidth = (int) (66 * getResources().getDisplayMetrics().density);
		int previewHeight = (int) (50 * getResources().getDisplayMetrics().density); 
		Bitmap cuttedImage = ImageUtils.adjustBitmap(previewWidth, previewHeight, 0, thumbnail);
		_imagePreviewButton.setImageBorder(previewWidth, previewHeight, 0);
		_imagePreviewButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_imagePreviewButton.setImageBitmap(cuttedImage);
		_imagePreviewButton.setVisibility(View.VISIBLE);
		_imagePreviewButton.invalidate();
	}

	// This method is called once the menu is selected
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent userIntent = null;
		// Items are told apart by identity with the stored MenuItem fields; an unknown item opens
		// nothing, and false is always returned.
		if (item == createTagMenu) {
			userIntent = new Intent(this, PictureTagSetup.class);
		} else if (item == setupAccountMenu) {
			userIntent = new Intent(this, UserSetup.class);
		}
		if (userIntent != null)
			startActivity(userIntent);
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown; the Menu key is handled in onKeyDown.
		return false;
	}

	/**
	 * Start a child activity
	 * 
	 * @param activityClass
	 *            {@link Class} to handle activity
	 */
	private void startChildActivity(Class activityClass) {
		startActivity(new Intent(getApplicationContext(), activityClass));
	}

	void wipeData() {
		// Everything runs on the calling thread. The progress maximum is the number of entries
		// under the image root plus 2, for the account and database steps; for example, 3 album
		// folders give 5.
		String root = ImageManager.getRootImageDir();
		File dir = new File(root);
		ProgressDialog progress = new ProgressDialog(Cometo.this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setTitle("Wipe Data");
		String[] imagesAlbums = dir.list();
		int maxVal = (imagesAlbums != null ? imagesAlbums.length : 0) + 2;
		progress.setMax(maxVal);
		progress.setMessage("Working...");
		progress.show();
		int progressValue = 0;

		if (imagesAlbums != null)
			for (String f : imagesAlbums) {
				// Paths are built by joining strings, so the root is expected to end with a
				// separator. Folders are emptied one level deep before being deleted.
				File toDelete = new File(root + f);
				if (toDelete.isDirectory()) {
					for (String f1 : toDelete.list()) {
						File file = new File(root + f + "/" + f1);
						file.delete();
					}

				}
				toDelete.delete();

				
				progress.setProgress(++progressValue);
			}

		SharedPreferences sp = getSharedPreferences("Cometo",
				MODE_PRIVATE);
		// Resetting "Started" to 0 makes the next launch show the welcome dialog again.
		sp.edit().putInt("Started", 0).commit();
		Context appContext = getApplicationContext();
		FacebookProcessor facebook = new FacebookProcessor();
		facebook.unShareAccount(appContext);
		progressValue++;
		progress.setProgress(progressValue);

		try {
			PersistManager.getInstance().cleanDB();

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			// The database is created again in finally, so it exists even when cleaning fails.
			PersistManager.getInstance().createDB();
		}

		progressValue++;
		progress.setProgress(progressValue);

		progress.dismiss();
	
	}

	void setButton(MotionEvent event, ImageView button, int normal, int down,
			int select) {
		// A press, or a drag to a negative coordinate, shows the select resource; lifting the
		// finger restores the normal one.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| (event.getAction() == MotionEvent.ACTION_MOVE
						&& (event.getX() < 0 || event.getY() < 0))) {
			button.setBackgroundResource(select);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundResource(normal);
		}
	}

	private void initControlView() {
		try {
			_buttonWrench = (ImageView) findViewById(R.id.butttonWrench);
			_buttonWrench.setOnClickListener(_toggleClickListener);
			_buttonFullScreen = (ImageView) findViewById(R.id.buttonFullScreen);
			_buttonFullScreen.setOnClickListener(_toggleClickListener);
			_buttonAntiShake = (ImageViewEx) findViewById(R.id.antishake);
			_buttonShutterDisabled = (ImageView) findViewById(R.id.butttonShutterDisabled);
			_buttonShutter = (ImageView) findViewById(R.id.buttonShutter);
			// The shutter touch listener returns false, so the click listener below still gets the
			// tap. A press asks the camera to focus (what 6) and latches the shutter; lifting the
			// finger outside the button, or a second finger, releases it.
			_buttonShutter.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					Log.d("OnTouch action:", String.format("Action = %d, %f %f %f %f %d", new Object[]{Integer.valueOf(event.getAction()), Float.valueOf(event.getX()), Float.valueOf(event.getY()), Float.valueOf(event.getXPrecision()), Float.valueOf(event.getYPrecision()), Integer.valueOf(event.getPointerCount())}));
					if (cameraEnabled) {
						setButton(event, _buttonShutter, 2130837524, 2130837525, 2130837525);
						// Action 0 is ACTION_DOWN; it only starts focus when the shutter is not
						// already held.
						if (!shutterStatus.isShutterClicked() && event.getAction() == MotionEvent.ACTION_DOWN) {
							// Vibration follows the system-sounds setting, defaulting to on.
							if (getApplicationContext().getSharedPreferences("Cometo", MODE_PRIVATE).getBoolean("systemSoundsOn", true))
								((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300L);
							_down = true;
							setFocusStatus(Define.FOCUS_STATUS_STARTED);
							_dispatchEventsHandler.sendEmptyMessage(6);
							shutterStatus.setShutterClicked();
						} else if ((MotionEvent.ACTION_MOVE == event.getAction()) && (shutterStatus.isShutterClicked()) && (event.getPointerCount() > 1)) {
							shutterStatus.setShutterReleased();
							postAsyncCameraReleaseFocusMessage();
						} else if (MotionEvent.ACTION_UP == event.getAction() && (shutterStatus.isShutterClicked())) {
							float x = event.getX();
							float y = event.getY();
							// Release only when the finger is lifted outside the button
							if ((x < 0.0F) || (y < 0.0F)) {
								Log.d("SHUTTER", ".OnTouch(): Releasing");
								shutterStatus.setShutterReleased();
								postAsyncCameraReleaseFocusMessage();
							}
						}
					}
					return false;
				}
			});
			_buttonShutter.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Only a press latched by the touch listener shoots. The screen is cleared
					// before the shot, so menus do not stay over the preview while the picture is
					// taken.
					if (cameraEnabled && _shutterClicked.get()) {
						cleanScreen();
						postAsyncShotMessage();
					}
				}

			});
			_topTranspView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					Log.d(TAG, "OnTouch Action is " + String.valueOf(event.getAction()));
					// Any touch on the overlay hides the help image, frees its bitmap and enables
					// the camera.
					helpImageView.setVisibility(View.GONE);
					helpImageView.setImageResource(0);
					cameraEnabled = true;

					// A press also hides the focus indicator with 2101 and toggles Clear and
					// Controls; ControlsAndAlbums is left unchanged. The press is consumed only
					// when anti-shake is on and _down is set.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						_handler.sendEmptyMessage(Define.FOCUS_STATUS_NONE);
						if (_clearScreenState == ClearScreenState.Controls) {
							_clearScreenState = ClearScreenState.Clear;
						} else if (_clearScreenState == ClearScreenState.Clear) {
							_clearScreenState = ClearScreenState.Controls;
						}
						cleanScreen();
						if (_antiShakeState > 0 && _down) {
							_down = false;
							return true;
						}
					}

					return false;
				}
			});

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public static void sleep(int timeInMillisecs) {
		try {
			// An interrupt only prints the stack trace and ends the sleep early.
			Thread.sleep(timeInMillisecs);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	class OnOptionButtonTouchListener implements View.OnTouchListener {

		Cometo _parent = null;

		public OnOptionButtonTouchListener(Cometo parent) {
			_parent = parent;
		}

		/**
		 * Never consumes touches, so option buttons keep their normal click handling.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}

	}

	void startAntiShakerRunnable() {
		// During autofocus the shot is only flagged as delayed; setFocusStatusOK or
		// setFocusStatusFailed fires it once focus ends.
		if (_cameraView.isFocusInProgress()) {
			_cameraView.mShotDelayed.set(true);
		} else {
			// Starts the shaker and schedules its stop after 30 seconds as a backstop.
			shaker.Start();
			shaker.StartTimer();
			mShakerTimeoutHandler.postDelayed(mShakerTimeoutRunnable, 30000);
			new Thread(new Runnable() {

				public void run() {
					// Wait until the accelerometer has stopped listening
					while (AccelerometerManager.isListening()) {
						sleep(500);
					}
					// Pending global callbacks are removed before the shaker check so they cannot
					// fire afterwards. A camera that held still takes the picture (what 1).
					mShakerTimeoutHandler.removeCallbacks(mShakerTimeoutRunnable);
					if (shaker.Still())
						runOnUiThread(new Runnable() {

							public void run() {
								_dispatchEventsHandler.sendEmptyMessage(1);
							}
						});
				}
			}).start();
		}
	}

	public void setAlbumName(String albumName) {
		// Updating the label also closes both album lists.
		_buttonManageAlbums.setText(albumName);
		_buttonManageAlbums.invalidate();
		_menuOptionsListView.setVisibility(View.GONE);
		_selectAlbumsListView.setVisibility(View.GONE);
	}

	final void cleanScreen() {

		// ControlsAndAlbums falls back to Controls, so only Controls and Clear reach the branches
		// below.
		if (_clearScreenState == ClearScreenState.ControlsAndAlbums) {
			_clearScreenState = ClearScreenState.Controls;
		}

		// The controls, album list and tag summary are always hidden, and a tag that is not pinned
		// is cleared.
		_controlsScrollView.setVisibility(View.GONE);
		_selectAlbumsListView.setVisibility(View.GONE);
		resetManageAlbumsButton();
		tagSummaryTextView.setVisibility(View.GONE);

		TagManager.getInstance().clearTagIfNotPined();

		try {
			if (this._optionsScrollView.isShown()) {
				_optionsScrollView.setVisibility(View.GONE);
			}
			// Controls shows the album button and the thumbnail again (0 is View.VISIBLE), plus
			// the tag button only when a tag is pinned.
			if (_clearScreenState == ClearScreenState.Controls) {
				_buttonManageAlbums.setVisibility(View.VISIBLE);
				loadPreviewImage(true);
				if(TagManager.getInstance().getPinTag())
					_buttonManageTags.setVisibility(View.VISIBLE);
			} else if (_clearScreenState == ClearScreenState.Clear) {
				// Clear makes the album and tag buttons invisible (4 is View.INVISIBLE, which
				// keeps their space) and removes the thumbnail.
				_buttonManageAlbums.setVisibility(View.INVISIBLE);
				_imagePreviewButton.setVisibility(View.GONE);
				_buttonManageTags.setVisibility(View.INVISIBLE);
				_optionsScrollView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		_lastTrigger = "";
	}

	public static Context getGlobalApplicationContext() {
		return _context;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu always opens the shortcuts screen, even while camera keys are disabled.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			startActivity(new Intent(this, ShortcutOptions.class));
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes one layer per press, in order: viewer, full screen, options slider,
			// controls slider, album menu, help image. Only when none of these is open does it
			// exit.
			if (this._previewState == PreviewState.On) {

				this._imagePreviewLayout.doClose();
				_previewState = PreviewState.Off;
				return true;
			} else if (_topTranspView.getVisibility() != View.VISIBLE) {
				// Full screen hid the overlay with its own button, so Back brings it back.
				_topTranspView.setVisibility(View.VISIBLE);
				return true;
			} else // preview is closed
			if (this._optionsScrollView.isShown()) {
				_optionsScrollView.setVisibility(View.GONE);
				tagSummaryTextView.setVisibility(View.GONE);
				return true;
			} else if (_controlsScrollView.isShown()) {
				_controlsScrollView.setVisibility(View.GONE);
				_optionsScrollView.setVisibility(View.GONE);
				tagSummaryTextView.setVisibility(View.GONE);
				return true;
			} else if (_menuOptionsListView.isShown()) {
				resetManageAlbumsButton();
				return true;
			} else if (helpImageView.isShown()) {
				cameraEnabled = true;
				helpImageView.setVisibility(View.GONE);
				SharedPreferences sp = getSharedPreferences("Cometo",
						MODE_PRIVATE);
				
				// Closing help for the first time marks the app as started and runs the
				// consistency check; later Back presses on help just hide it.
				if (sp.getInt("Started", 0) == 0) {
					sp.edit().putInt("Started", 1).commit(); // Started
					helpImageView.setOnClickListener(null);					
					
					runConsistVerifier();
				}
				return true;
			} else {
				boolean confirmExitPecan = getSharedPreferences("Cometo",	MODE_PRIVATE).getBoolean("confirmExitPecan", true);
				// With "confirmExitPecan" at its default of true, exit asks first; otherwise
				// finish is called at once.
				if (confirmExitPecan)
				{
					AlertDialog alert = new AlertDialog.Builder(Cometo.this)
							.create();
					alert.setMessage(this.getResources().getString(
							R.string.exitConfirmation));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									finish(); // close application
									return;
								}
							});
					alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Nope",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					alert.show();
					return true;
				}
				else
					finish();
			}
		}

		if (!_focusRequested.get()) {
			// With camera keys disabled, every other key is consumed and ignored.
			if (!cameraEnabled) {
				return true;
			}

			if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
					|| (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
					|| (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
					|| (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {

				// A D-pad arrow starts focus: the camera is told focusing started, the indicator
				// shows 2103, and autofocus runs on its own thread.
				new Thread(new Runnable() {

					public void run() {
						_cameraView.focusingStarted();
					}

				}).start();

				_focusRequested.set(true);
				setFocusStatus(Define.FOCUS_STATUS_STARTED);
				postAsyncCameraFocusMessage();

				// After 4000 ms the request flag is cleared and autofocus is cancelled, so a new
				// focus can start.
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						_focusRequested.set(false);
						postAsyncCameraReleaseFocusMessage();
					}
				}, 4000);
			}
		}

		// Volume down zooms out (what 4) and volume up zooms in (what 5), but only when the camera
		// reported a "zoom" property; otherwise a throttled toast explains.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (_cameraProperties.get("zoom") == null) {
				if (cameraEnabled)
					ToastNoZoom();
			} else if (cameraEnabled)
				_dispatchEventsHandler
						.sendEmptyMessage(4);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (_cameraProperties.get("zoom") == null) {
				if (cameraEnabled)
					ToastNoZoom();
			} else if (cameraEnabled)
				_dispatchEventsHandler.sendEmptyMessage(5);
		} else
			return super.onKeyDown(keyCode, event);

		return true;
	}
	
	private static void ToastNoZoom() {
		int viewDelay = 3000; // 3 seconds
		// For example, after a toast at 10000 ms, a press at 12000 is skipped (2000 < 3000) and
		// one at 13500 shows again.
		if (System.currentTimeMillis() - zoomAlertTime >= viewDelay) 
		{
			if (_context != null)
				Toast.makeText(_context, R.string.zoomNotSupported, 50).show();
			zoomAlertTime = System.currentTimeMillis();
		}
	}

	// the hardware camera key and the d-pad center take a picture
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// With camera keys disabled, key-ups get the default handling.
		if(!cameraEnabled){
			returnValue = super.onKeyUp(keyCode, event);
		} 
		else if (keyCode == KeyEvent.KEYCODE_CAMERA) 
		{
			// One shot per latch: a second camera key-up is ignored until OnCameraReset releases
			// it.
			if(!shutterStatus.isShutterClicked()) {
				shutterStatus.setShutterClicked();
				cleanScreen();
				postAsyncShotMessage();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			if(!shutterStatus.isShutterClicked()) {
				shutterStatus.setShutterClicked();
				// D-pad center also vibrates for 100 ms when system sounds are on.
				if (getApplicationContext().getSharedPreferences("Cometo", MODE_PRIVATE).getBoolean("systemSoundsOn", true))
				{
				   Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				   v.vibrate(100);
				}
				cleanScreen();
				postAsyncShotMessage();
			}
			// After the shot, onKeyDown is passed to super and false is returned.
			super.onKeyDown(keyCode, event);
			returnValue = false;
		}	
		else
			returnValue = super.onKeyUp(keyCode, event);

		return returnValue;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}

	protected void updateTagText() {
		String tagText = TagManager.getInstance().getTagText();
		// Shows the tag text that TagManager currently holds.
		tagSummaryTextView.setText(tagText);
	}

	class PropertyButtonClickListener implements View.OnClickListener {
		Cometo _parent = null;

		public PropertyButtonClickListener(Cometo parent) {
			_parent = parent;
		}

		public void onClick(final View view) {

			_parent.OnPropertyButtonCalled(view);
		}
	}

	class OptionButtonClickListener implements View.OnClickListener {
		Cometo _parent = null;

		public OptionButtonClickListener(Cometo parent) {
			_parent = parent;
		}

		public void onClick(final View view) {

			_parent.OnOptionButtonCalled(view);
		}
	}

	class ManageAlbumButtonListener implements View.OnClickListener {
		Cometo _parent = null;

		public ManageAlbumButtonListener(Cometo parent) {
			_parent = parent;
		}

		public void onClick(final View view) {
			_parent.OnManageAlbumsButtonCalled(view);
		}
	}

	class ManageTagButtonListener implements View.OnClickListener {
		Cometo _parent = null;

		public ManageTagButtonListener(Cometo parent) {
			_parent = parent;
		}

		public void onClick(final View view) {
			_parent.OnManageTagsButtonCalled(view);
		}
	}

	class SelectedStatusButtonListener implements View.OnClickListener {
		Cometo _parent = null;

		public SelectedStatusButtonListener(Cometo parent) {
			_parent = parent;
		}

		public void onClick(View view) {

			// The view tag carries the AlbumMenuOption. Select reveals the album list with a
			// fade-in, Create opens AlbumSetup, and Shortcuts closes the list and opens
			// ShortcutOptions.
			AlbumMenuOption option = (AlbumMenuOption) view.getTag();
			if (option.get_option() == AlbumMenuOption.ALBUM_MENU_OPTION.Select) {
				_selectAlbumsListView.setVisibility(View.VISIBLE);
				final int doneTime = 300;
				final AlphaAnimation aa = new AlphaAnimation(0.3f, doneTime);
				aa.setDuration(2000);
				_selectAlbumsListView.startAnimation(aa);
				aa.startNow();

			} else if (option.get_option() == AlbumMenuOption.ALBUM_MENU_OPTION.Create) {
				Intent createAlbum = new Intent(_parent, AlbumSetup.class);
				startActivity(createAlbum);
				_selectAlbumsListView.setVisibility(View.GONE);

			} else if (option.get_option() == AlbumMenuOption.ALBUM_MENU_OPTION.Shortcuts) {
				_selectAlbumsListView.setVisibility(View.GONE);
				startActivity(new Intent(getApplicationContext(),
						ShortcutOptions.class));
			}

		}

	}

	class ToggleButtonsClickListener implements View.OnClickListener {
		Cometo _parent = null;

		ToggleButtonsClickListener(Cometo parent) {
			_parent = parent;
		}

		public void onClick(View view) {
			// The wrench shows its controls. The full-screen button toggles the whole overlay,
			// hiding every control so only the preview remains (0 is View.VISIBLE).
			if (view == _buttonWrench) {
				toggleControlView("WRENCH");
			} else if (view == _buttonFullScreen) {
				if (_topTranspView.getVisibility() == View.VISIBLE) {
					_topTranspView.setVisibility(View.GONE);
				} else {
					_topTranspView.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/* shows and starts the chronometer */

	private void showChronometer() {
		// The screen is cleared fully, then the chronometer counts from the current elapsed time.
		_clearScreenState = ClearScreenState.Clear;
		cleanScreen();
		_chronometer.setVisibility(View.VISIBLE);
		_chronometer.setBase(SystemClock.elapsedRealtime());
		_chronometer.setFormat("%s");
		_chronometer.start();
		_chronometer
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

					public void onChronometerTick(Chronometer paramChronometer) {

						// Each tick keeps the screen clear and fades the count in; the camera's
						// 2003 hides it once the timer fires.
						_clearScreenState = ClearScreenState.Clear;
						cleanScreen();
						// Alpha stops at 0.9 and lasts 900 ms, so each one-second tick fades in
						// once.
						Animation fadeIn = new AlphaAnimation(0.1F, 0.9F);
						fadeIn.setDuration(900L);
						paramChronometer.setAnimation(fadeIn);
						fadeIn.startNow();
					}

				});
	}

	@MessageDriven(messageId = Define.CAMERA_STATUS_NOTIFICATIONS_STOP_CHRONOMETER)
	public void hideChronometer() {
		// Stops counting and removes the chronometer from the layout.
		_chronometer.stop();
		_chronometer.setVisibility(View.INVISIBLE);
		_chronometer.setVisibility(View.GONE);
	}

	@MessageDriven(messageId = Define.CAMERA_NOTIFICATION_RESET)
	public void OnCameraReset() {
		// Releases the shutter latch, so the next camera or D-pad center key can take a picture.
		shutterStatus.releaseShutter();
	}

	@MessageDriven(messageId = Define.SHUTTER_CLICKED)
	public void handleShutterClick() {
		// Follows the same path as a shutter button click.
		cleanScreen();
		postAsyncShotMessage();
	}

	@MessageDriven(messageId = Define.CAMERA_STATUS_NOTIFICATIONS_OPEN)
	public void loadCameraProperties() {
		// Takes the camera's current parameter string and rebuilds both property maps, which zoom
		// keys and control lists depend on.
		ParseCameraProperties(_cameraView.GetCurrentCameraParameters());
	}

	@MessageDriven(messageId = Define.PICTURE_TAKEN)
	public void onLoadPreview() {
		// Hides the focus indicator and refreshes the thumbnail from the last image path.
		_handler.sendEmptyMessage(Define.FOCUS_STATUS_NONE);
		loadPreviewImage(true);
	}

	@MessageDriven(messageId = Define.MESSAGE_SHOW_FX)
	public void onShowFx() {
		// Shows the CAMERA controls, then opens the options of the control tagged "cool".
		toggleControlView("CAMERA");
		OnPropertyButtonCalled(_buttonCurr = _controlsScrollView.findButtonByTag("cool"));
	}

	@MessageDriven(messageId = Define.MSG_PREVIEW_CLOSED)
	public void previewClosed() {
		// Gives focus back to the overlay after the viewer closes.
		_topTranspView.requestFocus();
	}

	@MessageDriven(messageId = Define.MSG_VERIFICATION_USER)
	public void promptSetupUser() {
		long now = System.currentTimeMillis();
		SharedPreferences sp = getSharedPreferences("Cometo",
				MODE_PRIVATE);
		long lastShown = sp.getLong("SignUpScreenLastShown", 0);
		int alertsDisplayed = sp.getInt("SignUpAlertsDisplayed", 0);
		// at most five prompts; after the second one, at most one per 12 hours
		if ((alertsDisplayed < 2 || now - lastShown >= 43200000L)
				&& alertsDisplayed < Define.SIGN_UP_NOTIFICATION_MAXIMUM_ALERTS) {
			// For example, prompts 1 and 2 show at once, the third waits until 43200000 ms (12
			// hours) after the second, and none show once 5 have been counted. Time and count are
			// saved before the prompt appears.
			sp.edit().putLong("SignUpScreenLastShown", now).commit();
			sp.edit().putInt("SignUpAlertsDisplayed", alertsDisplayed + 1)
					.commit();
			// With "UsePecanServer" set, the UserSetup activity is opened and given this handler;
			// otherwise message 1006 shows the Facebook setup dialog.
			if (getSharedPreferences("Cometo", MODE_PRIVATE)
					.getBoolean("UsePecanServer", false)) {
				UserSetup.set_mainAppHandler(_handler);
				startChildActivity(UserSetup.class);
			} else {
				_handler.sendEmptyMessage(1006);
			}
		}
	}

	@MessageDriven(messageId = Define.FOCUS_STATUS_FAILED)
	public void setFocusStatusFailed(Message message) {
		// Once focus ends, a shot that startAntiShakerRunnable deferred is fired now and its flag
		// is cleared.
		setFocusStatus(message.what);
		if (_cameraView.getShotDelayed()) {
			_cameraView.setShotDelayed(false);
			postAsyncShotMessage();
		}
	}

	@MessageDriven(messageId = Define.FOCUS_STATUS_NONE)
	public void setFocusStatusNone(Message message) {
		// Forwards the code itself, so drawFocusStatus gets 2101 and hides the indicator.
		setFocusStatus(message.what);
	}

	@MessageDriven(messageId = Define.FOCUS_STATUS_OK)
	public void setFocusStatusOK(Message message) {
		// Focus success fires a deferred shot the same way focus failure does.
		setFocusStatus(message.what);
		if (_cameraView.getShotDelayed()) {
			_cameraView.setShotDelayed(false);
			postAsyncShotMessage();
		}
	}

	@MessageDriven(messageId = Define.FOCUS_STATUS_PHOTO_TAKEN)
	public void setFocusStatusPictureTaken(Message message) {
		setFocusStatus(message.what);
	}

	@MessageDriven(messageId = Define.FOCUS_STATUS_STARTED)
	public void setFocusStatusStarted(Message message) {
		setFocusStatus(message.what);
	}

	@MessageDriven(messageId = Define.FOCUS_STATUS_STARTING)
	public void setFocusStatusStarting(Message message) {
		setFocusStatus(message.what);
	}

	@MessageDriven(messageId = Define.NOTIFY_X_PICTURES_LEFT)
	public void setXPicturesLeft(Message message) {
		// arg1 carries the count of pictures left, which replaces the text and makes the label
		// visible.
		viewPicturesLeft.setText(String.valueOf(message.arg1));
		viewPicturesLeft.setVisibility(View.VISIBLE);
	}

	@MessageDriven(messageId = Define.ACTIVITY_RESULTS_USER_CREATED)
	public void startFacebookUserSetup() {
		// Triggers onCreateDialog with FB_USER_SETUP_DIALOG.
		showDialog(FB_USER_SETUP_DIALOG);
	}

	@MessageDriven(messageId = Define.MSG_UPDATE_CURRENT_ALBUM_NAME)
	public void updateCurrentAlbumName(Message message) {
		// Falls back to the switchContext string when the message has no object.
		String defaultName = getApplicationContext().getString(
				R.string.switchContext);
		setAlbumName(message.obj != null ? message.obj.toString()
				: defaultName);
	}

	public void onButtonTag(ButtonEx button) {
		Log.i("onButtonTag", "Executed");
		// Tags are compared ignoring case. Who, Where and What open picker activities with request
		// codes 4, 2 and 3, which onActivityResult matches.
		if (((String) button.getTag()).equalsIgnoreCase("Who"))
			startActivityForResult(new Intent(getApplicationContext(),
					WhoTagActivity.class), 4);

		if (((String) button.getTag()).equalsIgnoreCase("Where"))
			startActivityForResult(new Intent(getApplicationContext(),
					WhereTagActivity.class), 2);

		if (((String) button.getTag()).equalsIgnoreCase("What"))
			startActivityForResult(new Intent(getApplicationContext(),
					WhatTagActivity.class), 3);

		if (((String) button.getTag()).equalsIgnoreCase("Remove")) {
			// Remove clears every tag and fully clears the screen.
			clearTag();
			_clearScreenState = ClearScreenState.Clear;
			cleanScreen();
		}

		if (((String) button.getTag()).equalsIgnoreCase("Pin")) {
			// Only a non-empty tag text can be pinned; pinning keeps the tag when cleanScreen
			// runs.
			if (TagManager.getInstance().getTagText().length() != 0) {
				TagManager.getInstance().pinTag();
				cleanScreen();
			} else {
				Toast.makeText(this, "Can't pin empty tag", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	private void clearTag() {

		// Options are made invisible rather than removed, and the summary then shows the cleared
		// text.
		_optionsScrollView.setVisibility(View.INVISIBLE);
		tagSummaryTextView.setVisibility(View.GONE);

		TagManager.getInstance().clearTag();
		updateTagText();
	}

	public void showTags(View button) {

		// A visible tag summary means the tag panel is open, so a second press just clears the
		// screen.
		if (tagSummaryTextView.getVisibility() == View.VISIBLE) {
			cleanScreen();
		} else {
			button.setPressed(true);
			button.invalidate();
			// The slider is rebuilt each time: five fixed buttons (What, Who, Where, Remove, Pin),
			// then one per suggested tag.
			_optionsScrollView.removeChildViews();
			String resourceName = getResources().getResourceName(
					((ButtonEx) button).get_image());
			List<Displayable> tagList = PictureTagManager.getInstance()
					.getTagToShow();

			// Gets the clicked button's icon as its image resource.
			ControlProperties reuseProperty = new ControlProperties("new",
					"new", null);
			reuseProperty.set_imageRes(resourceName);

			try {
				_optionsScrollView.addControl(new ControlProperties(
						getString(R.string.what), getString(R.string.what),
						"com.dravonex:drawable/tag_what"), _tagClickListener,
						R.layout.options_button_big);
				_optionsScrollView.addControl(new ControlProperties(
						getString(R.string.who), getString(R.string.who),
						"com.dravonex:drawable/tag_who"), _tagClickListener,
						R.layout.options_button_big);
				_optionsScrollView.addControl(new ControlProperties(
						getString(R.string.where), getString(R.string.where),
						"com.dravonex:drawable/tag_where"), _tagClickListener,
						R.layout.options_button_big);
				_optionsScrollView.addControl(new ControlProperties(
						getString(R.string.remove), getString(R.string.remove),
						"com.dravonex:drawable/recyclebin"), _tagClickListener,
						R.layout.options_button_big);
				_optionsScrollView.addControl(new ControlProperties(
						getString(R.string.pin), getString(R.string.pin),
						"com.dravonex:drawable/tag"), _tagClickListener,
						R.layout.options_button_big);
			} catch (HorizontalSliderException e1) {
				Log.e("Photo.showTags()", e1.getMessage());
			}

			ControlProperties tagProperty = null;
			if (tagList != null) {
				tagProperty = null;
				// Each suggested tag uses the clicked button's icon and its own name as its tag.
				for (Displayable tag : tagList) {

					tagProperty = DisplayableToControlProperty(tag);
					tagProperty.set_imageRes(resourceName);
					tagProperty.set_tag(tagProperty.get_name());
					if (tagProperty != null){
						try {
							_optionsScrollView.addControl(tagProperty,
									_tagClickListener,
									R.layout.options_button_big);
						} catch (HorizontalSliderException e) {
							Log.e("Photo.showTags()", e.getMessage());
						}
					}
				}
			}

			_optionsScrollView.setFadingEdgeLength(200);
			_optionsScrollView.setVisibility(View.VISIBLE);
			// The summary is shown with the tag text current at this moment.
			tagSummaryTextView.setText(TagManager.getInstance().getTagText());
			tagSummaryTextView.setVisibility(View.VISIBLE);
		}
	}

	enum PreviewState {
		On,
		Off;
	}

	enum ClearScreenState {
		Clear,
		Controls,
		ControlsAndAlbums;
	}

	class TagButtonClickListener implements View.OnClickListener {
		Cometo _parent = null;

		public TagButtonClickListener(Cometo parent) {
			_parent = parent;
		}

		public void onClick(final View view) {
			// Casts to ButtonEx, so only ButtonEx views should get this listener.
			_parent.onButtonTag((ButtonEx) view);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1234) {
			data.getExtras().getStringArray("accounts");
		}

		// When a tag button is known, the tag panel is redrawn before the result is applied.
		if (_buttonTag != null)
			showTags(_buttonTag);

		// Request 1 builds a who tag from the picked contact's cursor. Requests 2, 3 and 4 read
		// the "whereTag", "whatTag" and "who_tag" extras and pin the tag. A result other than OK
		// clears that tag.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri u = data.getData();

					@SuppressWarnings("deprecation")
					Cursor c = managedQuery(u, null, null, null, null);
					TagManager.getInstance().createWhoTagFromCursor(c);
				}
			} else {
				TagManager.getInstance().setWhoTag(null);
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				WhereTag whereTag = (WhereTag) extras.getSerializable("whereTag");
				TagManager.getInstance().setWhereTag(whereTag);
				TagManager.getInstance().pinTag();
			} else {
				TagManager.getInstance().setWhereTag(null);
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				WhatTag whatTag = (WhatTag) extras.getSerializable("whatTag");
				TagManager.getInstance().setWhatTag(whatTag);		
				TagManager.getInstance().pinTag();
			} else {
				TagManager.getInstance().setWhatTag(null);

			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				WhoTag whoTag = (WhoTag) extras.getSerializable("who_tag");
				TagManager.getInstance().setWhoTag(whoTag);		
				TagManager.getInstance().pinTag();
			} else {
				TagManager.getInstance().setWhoTag(null);

			}
		}
		// The summary text is refreshed after any result.
		updateTagText();
	}
}
