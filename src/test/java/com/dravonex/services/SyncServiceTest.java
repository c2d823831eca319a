/*
 * Runs the synchronization service and the durable timer service under Robolectric. startSync
 * launches the Cometo activity, which records the service starts, and startedService pulls those
 * recorded intents to build each service. Tests put messages on the shared MessageQueue. dispatch
 * then runs one send on the service's executor, waits for its Future and idles the main looper so
 * the handler applies the result. Each test then checks the queue, the dead-letter queue and what
 * the local SyncServer recorded for each operation. Network state is set through the
 * ConnectivityManager shadow, and the database is reset before and after every test.
 */
package com.dravonex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dravonex.Cometo;
import com.dravonex.Define;
import com.dravonex.R;
import com.dravonex.communication.JSONSerializer;
import com.dravonex.communication.MessageQueue;
import com.dravonex.communication.SavePicResponce;
import com.dravonex.communication.WhoTagInfo;
import com.dravonex.dataEntities.DurableTimerInfo;
import com.dravonex.dataEntities.Message;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.dataEntities.WhatTag;
import com.dravonex.dataEntities.WhereTag;
import com.dravonex.dataEntities.WhoTag;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.TagManager;
import com.dravonex.persist.PersistManager;
import com.dravonex.persist.TestDatabase;
import com.dravonex.subviews.PreviewLayout;
import com.dravonex.stubs.SyncServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/**
 * The sync service and the timer service, started the way the app starts them (the boot broadcast),
 * against the stand-in sync server on a free loopback port. A dispatch is asked for at once
 * (processMessage(0)) instead of waiting the service's 60 seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	private Application app;
	private SharedPreferences prefs;
	private SyncServer server;
	/**
	 * The controllers stay null until a test starts that service, so tearDown only stops what was
	 * started.
	 */
	private ServiceController<PecanSynchronizationService> sync;
	private ServiceController<DurableTimerService> timers;
	private ActivityController<Cometo> cometo;
	/**
	 * The queue is fetched when the test instance is built, before setUp resets the database.
	 */
	private MessageQueue queue = MessageQueue.getQueue();

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("Cometo", Context.MODE_PRIVATE);
		// Every test starts on a connected, non-roaming Wi-Fi network.
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		// Port 0 lets the system choose a free port, and getUri reports the port actually bound.
		server = new SyncServer(0);
		server.start();
		// TagManager is a singleton, so tags set by an earlier test are cleared first.
		TagManager.getInstance().clearTag();
	}

	@After
	public void tearDown() {
		if (sync != null) {
			// The executor is shut down first, so no dispatch still in flight outlives the test
			// and reaches the database reset below.
			sync.get()._executor.shutdownNow();
			sync.get().killTheKiller();
			sync.destroy();
		}
		if (timers != null) {
			timers.destroy();
		}
		if (cometo != null) {
			cometo.destroy();
		}
		server.stop();
		TestDatabase.reset();
	}

	@Test
	public void createdTagsAndAlbumReachTheServerAndLeaveTheQueue() throws Exception {
		// With UsePecanServer on and the local server's URI set, the service really posts each
		// message over HTTP.
		prefs.edit().putBoolean("UsePecanServer", true).putString("PecanServerUri", server.getUri()).commit();
		startSync();

		TagManager tags = TagManager.getInstance();
		WhatTag what = new WhatTag();
		what.set_what("birthday");
		tags.setWhatTag(what);
		WhereTag where = new WhereTag();
		where.set_firstLine("Main street 1");
		tags.setWhereTag(where);
		tags.setWhoTag(new WhoTag("ann", "Ann B", null));
		// pinTag queues one message for each of the three tags, and creating the album queues the
		// fourth, which gives the 4 below.
		tags.pinTag();
		AlbumManager.getInstance().createNewAlbum("Trip", null, 0, 0, "Trip", null, null);
		assertEquals(4, queue.size());

		// Each dispatch sends one message, so it takes four dispatches to drain the queue.
		for (int i = 0; i < 4; i++) {
			dispatch();
		}
		assertEquals(0, queue.size());
		assertEquals(0, queue.DLQsize());
		assertEquals("birthday", only("TagHandler#createWhatTag").getString("whatTagText"));
		assertEquals("Main street 1", only("TagHandler#createWhereTag").getString("firstLine"));
		assertEquals("Ann B", only("TagHandler#createWhoTag").getString("displayName"));
		assertEquals("Trip", only("AlbumHandler#create").getString("_name"));
	}

	@Test
	public void failedConnectionKeepsTheMessageAndAnErrorReplyMovesItToTheDeadLetters() throws Exception {
		int closedPort;
		// Binding port 0 and then closing the socket leaves a loopback port with nothing
		// listening, so the first send is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		prefs.edit().putBoolean("UsePecanServer", true)
				.putString("PecanServerUri", "http://127.0.0.1:" + closedPort + SyncServer.PATH).commit();
		startSync();
		queue.addJsonMessage("TagHandler#renameWhatTag", "{\"whatTagId\":0}");

		// A refused connection leaves the message in the main queue and keeps it out of the dead
		// letters.
		dispatch();
		assertEquals(1, queue.size());
		assertEquals(0, queue.DLQsize());

		prefs.edit().putString("PecanServerUri", server.getUri()).commit();
		// Once pointed at the running server, the renameWhatTag message gets an error reply and
		// moves to the dead-letter queue.
		dispatch();
		assertEquals(0, queue.size());
		assertEquals(1, queue.DLQsize());
	}

	@Test
	public void withoutTheServerEachMessageIsAcknowledgedLocally() throws Exception {
		// UsePecanServer is never set here, so the message leaves the queue without the server
		// recording any request.
		prefs.edit().putString("PecanServerUri", server.getUri()).commit();
		startSync();
		WhatTag what = new WhatTag();
		what.set_what("beach");
		TagManager.getInstance().setWhatTag(what);
		TagManager.getInstance().pinTag();
		assertEquals(1, queue.size());

		dispatch();
		assertEquals(0, queue.size());
		assertEquals(0, queue.DLQsize());
		assertTrue(server.getRecords("TagHandler#createWhatTag").isEmpty());
	}

	/** A reply shape with field types the app's own messages don't carry yet. */
	public static class Reading {
		Float level;
		Double ratio;
		Boolean done;
		WhoTagInfo who;
	}

	@Test
	public void jsonRoundTripKeepsNumbersBooleansNestedObjectsAndInheritedFields() throws Exception {
		// This is the blackEntities WhatTag, not the dataEntities one imported above. Its tag
		// number must come back as the Long 7.
		com.dravonex.blackEntities.WhatTag tag = new com.dravonex.blackEntities.WhatTag(0, 1, "beach", 7L);
		assertEquals(Long.valueOf(7), ((com.dravonex.blackEntities.WhatTag) JSONSerializer.deSerialize(
				new JSONObject(JSONSerializer.serialize(tag)), com.dravonex.blackEntities.WhatTag.class)).getTagNumber());

		SavePicResponce reply = (SavePicResponce) JSONSerializer.deSerialize(new JSONObject(
				JSONSerializer.serialize(new SavePicResponce("r1", 2, 4, "unknown operation"))), SavePicResponce.class);
		assertEquals(Integer.valueOf(4), reply.getErrorType());
		assertEquals("unknown operation", reply.getErrorText());

		Reading reading = new Reading();
		reading.level = 2.5f;
		// 2.0 is whole-valued, so this checks that a Double field is rebuilt as a Double even if
		// the JSON holds a whole number.
		reading.ratio = 2.0;
		reading.done = true;
		reading.who = new WhoTagInfo("Ann", "u1");
		Reading back = (Reading) JSONSerializer.deSerialize(new JSONObject(JSONSerializer.serialize(reading)), Reading.class);
		assertEquals(Float.valueOf(2.5f), back.level);
		assertEquals(Double.valueOf(2.0), back.ratio);
		assertEquals(Boolean.TRUE, back.done);
		assertEquals("Ann", back.who.getName());
	}

	@Test
	public void networkPreferencesDecideWhetherAMessageIsSent() throws Exception {
		// With Wi-Fi disallowed, the message stays queued on the Wi-Fi network set up in setUp.
		prefs.edit().putBoolean("wiFiAllowed", false).commit();
		startSync();
		queue.addJsonMessage("TagHandler#createWhatTag", "{\"whatTagId\":0}");
		dispatch();
		assertEquals("Wi-Fi not allowed", 1, queue.size());

		// mobileAllowed has not been set, and on non-roaming mobile the same message is sent.
		changeNetwork(ConnectivityManager.TYPE_MOBILE, false);
		dispatch();
		assertEquals("mobile, not roaming", 0, queue.size());

		queue.addJsonMessage("TagHandler#createWhatTag", "{\"whatTagId\":0}");
		// While roaming, the message waits until roamingAllowed is turned on, and the next
		// dispatch then sends it.
		changeNetwork(ConnectivityManager.TYPE_MOBILE, true);
		dispatch();
		assertEquals("roaming not allowed", 1, queue.size());
		prefs.edit().putBoolean("roamingAllowed", true).commit();
		dispatch();
		assertEquals("roaming allowed", 0, queue.size());

		queue.addJsonMessage("TagHandler#createWhatTag", "{\"whatTagId\":0}");
		// Turning mobileAllowed off blocks the send, even though roaming is allowed.
		prefs.edit().putBoolean("mobileAllowed", false).commit();
		dispatch();
		assertEquals("mobile not allowed", 1, queue.size());
	}

	@Test
	public void connectivityChangeReschedulesTheOnePendingDispatch() throws Exception {
		startSync();
		// The Future scheduled at start is kept, so the test can see the connectivity broadcast
		// cancel it.
		java.util.concurrent.Future<?> pending = sync.get()._pendingDispatch;

		changeNetwork(ConnectivityManager.TYPE_MOBILE, false);
		assertEquals(ConnectivityManager.TYPE_MOBILE, sync.get().get_networkInfo().getType());
		assertTrue(pending.isCancelled());
		// A replacement dispatch has been scheduled and has not run yet, so exactly one dispatch
		// is still pending.
		assertTrue(!sync.get()._pendingDispatch.isDone());
	}

	@Test
	public void expiredTimersQueueTheCaptionAndThePhotoOnceAndAreDeleted() throws Exception {
		// A zero upload timeout, together with the timer interval set in startTimers, lets the
		// timers expire inside the polling loop below.
		prefs.edit().putInt("pictureUploadTimeout", 0).commit();
		startSync();
		startTimers();
		PersistManager pm = PersistManager.getInstance();
		// The first picture is already queued. The second has not been requested until PecanSend
		// asks for it below.
		pm.persist(new PictureInfo("/sdcard/Cometo/Pictures/p1.jpg", 0L, Define.SEND_STATUS_QUEUED));
		PictureInfo captioned = (PictureInfo) pm.findLastPersistable(PictureInfo.class);
		pm.persist(new PictureInfo("/sdcard/Cometo/Pictures/p2.jpg", 0L, Define.SEND_STATUS_NOT_REQUESTED));

		DurableTimerService.delayedPost(DurableTimerService.PROCESS_CAPTION_METHOD, "Sunset", captioned);
		assertTrue(PreviewLayout.PecanSend("/sdcard/Cometo/Pictures/p2.jpg"));
		// Both the caption post and PecanSend leave a durable timer row, so two rows are stored
		// before either timer fires.
		assertEquals(Long.valueOf(2), pm.getSize(DurableTimerInfo.class));

		// Polls for up to ten seconds for both messages, then waits once more so that a second
		// firing would show up as an extra message.
		long deadline = System.currentTimeMillis() + 10000;
		while (queue.size() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		Thread.sleep(1500); // one more timer check
		assertEquals(2, queue.size());
		Message caption = queue.remove();
		// The caption message is type 103, with the picture id as its text and the caption as its
		// data. The photo message is type 102, with the path as its text.
		assertEquals(103, caption.get_type());
		assertEquals(captioned.get_id().toString(), caption.getText());
		assertEquals("Sunset", new String(caption.get_data()));
		Message photo = queue.remove();
		assertEquals(102, photo.get_type());
		assertEquals("/sdcard/Cometo/Pictures/p2.jpg", photo.getText());
		// Queuing the photo marks the second picture as queued, and both timer rows are deleted.
		assertEquals(Define.SEND_STATUS_QUEUED, ((PictureInfo) pm.findLastPersistable(PictureInfo.class)).get_sendStatus());
		assertEquals(Long.valueOf(0), pm.getSize(DurableTimerInfo.class));
	}

	@Test
	public void aPhotoTimerFindsItsPictureByIdEvenBehindATimerWhoseHandlerIsUnknown() throws Exception {
		prefs.edit().putInt("pictureUploadTimeout", 0).commit();
		startSync();
		startTimers();
		PersistManager pm = PersistManager.getInstance();
		pm.persist(new PictureInfo("/sdcard/Cometo/Pictures/p1.jpg", 0L, Define.SEND_STATUS_STAGED));
		PictureInfo photo = (PictureInfo) pm.findLastPersistable(PictureInfo.class);

		// A timer with a handler name the service does not know is posted first, and the short
		// pause puts the photo timer after it.
		DurableTimerService.delayedPost("processVideo", "", photo);
		Thread.sleep(5);
		DurableTimerService.delayedPost(DurableTimerService.PROCESS_PHOTO_METHOD, "", photo);
		long deadline = System.currentTimeMillis() + 10000;
		// Waits until the photo is queued and every timer row, including the unknown one, has been
		// removed.
		while ((queue.size() < 1 || pm.getSize(DurableTimerInfo.class) > 0) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		// Only the photo is queued; the unknown timer adds no message.
		assertEquals(1, queue.size());
		assertEquals("/sdcard/Cometo/Pictures/p1.jpg", queue.remove().getText());
		assertEquals(Long.valueOf(0), pm.getSize(DurableTimerInfo.class));
	}

	@Test
	public void aMessageThatCannotBeHandledGoesToTheDeadLettersAndTheNextIsSent() throws Exception {
		startSync();
		PictureInfo pi = new PictureInfo("/sdcard/Cometo/Pictures/p1.jpg", 0L, Define.SEND_STATUS_SENT);
		pi.set_facebookId("123");
		PersistManager.getInstance().persist(pi);
		pi = (PictureInfo) PersistManager.getInstance().findLastPersistable(PictureInfo.class);
		// a Facebook tag message whose data is not the tag's JSON
		queue.addMessage(104, pi.get_id().toString(), "Ann".getBytes());
		queue.addJsonMessage("TagHandler#createWhatTag", "{\"whatTagId\":0}");

		// The first dispatch cannot handle the tag message and moves it to the dead letters. The
		// second dispatch then sends the remaining message.
		dispatch();
		assertEquals(1, queue.size());
		assertEquals(1, queue.DLQsize());
		dispatch();
		assertEquals(0, queue.size());
	}

	@Test
	public void destroyingTheSyncServiceStopsItsDispatchAndKillTimer() throws Exception {
		startSync();
		PecanSynchronizationService service = sync.get();
		sync.destroy();
		// Cleared so that tearDown does not destroy the service a second time.
		sync = null;

		assertTrue(service._executor.isShutdown());
		assertNull(service._killRequestTimer);
		// a dispatch that ends after the destroy schedules nothing more
		android.os.Message late = android.os.Message.obtain(service._handler, 150);
		late.arg1 = 152;
		// The message goes straight to the destroyed service's handler, and the looper is idled so
		// it is handled before the check.
		late.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(service._killRequestTimer);
	}

	@Test
	public void notificationShowsWhileTheSyncServiceRuns() throws Exception {
		startSync();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The running service's notification is looked up by id 1.
		Notification shown = shadowOf(notifications).getNotification(1);
		assertNotNull(shown);
		assertEquals(R.drawable.cometoicon_bw_small, shown.icon);
		assertEquals(app.getString(R.string.notification_bar_label), shown.tickerText.toString());

		sync.get()._executor.shutdownNow();
		// Destroying the service removes the notification.
		sync.destroy();
		sync = null;
		assertNull(shadowOf(notifications).getNotification(1));

		prefs.edit().putBoolean("notificationIcon", false).commit();
		// The activity is destroyed, so startSync relaunches it with notificationIcon off before
		// starting the service again.
		cometo.destroy();
		cometo = null;
		startSync();
		assertNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void bootBroadcastStartsBothServices() {
		// The broadcast only records the two service starts. The services are then built from
		// those intents, and startedService fails the test if either start is missing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		sync = Robolectric.buildService(PecanSynchronizationService.class,
				startedService(PecanSynchronizationService.class)).create();
		timers = Robolectric.buildService(DurableTimerService.class, startedService(DurableTimerService.class)).create();
		assertNotNull(PecanSynchronizationService.getHandler());
		assertTrue(DurableTimerService.isRunning());
	}

	/** Starts the app as the launcher does; Cometo starts the services. */
	private void startSync() {
		// The activity is launched once per test; later calls only start another service instance.
		if (cometo == null) {
			prefs.edit().putInt("Started", 1).commit();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			cometo = Robolectric.buildActivity(Cometo.class, launch).setup();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent intent = startedService(PecanSynchronizationService.class);
		// Builds the service from the recorded intent, then runs create and startCommand with
		// start id 1.
		sync = Robolectric.buildService(PecanSynchronizationService.class, intent).create().startCommand(0, 1);
	}

	private void startTimers() {
		Intent intent = startedService(DurableTimerService.class);
		timers = Robolectric.buildService(DurableTimerService.class, intent);
		// The timer interval is set on the instance before create, so the service uses it from the
		// start.
		timers.get().mTimerTimeout = 1;
		timers.create().startCommand(0, 1);
	}

	/** The recorded start of the service, resolved through the manifest. */
	private Intent startedService(Class<?> service) {
		Intent intent;
		// Recorded starts are consumed in order. Starts for other services are skipped and lost,
		// so each call takes the next matching one.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info != null && info.serviceInfo.name.equals(service.getName())) {
				return intent;
			}
		}
		// fail throws, so the return below is never reached.
		fail("no start of " + service.getName());
		return null;
	}

	/** Runs one dispatch now and hands its result to the service's handler. */
	private void dispatch() throws Exception {
		PecanSynchronizationService service = sync.get();
		service.processMessage(0);
		// Waiting on the Future lets the background send finish first. Idling the looper then runs
		// the handler work that the send posts.
		service._pendingDispatch.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setNetwork(int type, boolean roaming) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		info.setRoaming(roaming);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the shadow's active network changes and no broadcast is sent, so a running service
		// is not told about it.
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Sets the network and sends the connectivity broadcast the service listens to. */
	private void changeNetwork(int type, boolean roaming) {
		setNetwork(type, roaming);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the broadcast to the service's receiver before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JSONObject only(String operation) {
		// Asserts that the server recorded exactly one request for the operation, then returns its
		// JSON body.
		assertEquals(operation, 1, server.getRecords(operation).size());
		return server.getRecords(operation).get(0);
	}
}
