/*
 * Small options screen with four icons: effects, Facebook, fast mode and sound. The auto focus and
 * system sound flags live in the private "Cometo" shared preferences. readPreferences loads them,
 * with true as the default, and asks FacebookProcessor whether a user is linked, and onCreate
 * picks each icon's on or off image from those values. Clicks either toggle a preference and swap
 * its icon or hand off to other parts of the app, and back or any unhandled touch closes the
 * screen.
 */
package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravonex.Cometo;
import com.dravonex.Define;
import com.dravonex.R;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.helpers.UserSetupResolver;
import com.dravonex.utils.GenUtils;

public class ShortcutOptions 
extends Activity
implements View.OnClickListener {
	ImageView facebookImageView = null;
	ImageView fxImageView = null;
	ImageView fastImageView = null;
	ImageView silentImageView = null;
	boolean systemSoundsOn = true;
	boolean useAutoFocus = true;
	boolean userSetup = false;
	
    private void readPreferences() {
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE);
        systemSoundsOn = prefs.getBoolean("systemSoundsOn", true);
        useAutoFocus = prefs.getBoolean("useAutoFocus", true);      
        userSetup = FacebookProcessor.isUserSetup(this.getApplicationContext());
    }

	public void onClick(View v) {
		if (v == fxImageView) {
			// Asks the main Cometo screen, through its exposed handler, to show effects, then
			// closes this screen.
			Cometo.get_exposedHandler().sendEmptyMessage(Define.MESSAGE_SHOW_FX);
			finish();
		}
		else if (v == facebookImageView) {
			// With no linked profile the setup flow starts; otherwise a confirmation dialog
			// appears, and only Yes unlinks the current account.
			if(userSetup == false) {
                UserSetupResolver.getInstance().setupUser(this);
            } 
            else {
            	AlertDialog alert = new AlertDialog.Builder(this).create();
            	alert.setTitle("Change Facebook username");
            	alert.setMessage("Pecan is already connected to a Facebook profile.\nDo you want to go ahead anyway? ");
            	alert.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {           
            		public void onClick(DialogInterface dialog, int which) {
            			new FacebookProcessor().unShareAccount(ShortcutOptions.this.getApplicationContext());
            		}
                });
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Nope", new DialogInterface.OnClickListener() {           
                	public void onClick(DialogInterface dialog, int which) {
                		return;
                	}
                });
                alert.show();
            }
			// Re-reads the link state after the branch above and updates the Facebook icon from
			// it.
			userSetup = FacebookProcessor.isUserSetup(this.getApplicationContext());
			facebookImageView.setImageResource(userSetup ? R.drawable.facebook_grey_on : R.drawable.facebook_grey_off);
		}
		else if (v == fastImageView) {
        	SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE);
    		// Writes the negated flag and commits it at once, then flips the field so the two
    		// agree. With useAutoFocus true, false is stored, the field becomes false and the
    		// lightning icon switches to off.
    		prefs.edit().putBoolean("useAutoFocus", !useAutoFocus).commit();
			useAutoFocus = !useAutoFocus ? true : false;
			fastImageView.setImageResource(useAutoFocus ? R.drawable.lightning_grey_on : R.drawable.lightning_grey_off);
		}
		else if (v == silentImageView) {
            SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE);
    		prefs.edit().putBoolean("systemSoundsOn", !systemSoundsOn).commit();
			systemSoundsOn = !systemSoundsOn ? true : false;
			// Besides saving the flag, this applies the new sound setting through
			// GenUtils.setSound.
			GenUtils.setSound(systemSoundsOn, this.getApplicationContext());
			silentImageView.setImageResource(systemSoundsOn ? R.drawable.speaker_grey_on : R.drawable.speaker_grey_off);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    readPreferences();
		
		setContentView(R.layout.shortcut_options);

		facebookImageView = (ImageView)findViewById(R.id.facebook);
		fxImageView = (ImageView)findViewById(R.id.effects);
		silentImageView = (ImageView)findViewById(R.id.silent);
		fastImageView = (ImageView)findViewById(R.id.fast);
		
		facebookImageView.setImageResource(userSetup ? R.drawable.facebook_grey_on : R.drawable.facebook_grey_off);
		fxImageView.setImageResource(R.drawable.fx_grey_off);
		fastImageView.setImageResource(useAutoFocus ? R.drawable.lightning_grey_on : R.drawable.lightning_grey_off);
		silentImageView.setImageResource(systemSoundsOn ? R.drawable.speaker_grey_on : R.drawable.speaker_grey_off);
		
		facebookImageView.setOnClickListener(this);
		fxImageView.setOnClickListener(this);
		fastImageView.setOnClickListener(this);
		silentImageView.setOnClickListener(this);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Closes on back, then still passes the key on to the default handling.
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch not consumed by a view, such as one outside the icons, closes the screen.
        finish();
        
        return super.onTouchEvent(event);
    }
    
}
