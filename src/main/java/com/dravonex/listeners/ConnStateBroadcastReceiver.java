/*
 * Forwards any broadcast it receives to the synchronization service as message 100, through that
 * service's static handler. When no handler exists, the event is dropped. Any exception on the way
 * is logged rather than thrown back into the receiver.
 */
package com.dravonex.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.dravonex.services.PecanSynchronizationService;

public class ConnStateBroadcastReceiver extends BroadcastReceiver
{
    private static final String TAG = ConnStateBroadcastReceiver.class.getName();
    Handler _mainActivityHandler = null;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        intent.getAction().equalsIgnoreCase("android.net.ConnectivityManager.CONNECTIVITY_ACTION");
        
        try
        {
        	Handler syncServiceHandler = PecanSynchronizationService.getHandler();
            
            if(syncServiceHandler != null)
	            syncServiceHandler.sendEmptyMessage(100);
        }
        catch(Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        
        intent.getAction();
    }
    
}
