package com.dravonex.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dravonex.API.Persistable;
import com.dravonex.Cometo;
import com.dravonex.Define;
import com.dravonex.communication.MessageQueue;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.DurableTimerInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.helpers.ImageManager;
import com.dravonex.persist.PersistManager;
import com.dravonex.utils.ReflectionSupport;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * This implements durable, i.e. persisted, timers for timed posting operations.
 * Each timer names the handler method that is invoked once the timer has expired.
 * */
public class DurableTimerService extends Service {
	
	// These are the methods that get called when the TimerService needs to process the postings. Parameter is the TimerInfo object
	public static final String PROCESS_PHOTO_METHOD = "processPhoto";
	public static final String PROCESS_CAPTION_METHOD = "processCaption";
	public static final String PROCESS_TAG_METHOD = "processFacebookTag";
	
	// status flag (atomic for thread safety)
	static AtomicBoolean mIsRunning = new AtomicBoolean(false);
	// THe executorservice schedules the call to the function checking for durable timers
	ScheduledExecutorService mExecutor = null;
	// timer timeout in seconds for running the timer. After this time expires it reschedules
	int mTimerTimeout = 10;

	/*
	 * Queues a timed posting that calls the given handler for the picture later
	 * */
	public static void delayedPost(String handler, String data, PictureInfo pi) {
		
		
		 // get user-configurable timeout in minutes
		 int timeout = Cometo.getGlobalApplicationContext()
	              .getSharedPreferences("Cometo",Context.MODE_PRIVATE).getInt("pictureUploadTimeout", 1);
		 
		 // calculate the timeout from current time
		 Date toTimeout = new Date(System.currentTimeMillis() + (timeout * 60 * 1000));
		 // Example: a stored timeout of 1 minute gives an expiry 60,000 ms after now; the default
		 // is 1 minute when the preference is unset.
		 setTimer(new  DurableTimerInfo(data,Long.valueOf(pi.get_id()),handler, toTimeout));
	}
	
