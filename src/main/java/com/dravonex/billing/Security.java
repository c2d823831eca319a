/*
 * Checks signed purchase data. An RSA public key is built from Base64 X.509 text, and a
 * SHA1withRSA signature over the data is verified. The JSON's nonce must also be one that
 * generateNonce issued earlier and that is still in the static set. The expected order is
 * generateNonce before the request, then verifyPurchase on the reply; verifyPurchase removes the
 * nonce only after every order has parsed. All state is static and shared by every caller.
 */
package com.dravonex.billing;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Security
{
    private static final String TAG = "Pecan.Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * A single generator is reused for every nonce.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Holds the nonces as autoboxed Long values. An entry stays until removeNonce is called with
     * the same value.
     */
    private static HashSet sKnownNonces = new HashSet();

    /**
     * The nonce is added to the set before it is returned. If the same random value is ever drawn
     * twice, the set just stays unchanged.
     */
    public static long generateNonce()
    {
        long nonce = RANDOM.nextLong();
        sKnownNonces.add(nonce);
    
        return nonce;
    }

    /**
     * Decodes the Base64 text and builds an RSA key from the X.509 bytes. Bad Base64 or bad key
     * bytes become IllegalArgumentException, and a missing RSA provider becomes RuntimeException.
     */
    public static PublicKey generatePublicKey(String iEncodedPublicKey)
    {
        try
        {
            byte[] decodedKey = Base64.decode(iEncodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        }
        catch (InvalidKeySpecException e)
        {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
        catch (Base64DecoderException e)
        {
            Log.e(TAG, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isNonceKnown(long iNonce)
    {
        return sKnownNonces.contains(iNonce);
    }

    public static void removeNonce(long iNonce)
    {
        sKnownNonces.remove(iNonce);
    }

    /**
     * Returns true only when the signature decodes and verifies against the data. Every checked
     * failure is logged and gives false, never an exception.
     */
    public static boolean verify(PublicKey iPublicKey, String iData, String iSignature)
    {
        boolean res = false;
        
        Log.i(TAG, "signature: " + iSignature);

        try
        {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
        
            sig.initVerify(iPublicKey);
        
            // getBytes() uses the platform default charset, so the bytes hashed must match the
            // bytes that were signed.
            sig.update(iData.getBytes());
        
            if (!sig.verify(Base64.decode(iSignature)))
            {
                Log.e(TAG, "Signature verification failed.");
            }
            else
                res = true;
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(TAG, "NoSuchAlgorithmException.");
        }
        catch (InvalidKeyException e)
        {
            Log.e(TAG, "Invalid key specification.");
        }
        catch (SignatureException e)
        {
            Log.e(TAG, "Signature exception.");
        }
        catch (Base64DecoderException e)
        {
            Log.e(TAG, "Base64 decoding failed.");
        }
        
        return res;
    }

    /**
     * Returns null for null data, a signature mismatch, JSON that won't parse, an unknown nonce,
     * or any malformed order. Otherwise it returns a list of PurchaseInfo, which may be empty.
     */
    public static ArrayList verifyPurchase(String iSignedData, String iSignature)
    {
        ArrayList purchases = null;
        int numTransactions = 0;
        long nonce;
        JSONArray orders = null;
        
        if (iSignedData == null)
        {
            Log.e(TAG, "data is null");
        }
        else
        {
            Log.i(TAG, "signedData: " + iSignedData);

            boolean signatureValid = false;
        
            // A null or empty signature skips verification and leaves signatureValid false.
            // Parsing still goes ahead, but PURCHASED orders are filtered out further down.
            if (!TextUtils.isEmpty(iSignature))
            {
                // If this text isn't a decodable RSA key, generatePublicKey throws
                // IllegalArgumentException, and the exception leaves this method uncaught.
                PublicKey key = generatePublicKey("YOUR_BASE64_PUBLIC_KEY");
            
                signatureValid = verify(key, iSignedData, iSignature);
            
                if (!signatureValid)
                {
                    Log.w(TAG, "signature does not match data.");
                    return null;
                }
            }

            try
            {
                JSONObject joTran = new JSONObject(iSignedData);
        
                // optLong gives 0 when "nonce" is absent, so such data passes only if 0 happens to
                // be a known nonce.
                nonce = joTran.optLong("nonce");
        
                orders = joTran.optJSONArray("orders");
        
                // With no "orders" array, numTransactions stays 0. A known nonce then yields an
                // empty list, and the nonce is still removed.
                if (orders != null)
                {
                    numTransactions = orders.length();
                }
            }
            catch (JSONException e)
            {
                return null;
            }

            // The nonce is checked after parsing but before any order is read. An unknown nonce
            // returns null and leaves the set untouched.
            if (!isNonceKnown(nonce))
            {
                Log.w(TAG, "Nonce not found: " + nonce);
                return null;
            }
        
            purchases = new ArrayList();
            for (int i = 0; i < numTransactions; i++)
            {
                try
                {
                    JSONObject joTran = orders.getJSONObject(i);
                    Consts.PurchaseState purchaseState = Consts.PurchaseState.valueOf(joTran.getInt("purchaseState"));
                    String productId = joTran.getString("productId");
                    // The value is discarded; the call only makes a missing "packageName" throw
                    // JSONException, which rejects the whole batch.
                    joTran.getString("packageName");
                    long purchaseTime = joTran.getLong("purchaseTime");
                    // A missing orderId becomes "", and missing developerPayload and
                    // notificationId stay null.
                    String orderId = joTran.optString("orderId", "");
                    String notifyId = null;
                    if (joTran.has("notificationId"))
                    {
                        notifyId = joTran.getString("notificationId");
                    }
                    String developerPayload = joTran.optString("developerPayload", null);

                    // Purchased orders are only accepted when the signature was verified
                    if (purchaseState != Consts.PurchaseState.PURCHASED || signatureValid)
                    {
                        purchases.add(new PurchaseInfo(purchaseState, notifyId, productId, orderId, purchaseTime, developerPayload));
                    }
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "JSON exception: ", e);
                    // One bad order discards the whole batch and skips removeNonce, so the nonce
                    // stays known and the same data can be checked again.
                    return null;
                }
            }

            // Runs only on the success path, so replaying the same signed data afterwards fails
            // the nonce check and returns null.
            removeNonce(nonce);
        }
        
        return purchases;
    }
}
