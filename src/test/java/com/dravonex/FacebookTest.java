/*
 * Drives the app's Facebook flows (connecting, the album picker, linking and creating albums,
 * photo upload with caption and tag, unlinking) against a FacebookGraphServer on a loopback port
 * chosen by the system. setUp starts the server, points the facebook.graph and facebook.upload
 * system properties at it and stores Started=1, so Cometo skips its first-run welcome. Tests click
 * through the activities or run the sync service's dispatch, then check the app's preferences and
 * database, and read the server's side through call() and data(). Background work is awaited with
 * bounded loops that sleep and idle the main looper, so a hang fails a test instead of blocking
 * it.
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.dravonex.AdditionalActivities.AlbumSetup;
import com.dravonex.AdditionalActivities.FacebookAlbums;
import com.dravonex.AdditionalActivities.FacebookUserSetup;
import com.dravonex.AdditionalActivities.ShortcutOptions;
import com.dravonex.AdditionalActivities.UserSetup;
import com.dravonex.communication.JSONSerializer;
import com.dravonex.communication.MessageQueue;
import com.dravonex.communication.WhoTagInfo;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.Message;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.facebook.data.FacebookAlbum;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.ImageManager;
import com.dravonex.persist.PersistManager;
import com.dravonex.persist.TestDatabase;
import com.dravonex.services.PecanSynchronizationService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import com.dravonex.stubs.FacebookGraphServer;
import com.sun.net.httpserver.HttpServer;

/**
 * Facebook jobs as the app reaches them, against the Graph stand-in started on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private FacebookGraphServer graph;
	private String base;
	private Context app;
	private SharedPreferences facebookPrefs;

	@Before
	public void setUp() throws IOException {
		TestDatabase.reset();
		// Port 0 lets the system pick a free port; the first name is the user whose name the tests
		// expect in FacebookUserName, and the second is the friend used for the who-tag.
		graph = new FacebookGraphServer(0, "Dana Cole", "Lee Park");
		base = "http://127.0.0.1:" + graph.getPort() + "/";
		// These properties route the app's Graph and upload requests; the chunked-reply test swaps
		// both for its proxy.
		System.setProperty("facebook.graph", base);
		System.setProperty("facebook.upload", base + "method/photos.upload");
		app = RuntimeEnvironment.getApplication();
		// Started=1 makes Cometo skip its welcome and show the Facebook connect prompt at start
		// instead.
		app.getSharedPreferences("Cometo", Context.MODE_PRIVATE).edit().putInt("Started", 1).commit();
		facebookPrefs = app.getSharedPreferences("Facebook", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		graph.stop();
		TestDatabase.reset();
	}

	@Test
	public void cometoPromptsToConnectAndConnectingStoresTheUserAndPostsTheWelcome() throws Exception {
		startCometo();
		// The connect prompt is recognised by its message, and its positive button starts the
		// connection.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.FacebookUserSetup), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the profile is read and the welcome posted behind the UI thread
		String welcome = app.getString(R.string.FacebookConnectMessage2);
		// Polls up to 100 × 50 ms (5 s), idling between sleeps so the toast posted from the
		// background work is shown.
		for (int i = 0; i < 100 && !welcome.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			idle();
		}

		assertEquals(welcome, ShadowToast.getTextOfLatestToast());
		String token = facebookPrefs.getString("access_token", null);
		assertNotNull(token);
		assertEquals("Dana Cole", facebookPrefs.getString("FacebookUserName", null));
		// Exactly one post in the feed shows the welcome was posted once, and with the
		// FacebookConnectMessage text.
		JSONArray feed = data("me/feed", token);
		assertEquals(1, feed.length());
		assertEquals(app.getString(R.string.FacebookConnectMessage), feed.getJSONObject(0).getString("message"));
	}

	@Test
	public void facebookUserSetupConnectsTheSameWay() throws Exception {
		FacebookUserSetup setup = Robolectric.buildActivity(FacebookUserSetup.class, new Intent(app, FacebookUserSetup.class)).setup().get();
		setup.findViewById(R.id.userSetupFacebook).performClick();
		// the click returns at once: the profile is read and the welcome posted behind it
		assertFalse(setup.isFinishing());
		for (int i = 0; i < 100 && !setup.isFinishing(); i++) {
			Thread.sleep(50);
			idle();
		}

		String token = facebookPrefs.getString("access_token", null);
		assertNotNull(token);
		assertEquals("Dana Cole", facebookPrefs.getString("FacebookUserName", null));
		assertEquals(1, data("me/feed", token).length());
		assertTrue(setup.isFinishing());
	}

	@Test
	public void pickingAFacebookAlbumLinksTheNewAlbumToIt() throws Exception {
		String token = connect();
		// The album is created on the server before the picker opens, so the picker's list
		// includes it.
		String tripId = new JSONObject(call("POST", "me/albums", token, "name=Trip")).getString("id");
		startCometo();
		AlbumSetup setup = startAlbumSetup();
		FacebookAlbums picker = openPicker(setup);

		ListView list = (ListView) picker.findViewById(R.id.facebookAlbumsList);
		// Row 0 is always the "create new" entry with id "-1", so the single server album sits at
		// row 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("-1", ((FacebookAlbum) list.getAdapter().getItem(0)).getId());
		assertEquals(app.getString(R.string.create_a_new_facebook_album), ((FacebookAlbum) list.getAdapter().getItem(0)).getName());
		assertEquals("Trip", ((FacebookAlbum) list.getAdapter().getItem(1)).getName());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idle();
		// Picking a server album copies its name into AlbumSetup's name field, and OK then stores
		// an album linked to it.
		assertEquals("Trip", ((EditText) setup.findViewById(R.id.newAlbumName)).getText().toString());
		setup.findViewById(R.id.newAlbumOK).performClick();
		idle();

		AlbumInfo album = (AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, "NAME = ?", new String[] {"Trip"}, null, null, null, null);
		// A linked album stores refType 1 and the Graph album id as refId, and the matching
		// FacebookAlbum is persisted under that id with a link containing aid=<id>.
		assertEquals(Integer.valueOf(1), album.get_refType());
		assertEquals(tripId, album.get_refId());
		FacebookAlbum stored = (FacebookAlbum) PersistManager.getInstance().findPersistable(FacebookAlbum.class, tripId);
		assertTrue(stored.getLink().contains("aid=" + tripId));
	}

	@Test
	public void creatingANewFacebookAlbumMakesItOnTheGraph() throws Exception {
		// an account with no albums yet still offers "create new"
		String token = connect();
		startCometo();
		AlbumSetup setup = startAlbumSetup();
		((EditText) setup.findViewById(R.id.newAlbumName)).setText("Rock & Roll");
		FacebookAlbums picker = openPicker(setup);
		ListView list = (ListView) picker.findViewById(R.id.facebookAlbumsList);
		// Row 0, create new, makes the album on the server when OK is clicked, and the local album
		// takes the new id as its refId.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		setup.findViewById(R.id.newAlbumOK).performClick();
		idle();

		JSONArray albums = data("me/albums", token);
		assertEquals(1, albums.length());
		assertEquals("Rock & Roll", albums.getJSONObject(0).getString("name"));
		AlbumInfo album = (AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, "NAME = ?", new String[] {"Rock & Roll"}, null, null, null, null);
		assertEquals(albums.getJSONObject(0).getString("id"), album.get_refId());
	}

	@Test
	public void theAlbumPickerLoadsOffTheUiThreadAndAPickWithoutAParentCloses() throws Exception {
		String token = connect();
		call("POST", "me/albums", token, "name=Trip");
		startCometo();
		AlbumSetup setup = startAlbumSetup();
		// The picker is built directly, without openPicker's wait, so the test can watch the main
		// looper itself.
		setup.findViewById(R.id.ccAlbumSetup).performClick();
		FacebookAlbums picker = Robolectric.buildActivity(FacebookAlbums.class, shadowOf(setup).getNextStartedActivity()).setup().get();
		idle();
		// this test is the UI thread: while it runs nothing, the list is fetched and handed over
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(50);
		// then the network drops: the list is already there
		graph.stop();
		idle();
		assertFalse(picker.isFinishing());
		ListView list = (ListView) picker.findViewById(R.id.facebookAlbumsList);
		assertEquals(2, list.getAdapter().getCount());

		// started again with no parent (the process was restarted): a pick just closes it
		FacebookAlbums.set_parentHandler(null);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void aGraphErrorClosesTheAlbumPickerWithANotice() throws Exception {
		connect();
		// An unusable token makes the album request fail, so the picker finishes and shows the
		// noNetwork_GetAlbums toast.
		facebookPrefs.edit().putString("access_token", "expired").commit();
		startCometo();
		FacebookAlbums picker = openPicker(startAlbumSetup());

		assertTrue(picker.isFinishing());
		assertEquals(app.getString(R.string.noNetwork_GetAlbums), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePhotoOfALinkedAlbumIsUploadedThenItsCaptionAndWhoTag() throws Exception {
		final String token = connect();
		String tripId = new JSONObject(call("POST", "me/albums", token, "name=Trip")).getString("id");
		startCometo();
		// getAlbum reads the album from the server, and createNewAlbum links a new local album to
		// it.
		FacebookAlbum fa = new FacebookProcessor().getAlbum(tripId, app);
		AlbumInfo album = AlbumManager.getInstance().createNewAlbum("Trip", null, 0, 0, "Trip", null, fa);
		final PersistManager pm = PersistManager.getInstance();
		File photo = new File(app.getFilesDir(), "IMG_1.jpg");
		// A small 40 × 30 JPEG is written so the upload sends real image bytes.
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The picture is persisted as queued and then queued for sending; the service built next
		// only runs when dispatchUntil invokes it.
		pm.persist(new PictureInfo(photo.getAbsolutePath(), album.get_id(), Define.SEND_STATUS_QUEUED));
		ImageManager.queuePicture(photo, album);

		PecanSynchronizationService service = Robolectric.buildService(PecanSynchronizationService.class).create().get();
		final String path = photo.getAbsolutePath();
		dispatchUntil(service, new Callable<Boolean>() {
			public Boolean call() {
				return picture(path).get_facebookId() != null;
			}
		});
		PictureInfo pi = picture(path);
		JSONArray photos = data(tripId + "/photos", token);
		assertEquals(1, photos.length());
		// After upload the picture stores the server's pid as its Facebook id and src_big as its
		// remote location, and a location message is left in the queue.
		assertEquals(photos.getJSONObject(0).getString("pid"), pi.get_facebookId());
		assertEquals(photos.getJSONObject(0).getString("src_big"), pi.get_remoteLocation());
		assertTrue(queued("PictureLocationHandler#createPictureLocation"));

		String friendId = data("me/friends", token).getJSONObject(0).getString("id");
		// Two messages keyed by the picture id are queued: 103 with the caption text and 104 with
		// a serialized WhoTagInfo; the caption's &, = and % check its encoding on the way to the
		// server.
		MessageQueue.getQueue().addMessage(103, pi.get_id().toString(), "Fish & Chips = 100%".getBytes());
		MessageQueue.getQueue().addMessage(104, pi.get_id().toString(),
				JSONSerializer.serialize(new WhoTagInfo("Lee Park", friendId)).getBytes());
		final String fbid = pi.get_facebookId();
		// The loop waits for the tag, the later of the two messages; the comment is then checked
		// as well.
		dispatchUntil(service, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return data(fbid + "/tags", token).length() > 0;
			}
		});
		assertEquals("Fish & Chips = 100%", data(fbid + "/comments", token).getJSONObject(0).getString("message"));
		assertEquals(friendId, data(fbid + "/tags", token).getJSONObject(0).getString("id"));
	}

	@Test
	public void unlinkingFromShortcutOptionsClearsTheTokenAndTheAlbumLinks() throws Exception {
		String token = connect();
		String tripId = new JSONObject(call("POST", "me/albums", token, "name=Trip")).getString("id");
		Cometo cometo = startCometo();
		// The album is linked first, so the unlink can be seen to clear refType to 0 and refId to
		// "".
		AlbumManager.getInstance().createNewAlbum("Trip", null, 0, 0, "Trip", null, new FacebookProcessor().getAlbum(tripId, app));
		ShortcutOptions options = openShortcuts(cometo);
		options.findViewById(R.id.facebook).performClick();
		// With a token stored, the Facebook button shows a prompt, and its positive button
		// unlinks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertNull(facebookPrefs.getString("access_token", null));
		AlbumInfo album = (AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, "NAME = ?", new String[] {"Trip"}, null, null, null, null);
		assertEquals(Integer.valueOf(0), album.get_refType());
		assertEquals("", album.get_refId());
	}

	@Test
	public void shortcutOptionsWithoutATokenOpensTheConnectDialog() throws Exception {
		Cometo cometo = startCometo();
		// Cometo's own connect prompt is declined, and ShadowAlertDialog is reset so the latest
		// dialog is the one the shortcut opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		ShadowAlertDialog.reset();
		openShortcuts(cometo).findViewById(R.id.facebook).performClick();
		idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.UserSetup), shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void withTheSyncServerAndNoUserStoredTheShortcutOpensTheUserSetup() throws Exception {
		// Cometo's own prompt at start has already been shown its five times
		app.getSharedPreferences("Cometo", Context.MODE_PRIVATE).edit().putBoolean("UsePecanServer", true)
				.putInt("SignUpAlertsDisplayed", 5).commit();
		Cometo cometo = startCometo();
		ShortcutOptions options = openShortcuts(cometo);
		options.findViewById(R.id.facebook).performClick();
		idle();

		Intent started = shadowOf(options).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(UserSetup.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void chunkedGraphRepliesAreReadWholeAndTheUploadBodyIsClosed() throws Exception {
		final String token = connect();
		// A one-element array lets the proxy's handler hand the captured upload body back to this
		// test.
		final byte[][] upload = new byte[1][];
		HttpServer proxy = chunkedProxy(upload);
		try {
			String proxied = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/";
			// From here on every Graph and upload request passes through the proxy, so each reply
			// the app reads is chunked.
			System.setProperty("facebook.graph", proxied);
			System.setProperty("facebook.upload", proxied + "method/photos.upload");
			startCometo();
			AlbumSetup setup = startAlbumSetup();
			((EditText) setup.findViewById(R.id.newAlbumName)).setText("Trip");
			ListView list = (ListView) openPicker(setup).findViewById(R.id.facebookAlbumsList);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			idle();
			setup.findViewById(R.id.newAlbumOK).performClick();
			idle();
			AlbumInfo album = (AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, "NAME = ?", new String[] {"Trip"}, null, null, null, null);
			String tripId = data("me/albums", token).getJSONObject(0).getString("id");
			assertEquals(tripId, album.get_refId());

			File photo = new File(app.getFilesDir(), "IMG_2.jpg");
			try (OutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			PersistManager.getInstance().persist(new PictureInfo(photo.getAbsolutePath(), album.get_id(), Define.SEND_STATUS_QUEUED));
			ImageManager.queuePicture(photo, album);
			final String path = photo.getAbsolutePath();
			dispatchUntil(Robolectric.buildService(PecanSynchronizationService.class).create().get(), new Callable<Boolean>() {
				public Boolean call() {
					return picture(path).get_facebookId() != null;
				}
			});
			assertEquals(1, data(tripId + "/photos", token).length());
			// ISO-8859-1 maps each byte to one char, so the binary body decodes without loss;
			// ending with the closing boundary line shows the multipart body was written out in
			// full.
			assertTrue(new String(upload[0], "ISO-8859-1").endsWith("--boundary--\r\n"));
		} finally {
			// The proxy is stopped in finally so its port is freed even when an assertion fails.
			proxy.stop(0);
		}
	}

	// ---- helpers

	/** Passes requests on to the Graph stand-in and answers chunked, without a length; keeps the upload body. */
	private HttpServer chunkedProxy(final byte[][] upload) throws IOException {
		// A loopback address with port 0 gets a free port, and backlog 0 leaves the system
		// default.
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", ex -> {
			// The whole request body is read first, both to forward it and to keep it when the
			// path ends in photos.upload.
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ex.getRequestURI().getPath().endsWith("photos.upload"))
				upload[0] = body;
			// The path and query are forwarded unchanged to the same location on the Graph server,
			// with the leading slash dropped because base already ends in one.
			HttpURLConnection c = (HttpURLConnection) new URL(base + ex.getRequestURI().toString().substring(1)).openConnection();
			c.setRequestMethod(ex.getRequestMethod());
			if (ex.getRequestHeaders().getFirst("Content-Type") != null)
				c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			if (body.length > 0) {
				c.setDoOutput(true);
				c.getOutputStream().write(body);
			}
			// For status 400 and above getInputStream throws, so the error stream is read instead
			// and the error body is passed on.
			byte[] reply = (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
			// A response length of 0 makes HttpServer send the reply chunked, with no
			// Content-Length header.
			ex.sendResponseHeaders(c.getResponseCode(), 0);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		proxy.start();
		return proxy;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Cometo startCometo() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Cometo cometo = Robolectric.buildActivity(Cometo.class, launch).setup().get();
		idle();
		return cometo;
	}

	private AlbumSetup startAlbumSetup() {
		// albumId is static; 0 is the value the Create row leaves before starting AlbumSetup.
		AlbumSetup.albumId = 0;
		return Robolectric.buildActivity(AlbumSetup.class, new Intent(app, AlbumSetup.class)).setup().get();
	}

	private ShortcutOptions openShortcuts(Cometo cometo) {
		// The menu key on Cometo starts ShortcutOptions, and the assertion checks that this was
		// the activity started.
		cometo.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Intent intent = shadowOf(cometo).getNextStartedActivity();
		assertEquals(ShortcutOptions.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ShortcutOptions.class, intent).setup().get();
	}

	/** The Facebook button of AlbumSetup opens the picker; waits until its list loads or it closes. */
	private FacebookAlbums openPicker(Activity setup) throws InterruptedException {
		setup.findViewById(R.id.ccAlbumSetup).performClick();
		Intent intent = shadowOf(setup).getNextStartedActivity();
		assertEquals(FacebookAlbums.class.getName(), intent.getComponent().getClassName());
		FacebookAlbums picker = Robolectric.buildActivity(FacebookAlbums.class, intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.facebookAlbumsList);
		// Waits up to 100 × 50 ms until the list has an adapter or the picker is finishing; either
		// way the picker is returned for the caller to check.
		for (int i = 0; i < 100 && list.getAdapter() == null && !picker.isFinishing(); i++) {
			Thread.sleep(50);
			idle();
		}
		return picker;
	}

	/**
	 * Runs the sync service's dispatch at once, one after the other, until the condition holds: the
	 * service's single dispatch thread has finished it when a task queued behind it has run.
	 */
	private void dispatchUntil(PecanSynchronizationService service, Callable<Boolean> done) throws Exception {
		// processMessage(long) and _executor are private, so they are reached by reflection; 0L is
		// the argument passed on every round.
		Method process = PecanSynchronizationService.class.getDeclaredMethod("processMessage", long.class);
		process.setAccessible(true);
		Field executor = PecanSynchronizationService.class.getDeclaredField("_executor");
		executor.setAccessible(true);
		// At most 20 rounds are run, and the assertion after the loop fails the test if the
		// condition never held.
		for (int i = 0; i < 20 && !done.call(); i++) {
			process.invoke(service, 0L);
			((ExecutorService) executor.get(service)).submit(new Runnable() {
				public void run() {
				}
			}).get();
			// Idling runs what the dispatch posted to the main thread before the condition is
			// checked again.
			idle();
		}
		assertTrue(done.call());
	}

	private PictureInfo picture(String path) {
		// Looks the picture up by its file path in the PICT_PATH column.
		return (PictureInfo) PersistManager.getInstance().findPersistable(PictureInfo.class, "PICT_PATH=?", new String[] {path}, null, null, null, null);
	}

	private boolean queued(String text) {
		// Scans every persisted Message and compares its text, so it reports whether any one
		// matches.
		List messages = PersistManager.getInstance().retrieveAll(Message.class);
		for (Object m : messages)
			if (text.equals(((Message) m).getText()))
				return true;
		return false;
	}

	/** Signs in on the stand-in and stores the token as the app does. */
	private String connect() throws IOException {
		// The access_token call returns the bare token as its body; it is stored under
		// access_token, the key the app reads.
		String token = call("GET", "oauth/access_token?client_id=test", null, null);
		facebookPrefs.edit().putString("access_token", token).commit();
		return token;
	}

	private JSONArray data(String path, String token) throws Exception {
		// Graph list replies wrap their items in a "data" array, and only that array is returned.
		return new JSONObject(call("GET", path, token, null)).getJSONArray("data");
	}

	private String call(String method, String path, String token, String body) throws IOException {
		// The token is joined with "&" when the path already has a query and with "?" otherwise;
		// for example "me/feed" with token t becomes base + "me/feed?access_token=t", and a null
		// token leaves the path as it is.
		String url = base + path + (token == null ? "" : (path.contains("?") ? "&" : "?") + "access_token=" + token);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// Reading the error stream for status 400 and above returns the error body as text instead
		// of throwing, and try-with-resources closes the stream.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
