/*
 * Keeps one process-wide object that registers location listeners according to stored preferences
 * and turns the latest known fix into a street address with Geocoder, caching the first result.
 * getInstanceAndInit must run first with the activity, because getInitializedInstance returns null
 * until then. reloadListeners chooses _enabledProvider, and updateLocation reads that provider's
 * last known fix. get_address fills the cache lazily, and changeLocationMandatory forces a new
 * lookup. reloadLocationService removes the listeners and registers them again, so that changed
 * preferences take effect.
 */
package com.dravonex.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.dravonex.Cometo;
import com.dravonex.listeners.LocationListener;

import java.io.IOException;
import java.util.List;

/**
 * Singleton that wraps an instance of the LocationManager.
 * 
 */
public class PecanLocationManager {

    private static final String TAG = "Pecan.Cometo";
    /**
     * Set only by getInstanceAndInit and null until that first call.
     */
    private static PecanLocationManager instance = null;
    private Cometo _mainActivity = null;
    String _addressText = null;
    /**
     * Cached first geocoder result; while it is null, get_address tries a lookup again on each
     * call.
     */
    Address _address = null;
    public LocationListener _cellListener;
    public LocationListener _gpsListener;
    public LocationManager _locationManager;

    /**
     * Provider whose last known fix updateLocation reads; it is null when neither provider is both
     * allowed by the preferences and enabled, and then no lookup happens.
     */
    private String _enabledProvider;

    private PecanLocationManager(Cometo cometo) {
        _mainActivity = cometo;
        _locationManager = (LocationManager) cometo.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // Preferences are read here once, and again only through reloadLocationService.
        reloadListeners();
    }


    private PecanLocationManager(){
    }


    /**
     * Returns null until getInstanceAndInit has run.
     */
    public static PecanLocationManager getInitializedInstance() {
        return instance;
    }

    /**
     * The activity is used only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static PecanLocationManager getInstanceAndInit(Cometo cometo) {
        if (instance == null) {
            instance = new PecanLocationManager(cometo);
        }
        return instance;
    }




    /**
     * Registers a listener for each provider the "Cometo" preferences allow and the device has
     * enabled; the GPS provider, when used, is the one asked for the last known fix.
     */
    private void reloadListeners() {
        SharedPreferences sp = _mainActivity.getApplicationContext()
                .getSharedPreferences("Cometo", Context.MODE_PRIVATE);
        // The preference is in minutes, so the default 10 gives 10 * 60000 = 600000 ms; the long
        // literal keeps the product in long arithmetic.
        long minTime = sp.getInt("LocationRefreshTimeout", 10) * 60000L;
        // Cleared so that a reload with both providers off leaves updateLocation nothing to read.
        _enabledProvider = null;

        if (sp.getBoolean("UseNetworkLocation", true)
                && _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            _cellListener = new LocationListener(LocationManager.NETWORK_PROVIDER);
            // A distance threshold of 0 means updates are paced by time alone.
            _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0,
                    _cellListener);
            _enabledProvider = LocationManager.NETWORK_PROVIDER;
        }
        if (sp.getBoolean("UseGPSLocation", false)
                && _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            _gpsListener = new LocationListener(LocationManager.GPS_PROVIDER);
            _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0,
                    _gpsListener);
            _enabledProvider = LocationManager.GPS_PROVIDER;
        }
    }

    /**
     * Called when the current album changes: the cached address is dropped and looked up again
     * from the last known fix.
     */
    public void changeLocationMandatory() {
        _address = null;
        updateLocation();
    }

    private void updateLocation() {
        // When either the manager or the provider is null, the else branch logs a warning.
        if (null != _locationManager && null != _enabledProvider) {

            Location location;
            if (null != (location = _locationManager
                    .getLastKnownLocation(_enabledProvider))) {

                Geocoder geocoder = new Geocoder(
                        Cometo.getGlobalApplicationContext());
                // An IOException is printed, any other exception is ignored, and in both cases
                // _address keeps its old value.
                try {
                    // Up to five candidates are requested but only the first is kept; a null or
                    // empty list leaves the previous cached address in place.
                    List<Address> addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(),
                            5);
                    if (null != addresses) {
                        if (addresses.size() > 0) {
                            _address = addresses.get(0);

                            Log.d("Geo", addresses.toString());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        } else {
            Log.w(TAG, "Location Manager returned null");
        }

    }

    /**
     * Appends address lines from index 0 upward until getAddressLine returns null, each followed
     * by a newline, so two lines A and B give "A\nB\n"; it returns an empty string when no address
     * can be found.
     */
    public String getAddressLines() {
        Address address = get_address();
        String addressLines = "";

        if (null != address) {
            int i = 0;
            String addressLine;
            while (null != (addressLine = address.getAddressLine(i))) {
                addressLines += addressLine + "\n";
                i++;
            }

        }

        return addressLines;
    }

    /**
     * Geocodes lazily on the first call or after the cache was cleared, and can still return null
     * if the lookup yields nothing.
     */
    public Address get_address() {
        if (_address == null) {
            updateLocation();
        }
        return _address;
    }

    /**
     * Geocodes the current provider's last fix through the public overload and does nothing when
     * no provider is enabled.
     */
    public void initLocationService() {
        if (_enabledProvider != null) {
            Location location = _locationManager
                    .getLastKnownLocation(_enabledProvider);
            updateLocation(location);
        }
    }

    /**
     * Uses the given provider's fix rather than _enabledProvider.
     */
    public void onListenerEnabled(String provider) {
        Location location = _locationManager.getLastKnownLocation(provider);
        updateLocation(location);
    }

    /**
     * Old listeners are removed first, because reloadListeners overwrites the listener fields and
     * the earlier registrations would otherwise stay active with no reference left to remove them.
     */
    public void reloadLocationService() {
        stopListen();
        reloadListeners();
    }

    public void set_address(Address address) {
    	this._address = address;	
    }

    public void stopListen() {
    	// Each listener is removed and its field cleared, so a second call does nothing.
    	if( instance != null) {
	    	if (_cellListener != null) {
	            _locationManager.removeUpdates(_cellListener);
	            _cellListener = null;
	        }
	        if (null != _gpsListener) {
	            _locationManager.removeUpdates(_gpsListener);
	            _gpsListener = null;
	        }
    	}
    }

    /**
     * Same lookup as the private updateLocation, but for a fix the caller supplies; a null fix is
     * ignored.
     */
    public void updateLocation(Location location) {
        if (null != location) {
            Geocoder geocoder = new Geocoder(
                    Cometo.getGlobalApplicationContext());
            try {
                List<Address> addresses = geocoder.getFromLocation(
                        location.getLatitude(), location.getLongitude(), 5);
                if (null != addresses) {
                    if (addresses.size() > 0) {
                        _address = addresses.get(0);

                        Log.d("Geo", addresses.toString());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }
    
}
