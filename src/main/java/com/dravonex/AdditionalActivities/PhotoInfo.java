/*
 * Shows details of one photo as a two-column list, with a close button. onCreate looks up the
 * PictureInfo whose PICT_PATH equals PhotoView.photoPath, turns its fields into RowData
 * label/value pairs in mInfoList and hands that list to a PhotoInfoAdapter. With no matching
 * record the list stays empty.
 */
package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dravonex.R;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.helpers.TagManager;
import com.dravonex.persist.PersistManager;

import java.util.ArrayList;
import java.util.Date;

public class PhotoInfo 
extends Activity 
implements OnClickListener {

	RadioGroup _radioGroup = null;
	Button _closeButton = null;
	
	ListView mInfoListView = null;
	ArrayList mInfoList = new ArrayList();
	
	public void onClick(View v) {
		// Only the close button registers this listener, so any click ends the screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
        setTitle(R.string.photoGallery);
        setTitleColor(Color.RED);
        setContentView(R.layout.photo_info);
        
        _closeButton = (Button)findViewById(R.id.MenuCloseButton);
        _closeButton.setOnClickListener(this);
        
        mInfoListView = (ListView)findViewById(R.id.info_list_view);
        
        // Create and adapter and show picture info
		PictureInfo pi = (PictureInfo) PersistManager.getInstance().findPersistable(PictureInfo.class, 
    			"PICT_PATH = ?", 
				new String[] {PhotoView.photoPath}, 
				null, null, null, null);
		
		if (pi != null) {
			long created = pi.get_created();
			
			// The stored creation value is read as milliseconds since the epoch, and the date and
			// time rows format it with the device's locale settings.
			Date date = new Date(created);

			// Date created
	    	String dateText = DateFormat.getDateFormat(this).format(date);
	    	mInfoList.add(new RowData(this.getString(R.string.dateCreated), dateText));
	    	
	    	// Time created
	    	String timeText = DateFormat.getTimeFormat(this).format(date);
	    	mInfoList.add(new RowData(this.getString(R.string.timeCreated), timeText));

	    	// Filename
	    	mInfoList.add(new RowData(this.getString(R.string.fileName), pi.get_pictFileName()));

	    	// File path
	    	mInfoList.add(new RowData(this.getString(R.string.filePath), pi.get_pictPathOnly()));
	    	
	    	// Tags, if any
	    	if (pi.get_whatTag() != null || pi.get_whereTag() != null || pi.get_whoTag() != null) {
	    		// TagManager is a shared singleton, so it must be loaded from this picture before
	    		// getTagText is read; the row is skipped when all three tags are null.
	    		TagManager.getInstance().loadFromPictureInfo(pi);
	    		mInfoList.add(new RowData("Tags", TagManager.getInstance().getTagText()));
	    	}
		}
		
    	// This resource id is not used to draw rows, because PhotoInfoAdapter overrides getView
    	// and inflates its own row layout.
    	PhotoInfoAdapter adapter = new PhotoInfoAdapter(this, this, android.R.id.empty, mInfoList);
    	mInfoListView.setAdapter(adapter);
}

}
