/*
 * Static helpers that mute or unmute the system sound stream, parse resource id text, fade a view
 * out before a reflective callback, and turn serializable objects into bytes and back. Failures in
 * these helpers are caught and logged under TAG, and the caller gets a default value instead: 0
 * for an id, null for bytes or an object.
 */
package com.dravonex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class GenUtils 
{
private static final String TAG = GenUtils.class.getName();

	/**
	 * Turns the system sounds on or off.
	 */
	public static void setSound(boolean soundOn, Context ctx)
	{
		try
		{
			AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			// Muting is the inverse of soundOn, so false mutes STREAM_SYSTEM. A missing service or
			// a refused call is only logged.
			am.setStreamMute(AudioManager.STREAM_SYSTEM, !soundOn);
		}
		catch(Exception e)
		{
			Log.e(TAG, "setSound: " + e.getMessage());
		}
	}
	
	/**
	 * Parses a raw resource reference attribute ("@2130837504") into its id, 0 if there is none.
	 */
	public static int stringToResourceId(String str)
	{
		int id = 0;
		if (str != null)
		{
			try
			{
				// "@123" and "123" both give 123. "abc" throws, is logged and leaves 0. A null
				// string returns 0 without logging.
				id = Integer.parseInt(str.startsWith("@") ? str.substring(1) : str);
			}
			catch(NumberFormatException e)
			{
				Log.e(TAG, "Bad resource id " + str);
			}
		}
		return id;
	}
	
	/**
	 * Fades the view out, then invokes method on target (with arg, or none if arg is null).
	 */
	public static void setFadeoutAnimation(final Activity activity, View v, final Object target, final Method method, final Object arg)
	{
		// Opacity goes from full to none over 300 ms.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				try {
					// A null arg selects the no-argument form of method, so a null cannot be
					// passed as a real argument this way.
					if (arg == null)
						method.invoke(target);
					else
						method.invoke(target, arg);
				} catch (Exception e) {
					Log.e(TAG, "setFadeoutAnimation: " + e.getMessage());
				}
			}
		});
		// The callback runs only from onAnimationEnd, so nothing is invoked until the fade has
		// finished.
		v.startAnimation(animation);
	}
	
	public static byte[] objectToByteArray(Object obj)
	{
		byte[] buffer = null;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			// Closing flushes the stream's buffered data into bos; taking the bytes before this
			// could give an incomplete stream.
			oos.close();
			buffer = bos.toByteArray();
		}
		catch(Exception e)
		{
			Log.e(TAG, "objectToByteArray: " + e.getMessage());
		}
		// Null when serialization failed, for example for an object that is not Serializable.
		return buffer;
	}
	
	public static Object byteArrayToObject(byte[] buffer)
	{
		Object obj = null;
		try
		{
			// A null or corrupt buffer throws here; that is caught and logged, and the method
			// returns null.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buffer));
			obj = ois.readObject();
			ois.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, "byteArrayToObject: " + e.getMessage());
		}
		return obj;
	}
}
