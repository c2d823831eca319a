/*
 * Builds one row view per album menu option when init is called, setting its description text and,
 * when the option has one, its icon resource. A null list builds no rows.
 */
package com.dravonex.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonex.R;
import com.dravonex.helpers.AlbumMenuOption;

import java.util.ArrayList;
import java.util.List;

public class AlbumOptionMenuAdapter extends BasicListAdapter 
{
	public AlbumOptionMenuAdapter(Context context) 
	{
		super(context);
	}
	
	@Override
	public void init(List list)
	{
		_list = list;
		if (_list!=null)
		{
			_rowViews = new ArrayList(_list.size());
			for(Object o:_list)
			{
				View li = View.inflate(_context, R.layout.album_base_menu_item, null);
				// Every element must be an AlbumMenuOption, or the cast throws.
				AlbumMenuOption ami = (AlbumMenuOption)o;
				((TextView)li.findViewById(R.id.albumMenuItemText)).setText(ami.getDescription());
				// Without an image id the row keeps whatever image the layout defines.
				if (ami.get_imageResourceId()!=null)
					((ImageView)li.findViewById(R.id.albumMenuItemImage)).setImageResource(ami.get_imageResourceId());
				_rowViews.add(li);
			}
		}
	}
}
