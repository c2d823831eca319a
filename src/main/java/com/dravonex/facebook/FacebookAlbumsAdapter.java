package com.dravonex.facebook;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravonex.facebook.data.FacebookAlbum;
import com.dravonex.widgets.BasicListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FacebookAlbumsAdapter extends BasicListAdapter {

	public FacebookAlbumsAdapter(Context context) {
		super(context);
	}

	@Override
	public void init(List list) {
		// The caller's list is kept and modified in place, so the caller sees the added first
		// entry.
		_list = list;
		// preparing the views - to prevent them from being created every time
		// in the getView method
		if (list != null) {
			// the general album is put before the first entry
			FacebookAlbum generalAlbum = new FacebookAlbum();
			generalAlbum.setName(_context.getString(2131296276));
			// Id "-1" marks this entry as the general album rather than a real one.
			generalAlbum.setId("-1");
			_list.add(0, generalAlbum);
			_rowViews = new ArrayList<View>(list.size());
			// One view per entry, so view positions match list positions.
			for (Iterator iterator = _list.iterator(); iterator
					.hasNext();) {
				FacebookAlbum album = (FacebookAlbum) iterator.next();
				TextView txt = new TextView(_context);
				txt.setText(album.getName());
				txt.setTextSize(20);
				txt.setHeight(50);
				_rowViews.add(txt);
			}
		}
	}
}
