/*
 * Records the outcome of a purchase in the "Cometo" shared preferences. It looks the product id up
 * in a static map to find a preference key. On success that boolean key is set false and
 * FullVersionType is set to 1; on failure the key is set true and FullVersionType is set to 0. An
 * id missing from the map is only logged and changes nothing.
 */
package com.dravonex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dravonex.Cometo;

import java.util.HashMap;
import java.util.Map;

public class BillingProcessor
{
    private static String TAG = BillingProcessor.class.getName();
    
    /**
     * Raw map filled once by the static block below; its only entry maps "watermark_remover" to
     * "pecanLogo". A product must be added here for its outcome to reach preferences.
     */
    private static Map mapMarketAppIdToSharedProperty = new HashMap();
    
    static
    {
        mapMarketAppIdToSharedProperty.put("watermark_remover", "pecanLogo");
    }
    
    public static void processPaymentFailed(String iAppId)
    {
        Log.w(TAG, String.format("Application %s purchase NOT approved", iAppId));

        String sharedProperty = (String) mapMarketAppIdToSharedProperty.get(iAppId);

        if (sharedProperty != null)
        {
            // commit() writes to disk synchronously; its boolean result is ignored here.
            SharedPreferences prefs = Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(sharedProperty, true).commit();
        
            // Fetches the same "Cometo" file again, so the flag and FullVersionType are saved in
            // two separate commits, not one atomic write.
            prefs = Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE);
            editor = prefs.edit();
            editor.putInt("FullVersionType", 0).commit();
        }
    }
    
    public static void processPaymentSucceed(String iAppId)
    {
        Log.w(TAG, String.format("Application %s purchase approved", iAppId));

        String sharedProperty = (String) mapMarketAppIdToSharedProperty.get(iAppId);

        if (sharedProperty != null)
        {
            SharedPreferences prefs = Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The mapped flag has the opposite sense to FullVersionType. For "watermark_remover",
            // pecanLogo becomes false while FullVersionType becomes 1.
            editor.putBoolean(sharedProperty, false).commit();
        
            prefs = Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE);
            editor = prefs.edit();
            editor.putInt("FullVersionType", 1).commit();

            Log.d(TAG, "inside processPaymentSucceed");
        }
    }
}