	// Schedules the next check for expired timers
	final void executeTimer() {
		
		// Get the user configurable timer.
		int timer = getSharedPreferences("Cometo",Context.MODE_PRIVATE).getInt("TimerTimeout",60);
		
		// the executor is created on first use. please note that executeTimer is called upon...
		// ... service creation, so this starts whole cycle
		if (mExecutor == null) {
			// A single thread means checks never overlap, so a timer is not handled twice at once.
			mExecutor =  Executors.newSingleThreadScheduledExecutor();
		}
		// Runnable code for the executor. The check reschedules itself after each execution
		final Runnable timerCheck = new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					PersistManager pm = PersistManager.getInstance();
					// Selects timers whose TIMEOUT is before now, as epoch milliseconds, ordered
					// by TIMEOUT so the oldest expired timer is handled first.
					List<Persistable> timerRecs = (List<Persistable>) pm.retrieveAllWithQuery(DurableTimerInfo.class, "TIMEOUT < ?",new String[] {String.valueOf(System.currentTimeMillis())},null,null,"TIMEOUT",null);
					if (timerRecs != null) {
						ListIterator<Persistable> timerRecListIterator = timerRecs.listIterator();
						while (timerRecListIterator.hasNext()) {
							DurableTimerInfo nextTimer = (DurableTimerInfo) timerRecListIterator.next();
							Date timeout = nextTimer.get_timeout();
							// Test if there is really a timeout
							if (timeout.getTime() < System.currentTimeMillis()) {
								// invoke the handler
								Method handler = ReflectionSupport.getMethodByName(DurableTimerService.this,nextTimer.get_handler(),DurableTimerInfo.class);
								// The handler is looked up by name on this service and must take
								// one DurableTimerInfo; the stored name must match one of the
								// PROCESS_*_METHOD constants.
								try {
									handler.invoke(DurableTimerService.this, nextTimer);
								} finally {
									// delete persistable, also when its handler fails, so it does not block later timers
									pm.deletePersistable(nextTimer);    					        							
								}
							}		
						}
					}
				} catch (IllegalArgumentException e) {
					Log.e(DurableTimerService.class.getName(), e.getMessage());
				} catch (IllegalAccessException e) {
					Log.e(DurableTimerService.class.getName(), e.getMessage());
				} catch (InvocationTargetException e) {
					Log.e(DurableTimerService.class.getName(), e.getMessage());
				}
				// Goal is that the finally gets executed also if an exception occurs
				finally {
					// Re-arming here keeps the cycle alive even when a handler throws; without it
					// a single failing timer would stop all later checks.
					executeTimer();
				}



			}
		};

		// One-shot schedule, not a repeating one: each run re-arms the next check from its finally
		// block, so there are always pending checks while the service lives.
		mExecutor.schedule(timerCheck, mTimerTimeout, TimeUnit.SECONDS);

	}
	

	/**
	 * This mechanism evaluates the current status of the durable worker threads
	 *
	 * @return the workerRunning
	 */
	public static boolean isRunning() {
		return mIsRunning.get();
	}

    
	/**
	 * Persists a timer
	 * 
	 * @param dti
	 *            The timer to persist
	 */
	public static void setTimer(DurableTimerInfo dti) {

		PersistManager pm = PersistManager.getInstance();
		pm.persist(dti);
	}


	public static void setmIsRunning(AtomicBoolean mIsRunning) {
		DurableTimerService.mIsRunning = mIsRunning;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind and the service is only started.
		return null;
	}
	/**
	 * Sets up the durable timer mechanism
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the first check is scheduled so isRunning reports true as soon as the cycle
		// starts.
		mIsRunning.set(true);
		executeTimer();
	}
	
	@Override
	public void onDestroy ()  {
		super.onDestroy();
		mIsRunning.set(false);
		// mExecutor is set by the executeTimer call in onCreate; shutdownNow drops the pending
		// check so the chain ends with the service.
		mExecutor.shutdownNow();

	}

    /*
     * Queues the caption message if the picture is still queued or sent
     * */
	public void processCaption(DurableTimerInfo dti) {
    	PersistManager pm = PersistManager.getInstance();
    	PictureInfo pi = (PictureInfo) pm.findPersistable(PictureInfo.class, dti.get_objectNumber().toString());
    	// status check on the PI
    	if (pi != null && (pi.get_sendStatus() == Define.SEND_STATUS_QUEUED ||
    			pi.get_sendStatus() == Define.SEND_STATUS_SENT)) {
    		MessageQueue.getQueue().addMessage(Define.MSG_QUEUE_TYPE_ADD_CAPTION, pi.get_id().toString(),dti.get_data());  		          		
    	}
    }
	
	public void processFacebookTag(DurableTimerInfo dti) {
    	PersistManager pm = PersistManager.getInstance();
    	PictureInfo pi = (PictureInfo) pm.findPersistable(PictureInfo.class, dti.get_objectNumber().toString());
    	// status check on the PI
    	if (pi != null && (pi.get_sendStatus() == Define.SEND_STATUS_QUEUED ||
    			pi.get_sendStatus() == Define.SEND_STATUS_SENT)) {
    		MessageQueue.getQueue().addMessage(Define.MSG_QUEUE_TYPE_ADD_FACEBOOK_TAG, pi.get_id().toString(),dti.get_data());  		          		
    	}
		
	}
	
	public void processPhoto(DurableTimerInfo dti) {
    	// queue the picture for upload again and mark it as queued
    	PersistManager pm = PersistManager.getInstance();
 
     	if (dti.get_objectNumber() != null) {
    		// Like the caption and tag handlers, this looks the picture up by id.
    		PictureInfo pi = (PictureInfo) pm.findPersistable(PictureInfo.class, dti.get_objectNumber().toString());
    		if (pi != null) {
        		AlbumInfo ai = null;
        		// With no album id, or an album id with no stored record, the picture is queued
        		// with a placeholder album of id -1 and ref type 1.
        		if (pi.get_albumID() > 0L) {
        			ai = (AlbumInfo) pm.findPersistable(AlbumInfo.class, String.valueOf(pi.get_albumID()));
        			if (ai == null) {
        				ai = new AlbumInfo();
        				ai.set_id(-1L);
        				ai.set_refType(1);
        			}
        		}else {
    				ai = new AlbumInfo();
    				ai.set_id(-1L);
    				ai.set_refType(1);
        		}
        		ImageManager.queuePicture(new File(pi.get_pictPath()), ai);
        		pi.set_sent(false);
        		// Marking it queued lets later caption and tag timers for this picture pass their
        		// status check.
        		pi.set_sendStatus(Define.SEND_STATUS_QUEUED);
        		pm.updatePersistable(pi);
    		}
    	}
	}
}
