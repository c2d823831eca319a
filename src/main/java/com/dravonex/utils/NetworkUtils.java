/*
 * Reduces the active network to a connection type and then to a relative rate base.
 * getRateBaseToWiFi calls getCurrentConType, which calls getCurrentNetworkInfo. At each step a
 * missing, failing or unmatched answer becomes null, so callers must handle null.
 */
package com.dravonex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtils 
{
	public static Integer getCurrentConType(Context ctx)
	{
		Integer val = null;
		 NetworkInfo ni = getCurrentNetworkInfo(ctx);
		 
		 if (ni!=null)
		 {
			 // Only a connected network yields a type; connecting or disconnected states return
			 // null.
			 if (ni.getState() == NetworkInfo.State.CONNECTED)
			 {
				 val = new Integer(ni.getType());
			 }
		 }
		 
		return val;
	}
	
	public static NetworkInfo getCurrentNetworkInfo(Context ctx)
	{
		NetworkInfo ni = null;
	 	 try
		 {
	 		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		    ni = cm.getActiveNetworkInfo();
		 }
		 catch(Exception e)
		 {
			 Log.e(NetworkUtils.class.getName(), e.getMessage());
		 }
		return ni;
	}
	
	public static Integer getRateBaseToWiFi(Context ctx)
	{
		Integer rateBase = null;
		Integer conType = null;
			 
		conType = getCurrentConType(ctx);
		if (conType!=null)
		{
			switch(conType.intValue())
			{
				// Wi-Fi maps to 1 and mobile to 3; any other connection type leaves the result
				// null.
				case ConnectivityManager.TYPE_WIFI:
					// wifi connection
					rateBase = new Integer(1);
				break;
				
				case ConnectivityManager.TYPE_MOBILE:
					rateBase = new Integer(3);
				break;
			}
		}
		
		return rateBase;
	}
}
