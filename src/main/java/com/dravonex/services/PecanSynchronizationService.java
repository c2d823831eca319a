/*
 * Runs a background polling loop that drains a persistent outgoing message queue one message at a
 * time, sending JSON requests to a server and pictures, captions and tags to Facebook.
 * processMessage schedules a MessageDispatcher on a single-thread executor. The dispatcher peeks
 * at the queue head, checks the network against the user's preferences, handles the head by its
 * type and posts an outcome (what 150) to SyncMessageHandler. The handler removes the head on
 * success, moves it to the dead letter queue on an error response, or leaves it in place when
 * nothing was handled. It then always schedules the next poll: 10 seconds when more messages wait,
 * 60 otherwise. A Timer armed on each poll cancels a dispatch that outlives its deadline, and the
 * handler cancels that Timer when a result arrives.
 */
package com.dravonex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dravonex.Cometo;
import com.dravonex.Define;
import com.dravonex.R;
import com.dravonex.blackEntities.PictureLocation;
import com.dravonex.blackEntities.PictureTag;
import com.dravonex.communication.HTTPConnector;
import com.dravonex.communication.JSONSerializer;
import com.dravonex.communication.MessageQueue;
import com.dravonex.communication.ServerResponce;
import com.dravonex.communication.WhoTagInfo;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.Message;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.dataEntities.Users;
import com.dravonex.dataEntities.WhatTag;
import com.dravonex.dataEntities.WhereTag;
import com.dravonex.dataEntities.WhoTag;
import com.dravonex.exceptions.HttpCommException;
import com.dravonex.exceptions.SendPictureFatalException;
import com.dravonex.facebook.FacebookBusinessException;
import com.dravonex.facebook.FacebookPictureInfo;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.facebook.data.FacebookAlbum;
import com.dravonex.listeners.ConnStateBroadcastReceiver;
import com.dravonex.persist.PersistManager;
import com.dravonex.utils.GenUtils;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PecanSynchronizationService extends Service {
	static final String TAG = PecanSynchronizationService.class.getName();
	
	/**
	 * Single thread, so dispatches run one after another and never overlap; created in onCreate
	 * and shut down in onDestroy, after which processMessage schedules nothing.
	 */
	ScheduledExecutorService _executor;	
	/**
	 * Watchdog for the current poll; replaced on every processMessage call and cancelled by
	 * killTheKiller.
	 */
	Timer _killRequestTimer = null;
	/**
	 * Most recently scheduled dispatch; cancelled without interrupting when processMessage
	 * schedules another before it has run.
	 */
	ScheduledFuture _pendingDispatch = null;
	/**
	 * Created with the service, so it is bound to the looper of the thread constructing the
	 * service; outcomes are handled there, not on the executor thread.
	 */
	Handler _handler = new SyncMessageHandler();
	
	Notification _notification = null;

	/**
	 * Cached network read by the dispatcher to decide whether to send; refreshed by processMessage
	 * only while null, by the handler on what 100, and by set_networkInfo.
	 */
	NetworkInfo _networkInfo = null;
	IBinder _binder = new SyncBinder();
	QueueStatus _qStatus = new QueueStatus();

	/**
	 * Static copy of _handler so code without a service reference can post to the loop; null
	 * before onCreate and after onDestroy.
	 */
	static Handler _myHandler = null;
	
	/**
	 * Reads the same private "Cometo" preferences file the dispatcher uses for the server URI and
	 * the UsePecanServer flag.
	 */
	final boolean getBooleanPreference(String preferenceName, boolean defaultValue){
		
		Context context = this.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("Cometo", Context.MODE_PRIVATE);
		return pref.getBoolean(preferenceName, defaultValue);
	}
	
	public static Handler getHandler(){
		return _myHandler;
	}
	
	
	/**
	 * Stops the watchdog timer and drops it; does nothing when none is armed.
	 */
	final synchronized void killTheKiller(){
		
		if (_killRequestTimer != null){
			_killRequestTimer.cancel();
			_killRequestTimer = null;
		}
	}
	//
	// at the moment we do not perform fancy retries. If something fails, just wait
	// for the next event and try to send the entire thing again ..
	//
	final void processMessage(long delayInSeconds){
		
		// The watchdog deadline is this allowance plus the scheduling delay, e.g. a 60 s delay on
		// Wi-Fi gives 60000 + 1000*60 = 120000 ms.
		long killTimeMillisecond = Define.LONG_MINUTE; // one minute
		
		// A dispatch that ends after onDestroy schedules nothing more.
		if (_executor.isShutdown())
			return;
		
		// A cached value stays until the handler or set_networkInfo replaces it; a null result
		// means no active network and keeps the one-minute allowance.
		if (_networkInfo == null){
			ConnectivityManager connectivityManager =
		    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			_networkInfo = connectivityManager.getActiveNetworkInfo();
		}
		
		if (_networkInfo != null && _networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
			// On mobile, e.g. with a 10 s delay the deadline is 900000 + 10000 = 910000 ms.
			killTimeMillisecond = 900000; // fifteen minutes
		}
		
		// schedule a massage processing; a dispatch still waiting is replaced, so one chain polls
		if (_pendingDispatch != null)
			_pendingDispatch.cancel(false);
		// The executor calls the dispatcher's run method on its own thread, passing it the handler
		// to report to.
		ScheduledFuture f = _executor.schedule(new MessageDispatcher("MQ", this._handler), delayInSeconds, TimeUnit.SECONDS);
		_pendingDispatch = f;
		
		// Cancels the previous watchdog before arming a new one, so at most one watchdog is
		// pending.
		killTheKiller();
		_killRequestTimer = new Timer();
		
        // Captures f itself rather than reading _pendingDispatch, so this watchdog only ever
        // affects the dispatch scheduled in this call.
        CommunicationTimerTask timerTask = new CommunicationTimerTask(f){
			
			@Override
			public void run()
			{
				Log.i(PecanSynchronizationService.TAG, "going to cancel future pending request");
				// A finished or cancelled dispatch is left alone; cancelling one that has not
				// started yet means it never runs and posts no outcome.
				if(!_future.isDone() && !_future.isCancelled()){
					
					Log.i(PecanSynchronizationService.TAG, "canceling future pending request");
					// cancel the task if it did not end yet.
					_future.cancel(true);
				}
			}
		};

		// The delay is added because the deadline counts from now, not from when the dispatch
		// starts.
		_killRequestTimer.schedule(timerTask, killTimeMillisecond + 1000*delayInSeconds);

	}
	
	
	
	private void makeToast(String msg){
		Toast.makeText(getBaseContext(), 
		    msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Records a successful Facebook upload: the PictureInfo whose PICT_PATH equals the queue
	 * message text is marked sent, with the big and small image URLs and the fbid query parameter
	 * of the returned link. A createPictureLocation JSON message is then appended to the queue. If
	 * no picture has that path, nothing happens.
	 */
	private void postProcessFacebookPictureResponce(com.dravonex.dataEntities.Message message, FacebookPictureInfo picInfo){
		
		// Find PictureInfo object
		PersistManager pm = PersistManager.getInstance();
		PictureInfo pi = (PictureInfo) pm.findPersistable(PictureInfo.class, "PICT_PATH=?", new String[] {message.getText()}, null, null, null, null);
		if (pi != null){
			pi.set_sent(true);
			pi.set_remoteLocation(picInfo.getSrc_big());
			pi.set_remoteLocationThumb(picInfo.getSrc_small());
			String facebookId = Uri.parse(picInfo.getLink()).getQueryParameter("fbid");
			pi.set_facebookId(facebookId);
			pm.updatePersistable(pi);
			
			// create PictureLocation JSON object
			Users u = (Users) pm.findFirstPersistable(Users.class);
			// -1 stands for no Users row; the long common user number is narrowed to int for
			// PictureLocation.
			int commonUserNumber = -1;
			if(u != null)
				commonUserNumber = (int) u.get_commonUser();
			PictureLocation pl = new PictureLocation(
					pi.get_id().intValue(), 
					commonUserNumber,
					pi.get_remoteLocation(), 
					pi.get_remoteLocationThumb(), 
					pi.get_pictureNumber());
			
			// create PictureLocation message
			String type = String.format("%s#%s", "PictureLocationHandler", "createPictureLocation");
			// The type text "PictureLocationHandler#createPictureLocation" is later split on '#'
			// by the dispatcher into handler type and operation.
			MessageQueue.getQueue().addJsonMessage(type, JSONSerializer.serialize(pl));
			
		}
	}
	
	/**
	 * Uploads the picture whose path is the message text. When the album id is not -1, the
	 * FacebookAlbum whose ID equals the album's refId supplies the name and, unless its id is
	 * "-1", the aid from its link; otherwise fbAlbumId stays null. Facebook error 321 gets one
	 * retry into a new album; any other Facebook error becomes an IOException, which the
	 * dispatcher turns into a dead-letter move.
	 */
	final void sendPictureToFacebook(com.dravonex.dataEntities.Message message, AlbumInfo album, String pecanAlbumName)
	throws HttpCommException, FacebookBusinessException, IOException{
		String fbAlbumName = pecanAlbumName;
		String fbAlbumId = null;
		FacebookPictureInfo picInfo = null;
		FacebookProcessor fProcessor = new FacebookProcessor();
		
		// retrieve the facebook album info, for feteching the facebook album name
		if(album.get_id() != -1){
			List fAlbums = PersistManager.getInstance()
			.retrieveAllWithQuery(FacebookAlbum.class, 
					"ID=" + album.get_refId(), 
					null, null, null, null, null);
			
			if (fAlbums != null && fAlbums.size() > 0){
				FacebookAlbum fAlbum = (FacebookAlbum) fAlbums.get(0);
				fbAlbumName = fAlbum.getName(); // get the real pecan album name
				
				if(!fAlbum.getId().equals("-1"))
					fbAlbumId = Uri.parse(fAlbum.getLink()).getQueryParameter("aid");
			}	
		}
		
		try{
			
			// try to put the file
			picInfo = fProcessor.publishPicture(message.getText(), fbAlbumId, null, getApplicationContext());
		}catch (FacebookBusinessException fException) {
			
			switch (fException.getFacebookErrorCode()) {
				case 321:
					// create a new album & a DIFFERENT fb album
					FacebookAlbum fAlbum = fProcessor.createClientAlbum(fbAlbumName + "1", getApplicationContext());
					if (fAlbum != null){
						String newFbAlbumId = Uri.parse(fAlbum.getLink()).getQueryParameter("aid");
						picInfo = fProcessor.publishPicture(message.getText(), newFbAlbumId, null, getApplicationContext());
					}
					break;
					
				default:
					throw new IOException();
			}
		}
		
		// if there is a returned value, make post process
		if (picInfo != null)
			postProcessFacebookPictureResponce(message, picInfo);
		
	
	}

	/**
	 * Shows notification id 1, which opens the Cometo launcher activity, unless the global
	 * application context is not yet set or the "notificationIcon" preference (default true) is
	 * off. Any failure is shown as a toast instead of escaping onCreate; onDestroy cancels the
	 * same id.
	 */
	private void setNotification(){
		
		if(Cometo.getGlobalApplicationContext() == null)
			return;
		
		Context context = Cometo.getGlobalApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("Cometo", Context.MODE_PRIVATE);
		boolean isPecanNotificationRequired  =  pref.getBoolean("notificationIcon", true);
		
		if(!isPecanNotificationRequired)
			return;
		
		try{
			NotificationManager notificationManager = (NotificationManager) this
			.getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = R.drawable.cometoicon_bw_small;
			CharSequence tickerText = getString(R.string.notification_bar_label);
			long when = System.currentTimeMillis();
			_notification = new Notification(icon, tickerText, when);
			
			CharSequence contentTitle = getString(R.string.app_name);
			CharSequence contentText = getString(R.string.notification_description);

			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			notificationIntent.setClass(getApplicationContext(), Cometo.class);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.setAction(Intent.ACTION_MAIN);

			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, notificationIntent, 0);

			_notification.setLatestEventInfo(getApplicationContext(), contentTitle,
					contentText, contentIntent);

			notificationManager.notify(1, _notification);
		}catch(Exception e){
			makeToast(e.getMessage());
		}

	}


	public NetworkInfo get_networkInfo() {
		return _networkInfo;
	}


	/**
	 * Handed to bound clients; numberOfMessages mirrors arg2 of the last outcome the handler
	 * processed.
	 */
	public QueueStatus get_qStatus() {
		return _qStatus;
	}


	/**
	 * Clients that bind get a SyncBinder and from it this service instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		
		return _binder;
	}


	/**
	 * The static handler and executor must exist before processMessage runs; the persistence layer
	 * is opened before the first dispatch, which runs 60 seconds later.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// initialise class members
		_myHandler = this._handler;
		_executor = Executors.newSingleThreadScheduledExecutor();
		
		Log.d(TAG, TAG + " Created");
		
		// register for connectivity change broadcast
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnStateBroadcastReceiver  receiver = new ConnStateBroadcastReceiver();
        registerReceiver(receiver, filter);
        
        // set notification reference
        setNotification();
        
        PersistManager.getInstance().initPersistManager(getApplicationContext(), "Pecan.db");
        processMessage(60); // sleep for 60 seconds
	}


	/**
	 * shutdownNow interrupts a running dispatch and drops scheduled ones before the persistence
	 * layer closes, and killTheKiller ends the watchdog timer's thread.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// No dispatch is run or scheduled once the persistence layer is closed.
		_executor.shutdownNow();
		killTheKiller();
		PersistManager.getInstance().exitPersistManager();
		
		NotificationManager notificationManager =
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
		
		_myHandler = null;
	}


	@Override
	public void onStart(Intent intent, int startId) {
		
	}


	public void set_networkInfo(NetworkInfo info) {
		_networkInfo = info;
	}


	public void set_qStatus(QueueStatus status) {
		_qStatus = status;
	}
	
	
	/**
	 * TimerTask carrying the future it guards; processMessage supplies the run body in an
	 * anonymous subclass.
	 */
	public abstract class CommunicationTimerTask extends TimerTask {
		 
		 ScheduledFuture _future = null;
		 
		 public CommunicationTimerTask(ScheduledFuture f){
			 _future = f;
		 } 
	 }
	
	
	/**
	 * Although it extends HandlerThread, here it is used as a Runnable whose run method executes
	 * on the executor thread.
	 */
	class MessageDispatcher extends HandlerThread{

		Handler _parentHandler;
		
		public MessageDispatcher(String name, Handler h){
		  super(name);
		  _parentHandler = h;
		}

		/**
		 * Builds a PictureTag from the tag numbers of the picture's what, where and who tags. Each
		 * is left null when the picture has no such tag or the tag row is missing. The tag is
		 * appended as a createPictureTag JSON message, with common user number -1 when there is no
		 * Users row.
		 */
		private void postProcessSetCaption(PictureInfo pictureInfo){
			PersistManager persistMan = PersistManager.getInstance();
			Users user = (Users) persistMan.findFirstPersistable(Users.class);
			long commonUserNumber = -1;
			if(user != null)
				commonUserNumber = user.get_commonUser();
			
			Long what = null;
			Long where = null;
			Long who = null;
			
			// get PictureTag attributes ..
			if(pictureInfo.get_whatTag() != null){
				WhatTag whatTag = (WhatTag) persistMan.findPersistable(WhatTag.class, pictureInfo.get_whatTag().toString());
				if(whatTag != null)
					what = whatTag.get_tagNumber();		
			}
			if(pictureInfo.get_whereTag() != null){
				WhereTag whereTag = (WhereTag) persistMan.findPersistable(WhereTag.class, pictureInfo.get_whereTag().toString());
				if(whereTag != null)
					where = whereTag.get_tagNumber();
			}
			if(pictureInfo.get_whoTag() != null){
				WhoTag whoTag = (WhoTag)persistMan.findPersistable(WhoTag.class, pictureInfo.get_whoTag().toString());
				if(whoTag != null)
					who = whoTag.get_tagNumber();
			}
			
			PictureTag tag = new PictureTag(0, 
					pictureInfo.get_pictureNumber(), 
					(int) commonUserNumber,
					what, who, where);
			String requestType = String.format("%s#%s", "PictureLocationHandler", "createPictureTag");
			MessageQueue.getQueue().addJsonMessage(requestType, JSONSerializer.serialize(tag));
		}
		
	    /**
	     * Handles at most the queue head per call and reports in one android.os.Message. arg1 152
	     * means nothing was handled and the head stays. arg1 151 means handled: obj is null or a
	     * ServerResponce that decides removal or dead-lettering, and arg2 is the count left after
	     * the head.
	     */
	    public void run() {
	    	  

	    	  Log.i(PecanSynchronizationService.TAG, "processing pending messages");
	          // Default outcome is not handled, which stands when the network is unusable or the
	          // queue is empty.
	          android.os.Message message = new android.os.Message();
	          message.what = 150;
	          message.obj = null;
	          message.arg1 = 152;
	          message.arg2 = 0;
	          
	          PecanSynchronizationService service = PecanSynchronizationService.this;
	          
	          try{
		          boolean wiFiAllowed = service.getBooleanPreference("wiFiAllowed", true);
		          boolean mobileAllowed = service.getBooleanPreference("mobileAllowed", true);
		          boolean roamingAllowed = service.getBooleanPreference("roamingAllowed", false);
		          boolean connect = false;
		          
		          // Sends only over a connected network that is Wi-Fi with wiFiAllowed, or mobile
		          // with mobileAllowed and either not roaming or roamingAllowed; with the
		          // defaults, roaming mobile data is refused.
		          if(service.get_networkInfo() != null && 
						(
							(wiFiAllowed && service.get_networkInfo().getType() == ConnectivityManager.TYPE_WIFI) ||
						    ((!service.get_networkInfo().isRoaming() || roamingAllowed) && service.get_networkInfo().getType() == ConnectivityManager.TYPE_MOBILE && mobileAllowed)
		                  )
		        		  && service.get_networkInfo().isConnected())
		        		  connect = true;
		          
		          if(connect){
		        	  MessageQueue queue = MessageQueue.getQueue();
		        	  // peek leaves the head in the queue; only the handler removes it, after
		        	  // seeing the outcome.
		        	  com.dravonex.dataEntities.Message msg = queue.peek();
		        	  
		        	  if(msg != null){
		        		  String type = "Default";
		        		  String operation = "Default";
		        		  
		        		  String qMessageType = msg.getText();
		        		  // E.g. "PictureLocationHandler#createPictureTag" gives type
		        		  // "PictureLocationHandler" and operation "createPictureTag"; text
		        		  // without '#' keeps "Default" for both.
		        		  if(qMessageType.contains("#")){
		        			  
		        			  String[] val = qMessageType.split("#");
		        			  type = val[0];
		        			  operation = val[1];    			  
		        		  }  
		        		  
		        		 // The server address comes from the "PecanServerUri" preference, falling
		        		 // back to HTTPConnector.DEFAULT_URI.
		        		 HTTPConnector connector =  new HTTPConnector(service.getApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE)
		        				 .getString("PecanServerUri", HTTPConnector.DEFAULT_URI));  
		        		 Object result = null;
		        		 
		        		 if(msg.get_type() == Define.MSG_QUEUE_TYPE_FILE){
		        			 
		        			 // A file message without data counts as handled with a null result,
		        			 // so the handler removes it.
		        			 byte [] buffer = msg.get_data();
		        			 	if(buffer == null)
		        			 		result = null;
		        			 	else{
		        			 		AlbumInfo albumInfo = (AlbumInfo) GenUtils.byteArrayToObject(buffer);
			        			 	Integer refType = albumInfo.get_refType();
			        			 	// Only refType 1 is sent to Facebook; other file messages are
			        			 	// still reported as handled and removed.
			        			 	if(refType != null && refType == 1){
			        			 		
			        			 		String pecanAlbumName = null;
			        			 		
			        			 		service.sendPictureToFacebook(msg, albumInfo, pecanAlbumName);
			        			 		// Read after the upload, so it counts any
			        			 		// createPictureLocation message the post-processing
			        			 		// appended.
			        			 		message.arg2 = queue.size();
			        			 	}
			        			 	
			        			 	result = null;
		        			 	}
		        		 } else if(msg.get_type() == Define.MSG_QUEUE_TYPE_JSON){
		        		 
		        			 // With UsePecanServer off (the default) no request is made and a
		        			 // success response is built locally, so the handler removes the JSON
		        			 // message.
		        			 if(Boolean.valueOf(service.getApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE)
			        					 .getBoolean("UsePecanServer", false))){
			        			 
			        			 result = connector.ProcessRequestString(type, operation,
			        	        		  new String(msg.get_data()), ServerResponce.class);
			            		  
			        		 
			            	 } else{
		            			  // Emulating a successful result from the server ..
		            			  result = new ServerResponce(Define.ERROR_CODE_NONE, Define.ERROR_TYPE_NONE, "");
		            		  }
		        			 message.arg2 = queue.size();
		        		 }else if (msg.get_type() == Define.MSG_QUEUE_TYPE_ADD_CAPTION){

		        			String location = msg.getText();
		        			// The picture is found by the message text; without a match or a
		        			// Facebook id the caption is dropped, but the message still counts as
		        			// handled.
		        			PictureInfo pictureInfo = (PictureInfo)PersistManager.getInstance().findPersistable(PictureInfo.class, location);
		        			
		        			if(pictureInfo != null && pictureInfo.get_facebookId() != null){
			        			FacebookProcessor fProcessor = new FacebookProcessor();
			        			fProcessor.addCaption(new String(msg.get_data()), pictureInfo.get_facebookId(), service.getApplicationContext());
		        			}
		        			
		        			message.arg2 = queue.size();
		        			result = null;
		        			
		        		 }else if(msg.get_type() == Define.MSG_QUEUE_TYPE_ADD_FACEBOOK_TAG){
		        			 
		        			String location = msg.getText();
		        			PictureInfo pictureInfo = (PictureInfo)PersistManager.getInstance().findPersistable(PictureInfo.class, location);
		        			
		        			if(pictureInfo != null && pictureInfo.get_facebookId() != null){
			        			// The message data holds a JSON WhoTagInfo giving the name and
			        			// user id to tag.
			        			WhoTagInfo whoTagInfo = (WhoTagInfo)(JSONSerializer.
								deSerialize(new JSONObject(new String(msg.get_data())), WhoTagInfo.class));
			        			
			        			FacebookProcessor fProcessor = new FacebookProcessor();
			        			fProcessor.addTag(whoTagInfo.getName(), pictureInfo.get_facebookId(), service.getApplicationContext(), whoTagInfo.getUserId());
		        			}
		        			
		        			message.arg2 = queue.size();
		        			result = null;
		        		 }else {
		        			 result = null;
		        		 }
		        		  
		        		 message.what = 150;
		        		 message.obj = result;
		        		 message.arg1 = 151;
		        		 // arg2 held the size including the head; decrementing gives what remains
		        		 // once it is removed, e.g. 3 becomes 2, so the next poll comes after 10
		        		 // s.
		        		 message.arg2--;
		        		  
		        	  }
		          }
		          
	          }catch (HttpCommException e) {
	        	  
	        	  // the finally clause sends the message values
	        	  // prepared in this catch block
	        	  message.what = 150;
	        	  // A communication failure resets the outcome to not handled, so the head stays
	        	  // and is retried on the next poll 60 s later.
	        	  message.obj = null;
	       		  message.arg1 = 152;
	       		  message.arg2 = 0;
	       		  
	          } catch(IOException e){
	        	  message.what = 150;
	        	  // Local failures, including Facebook errors other than 321 rethrown as
	        	  // IOException, carry an error response, so the handler moves the head to the
	        	  // dead letter queue.
	        	  message.obj = new ServerResponce(Define.ERROR_CODE_FILE_NOT_FOUND,
	        			  Define.ERROR_TYPE_LOCAL, e.getMessage());
	       		  message.arg1 = 151;
	       		  message.arg2 = 0;
	       		  
	          } catch(SendPictureFatalException e){
	        	  message.what = 150;
	        	  message.obj = new ServerResponce(Define.ERROR_CODE_FILE_NOT_FOUND,
	        			  Define.ERROR_TYPE_LOCAL, e.getMessage());
	       		  message.arg1 = 151;
	       		  message.arg2 = 0;
	       		  
	          }catch (Exception e) {
	        	  // the finally clause sends the message values
	        	  // prepared in this catch block; a message that cannot be handled goes to the
	        	  // dead letter queue, so it does not block the ones behind it
	        	  message.what = 150;
	        	  message.obj = new ServerResponce(Define.ERROR_CODE_WRONG_PARAMETER,
	        			  Define.ERROR_TYPE_LOCAL, e.toString());
	       		  message.arg1 = 151;
	       		  message.arg2 = 0;
	          
	          } finally{

	        	 // Sent in every case, including when nothing was handled, so the handler always
	        	 // reschedules.
	        	 _parentHandler.sendMessage(message);
	          }
	    }
	}
	
	
	/**
	 * numberOfMessages is overwritten from arg2 on every outcome, so it reads 0 after a poll that
	 * handled nothing.
	 */
	public class QueueStatus {

		long _numberOfMessages;
		long _numberOfPoisonedMessages;
		
		
		public QueueStatus() {
			super();
			this._numberOfMessages = 0;
			this._numberOfPoisonedMessages = 0;
		}

		public long get_numberOfMessages() {
			return _numberOfMessages;
		}

		public long get_numberOfPoisonedMessages() {
			return _numberOfPoisonedMessages;
		}

		public void set_numberOfMessages(long numberOfMessages) {
			this._numberOfMessages = numberOfMessages;
		}

		public void set_numberOfPoisonedMessages(long numberOfPoisonedMessages) {
			this._numberOfPoisonedMessages = numberOfPoisonedMessages;
		}
		
	}
	
	
	/**
	 * Class used for the client Binder.
	 */
	public class SyncBinder extends Binder {
		
		public SyncBinder() {
		}

		public PecanSynchronizationService getSyncService() {
			return PecanSynchronizationService.this;
		}
	}
	
	
	class SyncMessageHandler extends  Handler {
		
		SyncMessageHandler()  {
			super();
		};
		
		/**
		 * Replaces the cached network with the currently active one, which the next dispatch
		 * checks.
		 */
		private void checkNetworkType(){
		
			ConnectivityManager connectivityManager =
		    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			_networkInfo = connectivityManager.getActiveNetworkInfo();
			
			if (_networkInfo != null){
				@SuppressWarnings("unused")
				String networkTypeStr = _networkInfo.getTypeName();
			}
		}
		
		/**
		 * Applies a dispatcher outcome and returns the next delay. Only arg1 151 changes the
		 * queue. A null obj, or a ServerResponce with error type NONE, removes the head and
		 * returns 10 seconds when arg2 shows more remain. Any other ServerResponce moves the
		 * current head to the dead letter queue with its error text and keeps the default.
		 */
		private int processCommunicationResult(android.os.Message m, int defaultWaitingPeriod){
			//
			// If we got here from the pending message execution the waiting
			// period will be modified accordingly.
			//
			_qStatus.set_numberOfMessages(m.arg2);
			if(m.arg1 == 151){
		           
				if(m.obj != null && m.obj instanceof ServerResponce){ 

					if(((ServerResponce)m.obj).getErrorType().equals(Define.ERROR_TYPE_NONE)){
							
						MessageQueue mq = MessageQueue.getQueue();
						mq.remove();
							
						if(m.arg2 > 0)
							defaultWaitingPeriod = 10; // handle after 10 seconds
					}else{
							
						MessageQueue mq = MessageQueue.getQueue();
							
						// Checks the size first, so an emptied queue is left alone.
						if(mq != null && mq.size() > 0){
								
							com.dravonex.dataEntities.Message msg = mq.element();
							mq.moveToDlq(msg, ((ServerResponce)m.obj).getErrorText());		
						}
					}
	           }else{ 
		            
		            MessageQueue mq = MessageQueue.getQueue();
		            mq.remove();
		    			
		    		if(m.arg2 > 0)        
		    			defaultWaitingPeriod = 10; // handle after 10 seconds
	           } 
			} 
			
			return defaultWaitingPeriod;
			
		}
		
		/**
		 * Both cases cancel the watchdog because an outcome has arrived, and what 100 also
		 * refreshes the network first. Exceptions are only logged and the finally block still
		 * reschedules, so the loop keeps running; other what values reschedule after the default
		 * 60 s.
		 */
		@Override
		public void handleMessage(android.os.Message msg) {
			
			int delaySeconds = 60; 
			
			try{
			
				switch(msg.what){
				
				case 100:
					checkNetworkType();  
					killTheKiller();
					delaySeconds = processCommunicationResult(msg, delaySeconds);
					break;
					
				case 150:
					killTheKiller();
					delaySeconds = processCommunicationResult(msg, delaySeconds);
					break;
				
				}
				
			}catch(Exception e){
				Log.e(PecanSynchronizationService.TAG, "Failed to process communication result");
			}finally{
				Log.e(PecanSynchronizationService.TAG, String.format("Process Message schedule <%d> minutes ", delaySeconds));
				processMessage(delaySeconds);
			}
			
		}
	}
	
}
