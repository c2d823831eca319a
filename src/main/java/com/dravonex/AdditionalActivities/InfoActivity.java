/*
 * Fills the info screen with three values: the user name of the first stored Users record, the
 * Facebook user name and the current address lines. Each value comes from its own source, and its
 * TextView is set only when that source returns non-null, so missing data leaves the layout's own
 * text in place.
 */
package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dravonex.R;
import com.dravonex.dataEntities.Users;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.helpers.PecanLocationManager;
import com.dravonex.persist.PersistManager;

public class InfoActivity 
extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		Users u = (Users)PersistManager.getInstance().findFirstPersistable(Users.class);
		if (u != null) {
			((TextView)findViewById(R.id.user_name)).setText(u.get_userName());
		}
		
		String fbName = new FacebookProcessor().getFBUserName(this.getApplicationContext());
		if (fbName != null) {
			((TextView)findViewById(R.id.facebook_name)).setText(fbName);
		}
		
		String location = PecanLocationManager.getInitializedInstance().getAddressLines();
		if (location != null) {
			((TextView)findViewById(R.id.current_location)).setText(location);
		}
	}

}
