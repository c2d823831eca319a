/*
 * Adapter that draws each RowData in the photo info list as a row, with its two strings in the
 * Col1 and Col2 text views.
 */
package com.dravonex.AdditionalActivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravonex.R;

import java.util.List;

class PhotoInfoAdapter 
extends ArrayAdapter {
	private List mItems = null;
	final PhotoInfo photoInfo;
	
	public PhotoInfoAdapter(PhotoInfo photoInfo, Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		this.photoInfo = photoInfo;
		mItems = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (mItems != null) {
			// Reuses a recycled row view when the list offers one; otherwise it inflates
			// photo_info_row through the owning activity's inflater service.
			if (v == null) {
				LayoutInflater li = (LayoutInflater) photoInfo.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.photo_info_row, null);
			}
			RowData rowData = (RowData)mItems.get(position);
			// A null entry keeps whatever text the reused view already shows.
			if (rowData != null) {
				((TextView)v.findViewById(R.id.Col1)).setText(rowData.mColOne);
				((TextView)v.findViewById(R.id.Col2)).setText(rowData.mColTwo);
			}
		}
		return v;
	}
}
