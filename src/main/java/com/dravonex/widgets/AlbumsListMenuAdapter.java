/*
 * Builds one text-only row per AlbumInfo when init is called, showing its name in the same layout
 * as the option menu.
 */
package com.dravonex.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravonex.R;
import com.dravonex.dataEntities.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class AlbumsListMenuAdapter extends BasicListAdapter {

	public AlbumsListMenuAdapter(Context context) 
	{
		super(context);
	}
	
	@Override
	public void init(List list)
	{
		_list = list;
		
		// A null list throws here, and every element must be an AlbumInfo.
		_rowViews = new ArrayList(_list.size());
		for(Object o:_list)
		{
			View li = View.inflate(_context, R.layout.album_base_menu_item, null);
			AlbumInfo ai = (AlbumInfo)o;
			((TextView)li.findViewById(R.id.albumMenuItemText)).setText(ai.get_name());
			_rowViews.add(li);
		}
	}
}
