/*
 * Drives Cometo's picture-taking paths under Robolectric: a shutter touch with autofocus, hardware
 * keys and the camera-button broadcast, preview effects, anti-shake, zoom and the self-timer,
 * pinned tags, low storage, and the thumbnail viewer. ShadowJpegCamera replaces Robolectric's
 * camera so that each takePicture hands Cometo the real 160x120 JPEG built in setUp. Each test
 * launches Cometo, sets a JPEG picture format and makes the surfaceChanged call itself, triggers
 * shots, and then polls the database and ImageManager's last path until each picture appears.
 * State that outlives one test (preferences, ImageManager's statics, AlbumManager's singleton, the
 * tag selection and the database) is cleared in setUp and tearDown.
 */
package com.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.dataEntities.WhatTag;
import com.dravonex.dataEntities.WhoTag;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.ImageManager;
import com.dravonex.helpers.TagManager;
import com.dravonex.persist.PersistManager;
import com.dravonex.persist.TestDatabase;
import com.dravonex.subviews.PreviewLayout;
import com.dravonex.widgets.HorizontalSlider;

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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Taking pictures through Cometo as the launcher starts it, on Robolectric's camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.ShadowJpegCamera.class)
public class CameraTest {

	/**
	 * The picture size is written to prefs as PictureWidth and PictureHeight and is also the size
	 * of the JPEG fed to the camera; assertSaved checks the decoded width against W.
	 */
	static final int W = 160, H = 120;

