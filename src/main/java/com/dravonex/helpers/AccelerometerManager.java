/*
 * Keeps all state in static fields, so only one listener is served at a time. startListening
 * resets the state and registers at game rate. onSensorChanged drops events that arrive within
 * interval milliseconds of the last one. It uses the first event as the baseline and reports the
 * per-axis deltas after that. stopListening unregisters the listener.
 */
package com.dravonex.helpers;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.dravonex.API.AccelerometerListener;

/**
 * Listens to the accelerometer and reports to one AccelerometerListener the change of each axis
 * since the last report, when some axis moved more than the threshold (0 on the others).
 */
public class AccelerometerManager
{
	private static final String TAG = "Pecan.AccelerometerManager";

	static SensorManager sensorManager = null;
	static AccelerometerListener listener = null;
	static boolean running = false;
	static float threshold = 0;
	static int interval = 0;
	static long lastUpdate = 0;
	static float[] last = null;

	static SensorEventListener sensorEventListener = new SensorEventListener()
	{
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}

		public void onSensorChanged(SensorEvent event)
		{
			// SensorEvent.timestamp is in nanoseconds, so dividing by 1,000,000 gives milliseconds
			// and interval is measured in milliseconds.
			long now = event.timestamp / 1000000;
			// No event is throttled until the first one has set the baseline.
			if (last != null && now - lastUpdate < interval) return;
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			if (last == null)
			{
				last = new float[] { x, y, z };
				lastUpdate = now;
				return;
			}
			// With threshold 0.3 and last x 1.0, a new x of 1.5 gives dx 0.5, while 1.2 gives 0.
			float dx = Math.abs(x - last[0]) > threshold ? x - last[0] : 0;
			float dy = Math.abs(y - last[1]) > threshold ? y - last[1] : 0;
			float dz = Math.abs(z - last[2]) > threshold ? z - last[2] : 0;
			// The baseline moves even when every delta was cut to 0, so slow drift below the
			// threshold is never reported.
			last[0] = x;
			last[1] = y;
			last[2] = z;
			lastUpdate = now;
			if (listener != null) listener.onAccelerationChanged(dx, dy, dz);
		}
	};

	public static boolean isListening()
	{
		return running;
	}

	public static void startListening(Activity activity, AccelerometerListener accelerometerListener, float shakeThreshold, int updateInterval)
	{
		// Stopping first keeps a repeated start from leaving the earlier registration in place.
		stopListening();
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null)
		{
			Log.e(TAG, "No accelerometer");
			return;
		}
		listener = accelerometerListener;
		threshold = shakeThreshold;
		interval = updateInterval;
		// Resetting last makes the first event after a start set a fresh baseline.
		last = null;
		// running is true only when registration succeeded, so stopListening unregisters only
		// then.
		running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public static void stopListening()
	{
		if (sensorManager != null && running)
		{
			sensorManager.unregisterListener(sensorEventListener);
		}
		running = false;
		listener = null;
	}
}
