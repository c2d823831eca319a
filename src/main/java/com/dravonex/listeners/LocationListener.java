/*
 * Wraps one location provider. It keeps the last fix it saw and whether that fix is still usable,
 * and reports new fixes and the provider's availability to the shared location manager.
 */
package com.dravonex.listeners;

import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.dravonex.helpers.PecanLocationManager;

public class LocationListener implements  android.location.LocationListener 
{
	String mProvider;
	/**
	 * Created empty in the constructor and overwritten in place by each accepted fix, so every
	 * caller of current() gets this same object.
	 */
	Location mLastLocation;
	boolean mValid = false;

	public LocationListener(String provider) 
	{
		mProvider = provider;
		mLastLocation = new Location(mProvider);
	}

	/**
	 * Returns null before the first accepted fix, and again after the provider is disabled until a
	 * new fix arrives.
	 */
	public Location current()
	{
		return mValid?mLastLocation:null;		
	}

	@Override
	public void onLocationChanged(android.location.Location location) 
	{
		// A fix at exactly 0.0, 0.0 is no fix; any other is stored, marks this listener valid and
		// goes to the shared location manager for its address.
		if (location.getLatitude() != 0.0 || location.getLongitude() != 0.0)
		{
			mLastLocation.set(location);
			mValid = true;
			PecanLocationManager.getInitializedInstance().updateLocation(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		Log.d("GPS",provider + " disabled"); 
		// Enabling the provider again does not restore validity; only the next nonzero fix does.
		mValid = false;		
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		Log.d("GPS",provider + " enabled"); 		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		switch(status)
		{
		case LocationProvider.OUT_OF_SERVICE: 
		{
			Log.d("GPS",provider  + " out of service"); 
			break;
		}
		case LocationProvider.TEMPORARILY_UNAVAILABLE: 
		{
			Log.d("GPS",provider  + " unavable"); 
			break;
		}
		case LocationProvider.AVAILABLE: 
		{
			Log.d("GPS",provider  + " available"); 
			PecanLocationManager.getInitializedInstance().onListenerEnabled(provider);
			break;
		}
		}
		
	}

}
