/*
 * On each broadcast it receives, starts the synchronization service every time and the durable
 * timer service only when that service reports it is not already running. Both intents name this
 * app's package, so only its own services can match.
 */
package com.dravonex.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravonex.services.DurableTimerService;

public class BootListener extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.dravonex.services.PecanSynchronizationService");
        serviceIntent.setPackage(context.getPackageName());
        context.startService(serviceIntent);
        

        if(!DurableTimerService.isRunning())
        {
	        serviceIntent = new Intent();
	        serviceIntent.setAction("com.dravonex.services.DurableTimerService");
	        serviceIntent.setPackage(context.getPackageName());
	        context.startService(serviceIntent);
        }

	}
}