	/** Robolectric's camera, handing the jpeg callback a real JPEG (its own hands over 0 bytes). */
	@Implements(Camera.class)
	public static class ShadowJpegCamera extends ShadowCamera {
		/**
		 * Static so setUp can fill it before any camera exists; every takePicture in a test hands
		 * over these same bytes.
		 */
		static byte[] picture;
		@RealObject
		Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The callbacks fire synchronously in the order shutter, raw, jpeg, and a null
			// callback is skipped; raw gets an empty array.
			if (shutter != null) shutter.onShutter();
			if (raw != null) raw.onPictureTaken(new byte[0], camera);
			if (jpeg != null) jpeg.onPictureTaken(picture, camera);
		}
	}

	private Context app;
	private SharedPreferences prefs;
	/**
	 * Kept so tearDown, and zoomKeysAndSelfTimer partway through, can pause, stop and destroy the
	 * activity the last start() created.
	 */
	private ActivityController<Cometo> controller;

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("Cometo", Context.MODE_PRIVATE);
		// The picture size and "Started" are committed before any launch.
		prefs.edit().putInt("Started", 1).putLong("PictureWidth", W).putLong("PictureHeight", H).commit();
		// no picture and no album left over from an earlier test
		ImageManager.setLastImagePath(null);
		ImageManager.setCurrentAlbumFolder("", false);
		// Clearing the static "_manager" field means the next AlbumManager use builds a fresh one
		// instead of reusing the previous test's.
		ReflectionHelpers.setStaticField(AlbumManager.class, "_manager", null);
		// Every test starts with 400 MiB registered as free unless it calls storage itself.
		storage(400);
		// a colourful picture: left half orange, right half blue, a white square
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				img.setRGB(x, y, (x > 40 && x < 80 && y > 30 && y < 70) ? 0xffffff : x < W / 2 ? 0xe08020 : 0x2040c0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		// Encoded once per test with ImageIO; these bytes are what every shot in that test saves.
		ShadowJpegCamera.picture = out.toByteArray();
	}

	@After
	public void tearDown() {
		// Only an activity that was actually started is torn down; clearing the tag selection
		// keeps pinned tags from reaching the next test's rows.
		if (controller != null) controller.pause().stop().destroy();
		TagManager.getInstance().clearTag();
		TestDatabase.reset();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void storage(long freeMiB) {
		// Registers the external storage directory with 200000 blocks in total and freeMiB * 256
		// free and available blocks, so storage(20) gives 5120 and storage(1) gives 256.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, (int) (freeMiB * 256), (int) (freeMiB * 256));
	}

	private Cometo start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(Cometo.class, launch).setup();
		idle();
		Cometo cometo = controller.get();
		// The JPEG picture format is set on Cometo's own camera before the test makes the
		// surface-size call below.
		Camera.Parameters params = camera(cometo).getParameters();
		params.setPictureFormat(ImageFormat.JPEG);
		camera(cometo).setParameters(params);
		// the system's call once the preview surface has its size
		cometo._cameraView.surfaceChanged(cometo._cameraView.getHolder(), 0, 640, 480);
		idle();
		return cometo;
	}

	static Camera camera(Cometo cometo) {
		return cometo._cameraView._camera;
	}

	private static String newestPicture() {
		// Ordering by PICT_ID descending with a limit of "1" picks the most recently stored row.
		return ((PictureInfo) PersistManager.getInstance().findPersistable(PictureInfo.class, null, null, null, null, "PICT_ID DESC", "1")).get_pictPath();
	}

	/** Waits for the save thread and the 2200 that follows it; the row is stored before the last path is set. */
	private static String awaitPicture(Cometo cometo, int count) throws Exception {
		// Polls every 20 ms for at most 200 rounds (about 4 s of sleeping) until the table holds
		// count rows and the newest row's path equals the last image path.
		for (int i = 0; i < 200 && (PersistManager.getInstance().getSize(PictureInfo.class) < count
				|| !newestPicture().equals(ImageManager.getLastImagePath())); i++) {
			Thread.sleep(20);
			idle();
		}
		// A further 50 ms and an idle let work posted after the path was set run; the assert then
		// fails if the loop ran out first.
		Thread.sleep(50);
		idle();
		assertEquals(count, PersistManager.getInstance().getSize(PictureInfo.class).longValue());
		return ImageManager.getLastImagePath();
	}

	/**
	 * Checks that a shot landed in the given folder under the root image directory, decodes at
	 * width W, has a row with the given album id, and that the thumbnail button is showing a
	 * drawable.
	 */
	private static void assertSaved(Cometo cometo, String path, String folder, long albumId) throws Exception {
		File file = new File(path);
		// With folder "" the expected parent is the root image directory itself, which the key
		// tests pair with album id 0.
		assertEquals(new File(ImageManager.getRootImageDir() + folder), file.getParentFile());
		BufferedImage saved = ImageIO.read(file);
		assertEquals(W, saved.getWidth());
		PictureInfo row = (PictureInfo) PersistManager.getInstance().findPersistable(PictureInfo.class, "PICT_PATH = ?",
				new String[] { path }, null, null, null, null);
		assertEquals(albumId, row.get_albumID());
		assertEquals(View.VISIBLE, cometo._imagePreviewButton.getVisibility());
		assertNotNull(cometo._imagePreviewButton.getDrawable());
	}

	private static void touch(View v, int action) {
		// The event is at (5, 5) in the view's own coordinates, whereas the move and up at (-5,
		// -5) in the focus test fall outside it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		idle();
	}

	private static void key(Cometo cometo, int code) {
		// Sends a separate down and up, as a real press does, then idles so the handlers run.
		cometo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		cometo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	@Test
	public void shutterFocusesThenWritesTheShotIntoTheCurrentAlbum() throws Exception {
		// The persist manager is initialised on "Pecan.db" before the album is stored, and
		// defaultAlbum holds the album id as a string.
		PersistManager.getInstance().initPersistManager(app, "Pecan.db");
		PersistManager.getInstance().persist(new AlbumInfo("Trip", null, "trip", null, 0f, 0f));
		AlbumInfo trip = (AlbumInfo) PersistManager.getInstance().findFirstPersistable(AlbumInfo.class);
		prefs.edit().putString("defaultAlbum", String.valueOf(trip.get_id())).commit();
		Cometo cometo = start();
		View shutter = cometo.findViewById(R.id.buttonShutter);
		ShadowCamera camera = shadowOf(camera(cometo));

		// A touch down must request autofocus and show focus_req; only once the callback reports
		// success does focus_ok show, and then lifting the finger shoots.
		touch(shutter, MotionEvent.ACTION_DOWN);
		assertTrue(camera.hasRequestedAutoFocus());
		assertEquals(R.drawable.focus_req, cometo._buttonFocus.get_image());
		camera.invokeAutoFocusCallback(true, camera(cometo));
		idle();
		assertEquals(R.drawable.focus_ok, cometo._buttonFocus.get_image());
		touch(shutter, MotionEvent.ACTION_UP);

		// The shot must land in the "trip" folder and carry the album's id.
		assertSaved(cometo, awaitPicture(cometo, 1), "trip", trip.get_id());
	}

	@Test
	public void aFocusRequestThatCouldNotStartLeavesFocusWorking() throws Exception {
		Cometo cometo = start();
		View shutter = cometo.findViewById(R.id.buttonShutter);
		// the screen goes off while the shutter is half pressed: the surface and its camera are gone
		cometo._cameraView.surfaceDestroyed(cometo._cameraView.getHolder());
		// The half press comes after the surface is destroyed, so no focus request can start here.
		touch(shutter, MotionEvent.ACTION_DOWN);
		// the finger slides off the button and lifts: no shot
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -5, -5, 0));
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -5, -5, 0));
		idle();
		// the screen comes back
		cometo._cameraView.surfaceCreated(cometo._cameraView.getHolder());
		cometo._cameraView.surfaceChanged(cometo._cameraView.getHolder(), 0, 640, 480);
		idle();

		// After the surface is recreated, a new half press must still request autofocus and lead
		// to a shot.
		touch(shutter, MotionEvent.ACTION_DOWN);
		ShadowCamera camera = shadowOf(camera(cometo));
		assertTrue(camera.hasRequestedAutoFocus());
		camera.invokeAutoFocusCallback(true, camera(cometo));
		idle();
		touch(shutter, MotionEvent.ACTION_UP);
		// Exactly one picture is expected, so the first half press stored nothing.
		awaitPicture(cometo, 1);
	}

	@Test
	public void cameraKeyDpadCentreAndCameraButtonShootWithAutofocusOff() throws Exception {
		// With autofocus off every trigger shoots at once, and the final assert checks that no
		// focus was ever requested.
		prefs.edit().putBoolean("useAutoFocus", false).commit();
		// not running yet: the camera button starts Cometo
		app.sendBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON).setPackage(app.getPackageName()));
		idle();
		Intent started = shadowOf((Application) app).getNextStartedActivity();
		assertEquals(Cometo.class.getName(), started.getComponent().getClassName());

		Cometo cometo = start();
		key(cometo, KeyEvent.KEYCODE_CAMERA);
		assertSaved(cometo, awaitPicture(cometo, 1), "", 0);
		key(cometo, KeyEvent.KEYCODE_DPAD_CENTER);
		assertSaved(cometo, awaitPicture(cometo, 2), "", 0);
		// Once Cometo is running, the same broadcast takes the third shot.
		app.sendBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON).setPackage(app.getPackageName()));
		idle();
		assertSaved(cometo, awaitPicture(cometo, 3), "", 0);
		assertFalse(shadowOf(camera(cometo)).hasRequestedAutoFocus());
	}

	private static void setProperty(Cometo cometo, String key, String value) {
		// the message an option button sends
		HashMap<String, String> obj = new HashMap<String, String>();
		obj.put("key", key);
		obj.put("value", value);
		// Message code 2 carries the key and value map; the idle lets Cometo apply it before the
		// next frame or shot.
		cometo._dispatchEventsHandler.obtainMessage(2, obj).sendToTarget();
		idle();
	}

	private static int[] frame(Cometo cometo, byte[] nv21) {
		ShadowCamera camera = shadowOf(camera(cometo));
		// The same frame is delivered twice before the displayed bitmap is read.
		camera.invokePreviewCallback(nv21);
		camera.invokePreviewCallback(nv21);
		Bitmap b = ((BitmapDrawable) cometo._cameraView.rgbDisplayView.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	private static long distance(int[] a, int[] b) {
		// Sums the absolute differences of all four 8-bit channels, alpha included; for example,
		// 0xff000000 against 0xff010203 gives 1 + 2 + 3 = 6.
		long d = 0;
		for (int i = 0; i < a.length; i++)
			for (int s = 0; s < 32; s += 8)
				d += Math.abs(((a[i] >> s) & 0xff) - ((b[i] >> s) & 0xff));
		return d;
	}

	private static int[] pixels(String path) throws Exception {
		BufferedImage img = ImageIO.read(new File(path));
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	/** A 640x480 NV21 preview frame: a bright square on a textured ramp, two chroma halves. */
	private static byte[] nv21() {
		// The buffer holds 640 * 480 luma bytes plus half as many again for the interleaved
		// chroma, 460800 bytes in all.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				nv21[y * 640 + x] = (byte) ((x > 200 && x < 400 && y > 100 && y < 300) ? 230 : 40 + x / 8 + ((x / 2 + y / 2) % 2) * 24);
		// Chroma rows are 640 bytes wide and start at a multiple of 640, so i % 640 is the column:
		// the first byte of each pair (V in NV21 order) is 90 on the left half and 170 on the
		// right, and the second is 150.
		for (int i = 640 * 480; i < nv21.length; i += 2) {
			nv21[i] = (byte) (i % 640 < 320 ? 90 : 170);
			nv21[i + 1] = (byte) 150;
		}
		return nv21;
	}

	@Test
	public void everyEffectChangesThePreviewAndTheSavedPicture() throws Exception {
		Cometo cometo = start();
		byte[] nv21 = nv21();
		int[] normalFrame = frame(cometo, nv21);
		key(cometo, KeyEvent.KEYCODE_CAMERA);
		int[] normalPicture = pixels(awaitPicture(cometo, 1));
		// Effects 1 to 14 are each compared with effect-free output; the picture count to wait for
		// is effect + 1 because the normal shot is the first.
		for (int effect = 1; effect <= 14; effect++) {
			setProperty(cometo, "cool", String.valueOf(effect));
			// The threshold is one unit per pixel, so the preview must differ by more than the
			// pixel count in summed channel differences.
			assertTrue("preview " + effect, distance(normalFrame, frame(cometo, nv21)) > normalFrame.length);
			key(cometo, KeyEvent.KEYCODE_CAMERA);
			int[] picture = pixels(awaitPicture(cometo, effect + 1));
			assertEquals(normalPicture.length, picture.length);
			assertTrue("picture " + effect, distance(normalPicture, picture) > normalPicture.length);
		}
	}

	private static boolean oneColour(int[] px) {
		for (int p : px)
			if (p != px[0]) return false;
		return true;
	}

	@Test
	public void eachEffectShowsAndSavesItsOwnOpaqueImageStartingWithContour() throws Exception {
		Cometo cometo = start();
		byte[] nv21 = nv21();
		int[][] frames = new int[15][], pictures = new int[15][];
		// contour comes first, on the first frame of the preview
		for (int effect = 14; effect >= 0; effect--) {
			setProperty(cometo, "cool", String.valueOf(effect));
			frames[effect] = frame(cometo, nv21);
			for (int i = 0; i < frames[effect].length; i++)
				assertEquals("preview " + effect + " pixel " + i, 0xff, frames[effect][i] >>> 24);
			assertFalse("preview " + effect, oneColour(frames[effect]));
			key(cometo, KeyEvent.KEYCODE_CAMERA);
			pictures[effect] = pixels(awaitPicture(cometo, 15 - effect));
			assertFalse("picture " + effect, oneColour(pictures[effect]));
		}
		// no effect shows or saves what another one does
		for (int a = 0; a < 15; a++)
			for (int b = a + 1; b < 15; b++) {
				assertTrue("previews " + a + " and " + b, distance(frames[a], frames[b]) > 0);
				assertTrue("pictures " + a + " and " + b, distance(pictures[a], pictures[b]) > 0);
			}
	}

	@Test
	public void antiShakeShootsOnceThePhoneIsStill() throws Exception {
		prefs.edit().putBoolean("antiShakeEnabled", true).commit();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// The accelerometer is registered before start() so Cometo finds it when it launches.
		shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Cometo cometo = start();
		key(cometo, KeyEvent.KEYCODE_CAMERA);
		// With anti-shake on, the camera key does not shoot; it shows the anti-shake button and
		// waits.
		assertEquals(View.VISIBLE, cometo._buttonAntiShake.getVisibility());

		// shaking for two seconds: no shot
		for (int i = 0; i < 8; i++) {
			SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					new float[] { (i % 2) * 3f, 0f, 9.8f }).setTimestamp((i + 1) * 300_000_000L).build();
			shadowSensors.sendSensorEventToListeners(event);
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		assertEquals(0, PersistManager.getInstance().getSize(PictureInfo.class).longValue());

		// still: the shot fires
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		awaitPicture(cometo, 1);
		assertEquals(View.INVISIBLE, cometo._buttonAntiShake.getVisibility());
	}

	@Test
	public void zoomKeysAndSelfTimer() throws Exception {
		Cometo cometo = start();
		// Robolectric's camera has no zoom
		key(cometo, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(app.getString(R.string.zoomNotSupported), ShadowToast.getTextOfLatestToast());
		// The first activity is destroyed before start() makes a second one and replaces
		// controller.
		controller.pause().stop().destroy();

		Cometo zooming = start();
		Camera.Parameters params = camera(zooming).getParameters();
		params.set("zoom", 2);
		camera(zooming).setParameters(params);
		// The zoom parameter is set to 2, and surfaceChanged is called again after the change;
		// volume up then gives 3, and two presses of volume down give 1.
		zooming._cameraView.surfaceChanged(zooming._cameraView.getHolder(), 0, 640, 480);
		idle();
		key(zooming, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("3", camera(zooming).getParameters().get("zoom"));
		key(zooming, KeyEvent.KEYCODE_VOLUME_DOWN);
		key(zooming, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("1", camera(zooming).getParameters().get("zoom"));

		// A timer value of "1" delays the shot, so nothing is stored after 500 ms, and
		// awaitPicture then waits for it.
		setProperty(zooming, "timer", "1");
		Thread.sleep(500);
		idle();
		assertEquals(0, PersistManager.getInstance().getSize(PictureInfo.class).longValue());
		awaitPicture(zooming, 1);
	}

	private static PictureInfo row(String path) {
		return (PictureInfo) PersistManager.getInstance().findPersistable(PictureInfo.class, "PICT_PATH = ?",
				new String[] { path }, null, null, null, null);
	}

	private static void tagBar(Cometo cometo, String tag) {
		// Opens the wrench menu, picks the "TAG" control, then the given option, such as "Pin" or
		// "Remove".
		cometo.findViewById(R.id.butttonWrench).performClick();
		((HorizontalSlider) cometo.findViewById(R.id.controlsScrollView)).findButtonByTag("TAG").performClick();
		((HorizontalSlider) cometo.findViewById(R.id.optionsScrollView)).findButtonByTag(tag).performClick();
		idle();
	}

	@Test
	public void tagsPinnedOnTheCameraScreenGoIntoEveryShotUntilRemoved() throws Exception {
		prefs.edit().putBoolean("useAutoFocus", false).commit();
		Cometo cometo = start();
		WhatTag lunch = new WhatTag();
		lunch.set_what("Lunch");
		TagManager.getInstance().setWhatTag(lunch);
		TagManager.getInstance().setWhoTag(new WhoTag("Ann", "Ann", null));
		tagBar(cometo, "Pin");
		// The ids are read only after "Pin", so the comparison uses the ids the tags hold once
		// pinned.
		int what = TagManager.getInstance().getWhatTag().get_id(), who = TagManager.getInstance().getWhoTag().get_id();
		key(cometo, KeyEvent.KEYCODE_CAMERA);
		String first = awaitPicture(cometo, 1);
		key(cometo, KeyEvent.KEYCODE_CAMERA);
		for (String path : new String[] { first, awaitPicture(cometo, 2) }) {
			assertEquals(what, row(path).get_whatTag().intValue());
			assertEquals(who, row(path).get_whoTag().intValue());
			// No where tag was chosen, so the rows must leave it null.
			assertNull(row(path).get_whereTag());
		}

		tagBar(cometo, "Remove");
		key(cometo, KeyEvent.KEYCODE_CAMERA);
		PictureInfo untagged = row(awaitPicture(cometo, 3));
		assertNull(untagged.get_whatTag());
		assertNull(untagged.get_whoTag());
	}

	@Test
	public void lowStorageCountsPicturesLeftAndFullStorageWarns() throws Exception {
		storage(20);
		Cometo cometo = start();
		key(cometo, KeyEvent.KEYCODE_CAMERA);
		awaitPicture(cometo, 1);
		assertEquals(View.VISIBLE, cometo.viewPicturesLeft.getVisibility());
		// With 5120 free blocks the picture counter becomes visible and shows "20".
		assertEquals("20", cometo.viewPicturesLeft.getText().toString());

		// With 256 free blocks the key shows the memory-full toast and sets the counter to "0";
		// after a 100 ms wait still only one row exists.
		storage(1);
		key(cometo, KeyEvent.KEYCODE_CAMERA);
		assertEquals(app.getString(R.string.PopupMsgMemoryFull), ShadowToast.getTextOfLatestToast());
		assertEquals("0", cometo.viewPicturesLeft.getText().toString());
		Thread.sleep(100);
		idle();
		assertEquals(1, PersistManager.getInstance().getSize(PictureInfo.class).longValue());
		// the key is not left dead
		storage(400);
		// With space restored, the same key must produce a second picture.
		key(cometo, KeyEvent.KEYCODE_CAMERA);
		awaitPicture(cometo, 2);
	}

	@Test
	public void thumbnailOpensTheViewerAndBackClosesIt() throws Exception {
		Cometo cometo = start();
		key(cometo, KeyEvent.KEYCODE_CAMERA);
		awaitPicture(cometo, 1);
		PreviewLayout viewer = cometo._imagePreviewLayout;
		// The viewer stays hidden until the thumbnail is clicked, and a click shows it with an
		// image loaded.
		assertEquals(View.GONE, viewer.getVisibility());

		cometo._imagePreviewButton.performClick();
		idle();
		assertEquals(View.VISIBLE, viewer.getVisibility());
		assertNotNull(((com.dravonex.subviews.PreviewView) viewer.findViewById(R.id.PreviewView)).get_image());

		// Back hides the viewer and clears its image but must not finish the activity.
		key(cometo, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, viewer.getVisibility());
		assertNull(((com.dravonex.subviews.PreviewView) viewer.findViewById(R.id.PreviewView)).get_image());
		assertFalse(cometo.isFinishing());
	}
}
