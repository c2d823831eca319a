/*
 * Connects the user's Facebook account. The Facebook button calls FacebookProcessor.authorize with
 * the fixed permission list. On success, a worker thread fetches the "me" profile, deserializes it
 * into a FacebookUser, and stores the access token and user name. It then relabels the button,
 * posts to the user's wall, shows a toast and always closes the screen. An authorization error or
 * cancel only shows a toast and leaves the screen open for another try, while the Cancel button
 * simply closes it.
 */
package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dravonex.R;
import com.dravonex.communication.JSONSerializer;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.facebook.data.FacebookUser;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook user setup activity
 *
 */
public class FacebookUserSetup extends Activity {
	
	//#region Fields
    static final String TAG = UserSetup.class.getName();
    Button _buttonCancel = null;
    Button _buttonFacebook = null;
    /**
     * Created in onCreate and shared by the button listener, the dialog callbacks and the worker
     * thread.
     */
    FacebookProcessor _facebook = null;
    /**
     * Inside the anonymous listeners "this" is the listener, so this field supplies the activity
     * as context.
     */
    Activity _this = null;
    /**
     * These permissions are requested together in the single authorize call below.
     */
    static String[] facebookPermissions = new String[] {"publish_stream", "read_stream", "offline_access", "user_photos"};
    //#endregion
    
    String APP_ID = "YOUR_FACEBOOK_APP_ID";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
        	// Hides the status bar for this screen.
        	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	this.setTitle("Connect to Facebook");
        	_this = this;
        	_facebook = new FacebookProcessor(); 
            setContentView(2130903087);
            _buttonCancel = (Button)findViewById(R.id.userSetupCancel);
            _buttonCancel.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {	
               		finish();
				}
            	
            });
            _buttonFacebook = (Button)findViewById(R.id.userSetupFacebook);
            _buttonFacebook.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// The outcome comes back through exactly one of the DialogListener callbacks
					// below.
					_facebook.authorize(_this, APP_ID, facebookPermissions, new Facebook.DialogListener() {
                        
                        public void onComplete(Bundle values) {
                            // Shown as soon as authorization succeeds, before the profile has been
                            // read.
                            Toast.makeText(_this, "Action Completed", Toast.LENGTH_SHORT).show();
                            // The profile read and the wall post go over the network, so they run
                            // off the UI thread; the button, the toast and finish run back on it.
                            new Thread(new Runnable() { public void run() {
            	        	try{
	                            // The raw JSON reply is printed to standard output before being
	                            // parsed.
	                            String response = _facebook.request("me");
	                            System.out.println(response);
			                	// If deserialization yields null, nothing is stored or posted, but
			                	// the finally block still closes the screen.
			                	FacebookUser user = (FacebookUser)JSONSerializer.deSerialize(new JSONObject(response), FacebookUser.class);
			                	if(user != null){
                            	    // The stored token is what getPrivateAccessToken later
                            	    // returns, for example in the album setup screen.
                            	    _facebook.setPrivateAccessToken(getApplicationContext(), _facebook.getAccessToken());
                            	    _facebook.setFBUserName(getApplicationContext(), user.getName());
                            	    // Held in a final local so the UI-thread runnables below can
                            	    // use it.
                            	    final String message = getString(2131296355);
				    		        // View changes must run on the UI thread, not on this worker
				    		        // thread.
				    		        runOnUiThread(new Runnable() { public void run() { _buttonFacebook.setText(message); } });
				    		        
				    		        //posting on the wall of a user
				    		        _facebook.addWallPost(getString(2131296354), "", getApplicationContext());
				    		        
				    		        // The toast comes only after the wall post call returns.
				    		        runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show(); } });
			                	}
			                	}
			                	catch (MalformedURLException e) {
			                		// These failures are only logged; the user sees no message,
			                		// and the screen still closes.
			                		Log.e(TAG, e.getMessage());
			                	}
			                	catch (IOException e) {
			                		Log.e(TAG, e.getMessage());
			                	}
			                	catch (JSONException e) {
			                		Log.e(TAG, e.getMessage());
			                	}
			                	finally
			                	{
			                		// The screen closes after these steps whether they
			                		// succeeded or not.
			                		runOnUiThread(new Runnable() { public void run() { finish(); } });
			                	}
                            } }).start();
                        }

                        // Falls back to "General Error" when the error carries no message; the
                        // screen stays open.
                        public void onFacebookError(FacebookError e) {
                        	String errorMsg = e.getMessage() != null ? e.getMessage() : "General Error";                        	
                        	Toast.makeText(_this, String.format("Failed to connect due to %s", errorMsg), Toast.LENGTH_SHORT).show();
                        }

                        // Same handling as a Facebook error, for failures of the dialog itself.
                        public void onError(DialogError e) {
                        	String errorMsg = e.getMessage() != null ? e.getMessage() : "General Error";
                        	Toast.makeText(_this, String.format("Failed to connect due to %s", errorMsg), Toast.LENGTH_SHORT).show();
                        }

                        // Cancelling the dialog leaves this screen open so the user can try again.
                        public void onCancel() {
                            Toast.makeText(_this, "Action Canceled", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

	        
        }
        catch (Exception e){
        	// A failure during setup is logged at debug level, and the screen stays with whatever
        	// views were set up.
        	Log.d(AlbumSetup.class.toString(), e.getMessage());
        }
    }
    
}
