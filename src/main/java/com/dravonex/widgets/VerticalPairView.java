package com.dravonex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class VerticalPairView extends LinearLayout {

	AlbumView _topView = null;
	AlbumView _bottomView = null;
	
	public VerticalPairView(Context context) {
		super(context);
	}

	/**
	 * defStyle is not passed on, so it has no effect.
	 */
	public VerticalPairView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs);
	  }

	public VerticalPairView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public static VerticalPairView getVerticalPairView(LayoutInflater li, int resource, ViewGroup root) {
	    
		View v = null;
		try
		{
			v = li.inflate(resource, root, false);
		}
		catch(Exception e)
		{
			Log.e(VerticalPairView.class.getName(), e.getMessage());
		}
		
		// The layout's top element is returned unattached (root only lends it layout params), so
		// the cast succeeds if that element is a VerticalPairView; after a caught failure v stays
		// null and null is returned.
		return (VerticalPairView) v;
		
	}

	public AlbumView getBottomView() {
		// the tiles are the pair's children, top first; null while a tile is missing
		_bottomView = (AlbumView) getChildAt(1);
		return _bottomView;
	}

	public AlbumView getTopView()
	{
		_topView = (AlbumView) getChildAt(0);
		return _topView;
	}
}
