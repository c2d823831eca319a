package com.dravonex.widgets;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dravonex.API.Displayable;
import com.dravonex.exceptions.ActionInvokationException;
import com.dravonex.helpers.ClickImageType;

import java.util.List;

/**
 * This class implements logic for showing Displayable items in a Gallery.
 * Each item is shown as a ClickImageView with the Displayable's
 * description and image.
 *
 */
public class DisplayableAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
	private static final String TAG = DisplayableAdapter.class.getName();

	List _disps = null;
	Context _context = null;
	
	/**
	 * Create DisplayableAdapter. Should be provided with:
	 * 1. Context - application context
	 * 2. List of Displayable, whose icons and names will be shown in Gallery
	 * 
	 * @param context
	 * @param disps
	 */
	public DisplayableAdapter(Context context, List disps)
	{
		_disps = disps;
		_context = context;
	}
	
	public int getCount()
	{
		return _disps.size();
	}

	public Object getItem(int position)
	{
		// Out-of-range positions return null instead of throwing.
		return position >= 0 && position < _disps.size() ? _disps.get(position) : null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
	    ClickImageView iv = null; 
	    
		try {
			 // Views are inflated anew on each call and convertView is not reused; the layout's
			 // root must be a ClickImageView.
			 iv = (ClickImageView ) ((LayoutInflater) parent.getContext().getSystemService (
					 Context.LAYOUT_INFLATER_SERVICE)).inflate(ClickImageView.getLayoutResource(ClickImageType.TEXT_AND_PICTURE), null, true);

			 iv.set_disp((Displayable) _disps.get(position));
			 iv.set_imageType(ClickImageType.TEXT_AND_PICTURE);
			 // The displayable and type are set before initView, which reads both.
			 iv.initView();
	         // Layout params go on after initView so the image view found there gets its 80%
	         // height.
	         iv.setLayoutParams(new Gallery.LayoutParams(150, 100));
	         iv.setBorder(2, Color.GREEN);
	         
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage());
		}
		
		// Returns null if inflation or setup threw.
		return iv;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// A beep sounds for every click, even when the item call fails.
		ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
		
		try {
			((Displayable) _disps.get(position)).call(null);
			((Gallery ) parent).setVisibility(View.INVISIBLE);
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		Log.d(TAG, "onItemSelected");
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	public void onNothingSelected(AdapterView parent)
	{
		Log.d(TAG, "onNothingSelected");
	}
}
