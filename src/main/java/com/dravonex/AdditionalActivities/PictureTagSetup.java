/*
 * Lets the user enter a name and an event for a new picture tag. OK asks PictureTagManager to
 * create the tag at coordinates 0.0, 0.0 and then closes the screen; Cancel just closes it.
 */
package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.dravonex.R;
import com.dravonex.exceptions.AlbumException;
import com.dravonex.helpers.PictureTagManager;

public class PictureTagSetup 
extends Activity 
implements OnClickListener {

	private static final String TAG = PictureTagSetup.class.getName();

	Button _buttonOK = null;
	Button _buttonCancel = null;
	EditText _name = null;
	EditText _event = null;
	
	private boolean createNewTag() {
		boolean ret = false;
		try {
			Editable name = _name.getText();
			Editable event = _event.getText();
			// Only null is rejected, so an empty name field still creates a tag; the event is
			// passed as null when its text is null.
			if (name != null) {
				String nm = name.toString();
				String ev = null;
				if (event != null) ev = event.toString();
				PictureTagManager.getInstance().createNewTag(nm, 0.0f, 0.0f, ev);
				ret = true;
			}
		}
		catch (AlbumException ae) {
			// A failed creation is logged and reported as false rather than thrown.
			Log.e(TAG, ae.getMessage());
		}
		return ret;
	}
	
	public void onClick(View v) {
		if (v == _buttonOK) {
			createNewTag();
		}
		// Runs after either button, whether or not the tag was created, since the result of
		// createNewTag is not checked.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
        try {
            setContentView(R.layout.tag_setup);
            
            _buttonOK = (Button)findViewById(R.id.tagSetup_OK);
            _buttonOK.setOnClickListener(this);
            
            _buttonCancel = (Button)findViewById(R.id.tagSetup_Cancel);
            _buttonCancel.setOnClickListener(this);
            
            _name = (EditText)findViewById(R.id.tag_name);
            _event = (EditText)findViewById(R.id.tag_event);
            
        }
        catch (Exception ex) {
            Log.d(AlbumSetup.class.toString(), ex.getMessage());
        }

	}

}
