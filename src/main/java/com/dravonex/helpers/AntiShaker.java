/*
 * Detects when the device has stopped moving. Start registers with AccelerometerManager and tells
 * the listener true on the UI thread, and each non-zero reading refreshes _lastUpdated. A Handler
 * tick posted by StartTimer then checks once a second; when more than 1000 ms pass without a
 * reading, it sets _isStill and calls Stop, which cancels the tick, stops listening and tells the
 * listener false. Start does not post the tick itself, so StartTimer must follow it.
 */
package com.dravonex.helpers;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.dravonex.API.AccelerometerListener;

import java.util.Calendar;

public class AntiShaker implements AccelerometerListener
{
	public interface AntiShakerListener 
	{
		public void OnStateChanged(boolean still);
	}
	
	AntiShakerListener 	mListener;
	Activity 			mActivity 		= null;
	boolean 			_isStill 		= false;
	long 				_lastUpdated 	= 0;
	float 				_threshold 		= AntiShaker.ANTI_SHAKE_THRESHOLD_VERY_SENSITIVE;
	
	//--------------
	Handler mTimerHandler = new Handler();
	
	/**
	 * Reposts itself until the readings go quiet. For example, with _lastUpdated at 5000 ms, a
	 * tick at 5800 ms sees a gap of 800 and reposts, while a tick at 6200 ms sees 1200 > 1000 and
	 * stops.
	 */
	Runnable mTimerRunnable = new Runnable() {
		
		public void run()
		{
			Log.e("SHAKE TIMER", "TICK");
			
			//--------------
			if( (Calendar.getInstance().getTimeInMillis() - _lastUpdated) > 1000 ) {
				// Set before Stop so that Still() reports true once the tick has ended listening;
				// Start resets it to false.
				_isStill = true;
				Stop();			
			}
			else {
				mTimerHandler.postDelayed(mTimerRunnable, 1000);
			}
		}
	};
	
	//--------------
	private static final float ANTI_SHAKE_THRESHOLD_VERY_SENSITIVE = 0.6f;
	private static final String TAG = "Pecan.AntiShaker";
	//--------------
	
	public AntiShaker(Activity i_Activity, AntiShakerListener i_Listener) 
	{
		mActivity 	= i_Activity;
		mListener 	= i_Listener;
	}

	public void Start() 
	{
		_isStill = false;
		// Seeding with the current time matters: left at 0, the first tick would see a huge gap
		// and stop at once.
		_lastUpdated = Calendar.getInstance().getTimeInMillis();
		
		//--------------
		AccelerometerManager.startListening(mActivity, this, _threshold, 200);
		
		//--------------
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				if( mListener != null )
					mListener.OnStateChanged(true);
			}
		});		
	}
	
	public void StartTimer()
	{
		// Removing any pending tick first keeps a second call from starting a parallel chain of
		// ticks.
		StopTimer();		
		mTimerHandler.postDelayed(mTimerRunnable, 1000);
	}
	
	public boolean Still() 
	{
		return _isStill;
	}
	
	public void Stop() 
	{
		StopTimer();
		
		//--------------
		AccelerometerManager.stopListening();
		
		//--------------
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				if( mListener != null )
					mListener.OnStateChanged(false);
			}
		});
	}
	
	public void StopTimer()
	{
		mTimerHandler.removeCallbacks(mTimerRunnable);
	}

	@Override
	public void onAccelerationChanged(float x, float y, float z) 
	{
		// A reading of all zeros does not count as movement, so it does not push back the still
		// timeout.
		if( x!= 0 || y != 0 || z != 0 ) {
			_lastUpdated = Calendar.getInstance().getTimeInMillis();
		}
		//--------------
		Log.d(TAG, String.format("Anti-Shake Changed: %f %f %f <=> %f, UPD = %d", x, y, z, _threshold, _lastUpdated));
	}

	@Override
	public void onShake(float force) 
	{
		
	}
}
