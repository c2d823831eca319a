/*
 * Handles a camera button broadcast. When the stored default-camera preference is off, it
 * unregisters itself and stops. Otherwise it launches the main activity, or, if that activity is
 * already running, forwards a shutter click to the handler the activity exposes.
 */
package com.dravonex.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dravonex.Cometo;
import com.dravonex.Define;

public class CameraButtonIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Context appContext = context.getApplicationContext();
		SharedPreferences pref = appContext.getSharedPreferences("Cometo", Context.MODE_PRIVATE);
		// A missing preference counts as enabled, so the button works until it is turned off.
		boolean isDefaultCamera = pref.getBoolean("DefaultCamera", true);
		if (!isDefaultCamera) {
			try{
				context.unregisterReceiver(this);
			}catch(Exception ex){
				
			}
			return;
		}
				
		if (!Cometo.getIsRunning())
		{
			Intent startApp = new Intent(Intent.ACTION_MAIN);
	        startApp.setClass(context, Cometo.class);
	        startApp.addCategory(Intent.CATEGORY_LAUNCHER);
	        // NEW_TASK is required when an activity is started from a receiver's context.
	        startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startApp.setAction("android.intent.action.MAIN");
	        context.startActivity(startApp);			
		}
		else
		{
	        Handler main = Cometo.get_exposedHandler();
	        if (main != null) 
	        	main.sendEmptyMessage(Define.SHUTTER_CLICKED);
		}
	}

}
