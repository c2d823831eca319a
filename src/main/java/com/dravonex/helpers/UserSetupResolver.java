/*
 * Decides whether the app's user is set up and starts the setup flow. isUserSetup and setupUser
 * both read the boolean "UsePecanServer" from the private preferences "Cometo", which defaults to
 * false. With the flag set, a stored Users row counts as setup. Otherwise the Facebook check and
 * the Facebook dialog are used. The dialog's positive button authorizes with Facebook, then reads
 * the profile, stores the token and name, and posts to the wall on a worker thread before
 * returning to the main thread.
 */
package com.dravonex.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.dravonex.R;
import com.dravonex.AdditionalActivities.UserSetup;
import com.dravonex.communication.JSONSerializer;
import com.dravonex.dataEntities.Users;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.facebook.data.FacebookUser;
import com.dravonex.persist.PersistManager;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetupResolver {
	
	/**
	 * Created on the first getInstance call and shared afterwards; the resolver holds no other
	 * state.
	 */
	private static UserSetupResolver resolver = null;
	
	private UserSetupResolver(){}
	
	public static UserSetupResolver getInstance(){
		
		if(resolver == null){
			
			resolver = new UserSetupResolver();
		}
		
		return resolver;
	}
	
	/**
	 * Builds the dialog but does not show it; the caller calls show.
	 */
	public AlertDialog getUserSetupDialog(final Context context){
		
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		
		dialog.setTitle(context.getString(R.string.UserSetup));
		
		dialog.setMessage(context.getString(R.string.FacebookUserSetup));
		
		// The back key can't close it, so only the Close button or the end of the Facebook flow
		// dismisses it.
		dialog.setCancelable(false);
		
		dialog.setIcon(R.drawable.face_icon_27);
		
		//Authorization box
		dialog.setButton(AlertDialog.BUTTON_POSITIVE,context.getString(R.string.UserSetup), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dlg, int which) {
				
				final String[] FACEBOOK_PERMISSIONS = new String[] {"publish_stream", "read_stream", "offline_access","user_photos"};
				
				final FacebookProcessor facebookProcessor = new FacebookProcessor();
				
				// The result comes back through exactly one of the four DialogListener methods
				// below.
				facebookProcessor.authorize(context, "YOUR_FACEBOOK_APP_ID", FACEBOOK_PERMISSIONS, new DialogListener(){
					
					public void onCancel(){
						
						Toast.makeText(context, "Action Canceled", Toast.LENGTH_LONG).show();
					}
					
					public void onComplete(Bundle values){
						
						Toast.makeText(context, "Action Completed", Toast.LENGTH_LONG).show();
						// The profile read and the wall post go over the network, so they run off
						// the UI thread; the toast and the dismiss run back on it.
						final Handler uiHandler = new Handler(Looper.getMainLooper());
						new Thread(new Runnable() { public void run() {
						try{
							
							// The "me" request returns the profile as a JSON string, which is
							// deserialized into a FacebookUser.
							String output = facebookProcessor.request("me");
							System.out.println(output);
							
							FacebookUser facebookUser = 
									(FacebookUser) JSONSerializer.deSerialize(new JSONObject(output), FacebookUser.class);
							
							// Token, name and wall post happen only when deserialization yields a
							// user; otherwise the thread just dismisses the dialog.
							if(facebookUser != null){
								
								facebookProcessor.setPrivateAccessToken(context,facebookProcessor.getAccessToken());
								
								facebookProcessor.setFBUserName(context,facebookUser.getName());
								
								// The text is read before the wall post and shown afterwards
								// through the main-thread handler.
								final String msg = context.getString(R.string.FacebookConnectMessage2);
								
								facebookProcessor.addWallPost(context.getString(R.string.FacebookConnectMessage), "", context);
								
								uiHandler.post(new Runnable() { public void run() { Toast.makeText(context, msg, Toast.LENGTH_LONG).show(); } });
							}
						}
						catch(MalformedURLException ex){
							
							// Each failure is logged by its message alone; the finally block still
							// closes the dialog.
							Log.e("UserSetupResolver", ex.getMessage());
						}
						catch(IOException ex){
							
							Log.e("UserSetupResolver", ex.getMessage());
						}
						catch(JSONException ex){
							
							Log.e("UrserSetupResolve",ex.getMessage());
						}
						finally{
							
					        // Posting to the main looper lets the dismiss run on the UI thread
					        // after success or failure; isShowing skips a dialog that is already
					        // closed.
					        uiHandler.post(new Runnable() { public void run() {
					        try 
			        		{
			        			if(dialog.isShowing())
			        				dialog.dismiss();
			        				
			        		} 
			        		catch (Exception e) 
			        		{
			        			e.printStackTrace();			        		
			        		}
					        } });
						}						
						} }).start();
					}
					
					public void onError(DialogError e){
						
						// Falls back when the error has no message, giving "Failed to connect due
						// to General Error".
						String msg = "General Error";
						
						if(e.getMessage() != null)
							msg = e.getMessage();
						
						Toast.makeText(context,String.format("Failed to connect due to %s", msg), Toast.LENGTH_LONG).show();
					}
					
					public void onFacebookError(FacebookError e){
						
						String msg = "General Error";
						
						if(e.getMessage() != null)
							msg = e.getMessage();
						
						Toast.makeText(context,String.format("Failed to connect due to %s", msg), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		
		//Put the Facebook icon on the positive button
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    
			@Override
		    public void onShow(DialogInterface dlg) {
		        
				// AlertDialog buttons exist only once the dialog is shown, so the icon is set in
				// the show listener.
				Button button = ((AlertDialog)dlg).getButton(AlertDialog.BUTTON_POSITIVE);
		        
		        Drawable icon = context.getResources().getDrawable(R.drawable.face_icon_32);
		        
		        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		    }
       });
		
		// Close only dismisses the dialog; no authorization or setup state changes.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.Close), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dlg, int which) {
			
    			if(dialog.isShowing())
    				dialog.dismiss();
			}
		});
		
		return dialog;
	}
	
	public Boolean isUserSetup(Context context){
		
		SharedPreferences sharedPrefernces = 
				context.getSharedPreferences("Cometo",Context.MODE_PRIVATE);
		
		Boolean usePecanServer = sharedPrefernces.getBoolean("UsePecanServer", false);
		
		// In server mode only the stored user decides; Facebook state is not checked.
		if(usePecanServer.booleanValue()){
			
			if(PersistManager.getInstance().findFirstPersistable(Users.class) != null){
				
				return true;
			}
			
			return false;
		}
		
		// Without the server flag, the Facebook processor's own setup check gives the answer.
		return FacebookProcessor.isUserSetup(context);		
	}
	
	public void setupUser(Context context){
		
		SharedPreferences sharedPrefernces = 
				context.getSharedPreferences("Cometo",Context.MODE_PRIVATE);
		
		Boolean usePecanServer = sharedPrefernces.getBoolean("UsePecanServer", false);
		
		// With the server flag set and no user stored yet, the setup activity opens; in every
		// other case the Facebook dialog is shown.
		if(usePecanServer.booleanValue()
				&& PersistManager.getInstance().findFirstPersistable(Users.class) == null){
			
	        Intent userSetupIntent = new Intent(context,UserSetup.class);
	        	// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
	        	// Activity.
	        	userSetupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	
	        context.startActivity(userSetupIntent);
		}
		else{
			
			// Every context gets a fresh dialog from getUserSetupDialog.
			AlertDialog dialog = getInstance().getUserSetupDialog(context);
			
			dialog.show();
		}
	}
}
