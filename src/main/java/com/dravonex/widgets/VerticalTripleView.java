package com.dravonex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class VerticalTripleView extends LinearLayout {

	public VerticalTripleView(Context context) {
		super(context);
	}

	/**
	 * defStyle is ignored here.
	 */
	public VerticalTripleView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs);
	  }

	public VerticalTripleView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	
	public static VerticalTripleView getVerticalTripleView(
			LayoutInflater layoutInflater, int resource, ViewGroup root) {
		
		View v = null;
		try
		{
			v = layoutInflater.inflate(resource, root, false);
		}
		catch(Exception e)
		{
			Log.e(VerticalTripleView.class.getName(), e.getMessage());
		}
		
		// The layout's top element is returned unattached, so it must be a VerticalTripleView;
		// a failed inflate leaves v null and returns null.
		return (VerticalTripleView) v;
		
	}

}
