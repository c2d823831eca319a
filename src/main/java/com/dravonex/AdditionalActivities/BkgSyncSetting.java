/*
 * Shows the state of the background sync service: the network it sees and its message queue
 * counts. The screen binds to PecanSynchronizationService when created, and once the binding
 * connects it fills the text views from the service's network info and queue status. Both buttons
 * only close the screen, and destroying it unbinds. The display methods read _syncService, which
 * is set only in onServiceConnected, so they are called from there alone.
 */
package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravonex.R;
import com.dravonex.services.PecanSynchronizationService;
import com.dravonex.services.PecanSynchronizationService.QueueStatus;
import com.dravonex.services.PecanSynchronizationService.SyncBinder;

public class BkgSyncSetting extends Activity implements View.OnClickListener{

	private static final String TAG = BkgSyncSetting.class.getName();
	Button _buttonOK = null;	
	Button _buttonCancel = null;
    /**
     * Null until the binding connects, and reset to null when the connection drops.
     */
    PecanSynchronizationService _syncService = null;
    
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if(v == _buttonOK){
			
		}
		// Both buttons reach this line, so OK and Cancel have the same effect.
		finish();
		
	}
	
	final void displayNetworkStatus(){
		try{
			// Any exception here, including a missing service, is logged and the views keep their
			// layout text.
			NetworkInfo info = _syncService.get_networkInfo();
			if(info != null){
				TextView tv = (TextView)findViewById(R.id.bkgSyncNetworkState);
				tv.setText(info.getState().name());
				//Display info alerting to the network status
				tv = (TextView)findViewById(R.id.bkgSyncConnectionType);
				tv.setText(info.getTypeName());
				tv = (TextView)findViewById(R.id.bkgSyncIsRoaming);
				// The roaming flag is shown as "Yes" or "No".
				tv.setText(info.isRoaming()?"Yes":"No");
			}
		}
		catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
	}
	
	final void displayQStatus(){
		try{
            QueueStatus qStatus = _syncService.get_qStatus();
            if(qStatus != null){
            	TextView tv = (TextView)findViewById(R.id.bkgSyncTotalMsgs);
    			// %d renders the count, so 12 queued messages shows as "12 messages".
    			tv.setText(String.format("%d messages", qStatus.get_numberOfMessages()));
    			tv = (TextView)findViewById(R.id.bkgSyncTotalTxnErrors);
    			// The poisoned message count goes into the transaction-error view with the same "N
    			// messages" wording.
    			tv.setText(String.format("%d messages",qStatus.get_numberOfPoisonedMessages()));
            }
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		
	}
	
	/** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection _connectionToService = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // We've bound to the sync service, cast the IBinder and get the service instance
            SyncBinder binder = (SyncBinder) service;
            // The cast expects the binder to be the service's own SyncBinder, which hands back the
            // service instance directly.
            _syncService = binder.getSyncService();
            // The views are filled once per connection; nothing in this screen refreshes them
            // later.
            displayNetworkStatus();
            displayQStatus();
        }

        public void onServiceDisconnected(ComponentName arg0) {
            _syncService = null;
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Started BkgSyncSettings");
        try{
            setContentView(2130903051);
            _buttonOK = (Button)findViewById(R.id.bkgSyncOK);
            _buttonOK.setOnClickListener(this);
            _buttonCancel = (Button)findViewById(R.id.bkgSyncCancel);
            _buttonCancel.setOnClickListener(this);

            Intent intent = new Intent(this, PecanSynchronizationService.class);
            // BIND_AUTO_CREATE starts the service if it is not running; the connection callback
            // arrives later, so the views stay empty until then.
            bindService(intent, _connectionToService, Context.BIND_AUTO_CREATE);
        }
        catch(Exception ex){
        	// getMessage can be null, so the null case logs the exception itself instead.
        	if(ex.getMessage() != null)
        		android.util.Log.e(BkgSyncSetting.class.getName(), ex.getMessage());
        	else
        		Log.e(TAG, "Failed to start", ex);
    	}	    	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate.
		unbindService(_connectionToService);		
	}
}
