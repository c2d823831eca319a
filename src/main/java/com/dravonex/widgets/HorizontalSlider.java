/*
 * Hosts a horizontally scrolling row of controls inside a LinearLayout that must be the scroll
 * view's first child. The container is looked up lazily by obtainLinearLayout, which both
 * addControl overloads call before adding; the lookup, removal and visibility methods use whatever
 * reference is already cached. One addControl wraps any view in margins given by the caller, and
 * the other builds a ButtonEx from ControlProperties and a click listener. Hiding the slider with
 * GONE also empties the row.
 */
package com.dravonex.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dravonex.exceptions.HorizontalSliderException;
import com.dravonex.helpers.ControlProperties;

public class HorizontalSlider extends HorizontalScrollView {
	private LinearLayout _linearLayout = null;
	private String		 _conrolType = null;

	private ButtonEx createEmptyButton() {
		ButtonEx btn = new ButtonEx(getContext());
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setPadding(5, 5, 5, 5);
		
		return btn;
	}
	
	/**
	 * Caches the first child as the row container; a first child that is not a LinearLayout fails
	 * the cast and is reported as HorizontalSliderException.
	 */
	private void obtainLinearLayout() throws HorizontalSliderException {
		try {
			if(null == _linearLayout) {
				_linearLayout = (LinearLayout)getChildAt(0);
			}
		} catch(Exception e) {
			throw new HorizontalSliderException("LinearLayout must appear as first child of HorizontalSlider");
		}

	}

	public HorizontalSlider(Context c) {
		super(c);
		// No children are attached yet while a constructor runs, so getChildAt(0) yields null here
		// and obtainLinearLayout resolves the container on first use.
		_linearLayout = (LinearLayout)getChildAt(0);		
	}
	
	public HorizontalSlider(Context c, AttributeSet as) {
		super(c, as);
		_linearLayout = (LinearLayout)getChildAt(0);		
	}

	public HorizontalSlider(Context c, AttributeSet as, int i) {
		super(c, as, i);
		_linearLayout = (LinearLayout)getChildAt(0);		
	}

	public void addControl(View control, int leftMargin,
					   int topMargin, int rightMargin, int bottomMargin) throws HorizontalSliderException{	
		
		obtainLinearLayout();
		
		MarginLayoutParams margins = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		margins.rightMargin  = rightMargin;
		margins.leftMargin   = leftMargin;
		margins.topMargin    = topMargin;
		margins.bottomMargin = bottomMargin;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margins);	
		_linearLayout.addView(control, layoutParams);
	}

	/**
	 * With resId 0 a transparent button is built in code; otherwise the layout resId is inflated
	 * and its root must be a ButtonEx. Non-null props replace the padding with 2, 12, 2, 12 and
	 * set the image, tag and text. Every button gets only a 20 px right margin.
	 */
	public void addControl(ControlProperties props, OnClickListener listener, int resId) throws HorizontalSliderException {
		
		obtainLinearLayout();

		ButtonEx btn = null; 
		if(resId == 0)
			btn = createEmptyButton();
		else 
			btn = (ButtonEx)View.inflate(this.getContext(), resId, null); 

		if(props != null) {
			btn.setImage(props.get_imageRes());		
			btn.setTag(props.get_tag());
			btn.setPadding(2, 12, 2, 12);
			btn.setText(props.get_name());	
		}		
		
		MarginLayoutParams margins = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		margins.rightMargin  = 20;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margins);	
		
		_linearLayout.addView(btn, layoutParams);
		
		if(listener != null) {
			btn.setOnClickListener(listener);			
		}
	}

	/**
	 * Returns the first child whose tag text equals tag ignoring case, or null when the row is
	 * empty, not yet resolved, or has no match.
	 */
	public ButtonEx findButtonByTag(String tag) {
		ButtonEx rv = null;
		
		if(_linearLayout == null || _linearLayout.getChildCount() == 0)
			return rv;
		
		int childrenCount = _linearLayout.getChildCount();
		for(int i = 0; i < childrenCount; i++) {
			ButtonEx btn = (ButtonEx)_linearLayout.getChildAt(i);
			if(btn.getTag().toString().equalsIgnoreCase(tag)) {
				rv = btn;
				break;
			}
		}
		
		return rv;
	}
	
	public int getButtonsCount() {
		return (_linearLayout != null) ? _linearLayout.getChildCount() : 0;
	}
	
	public ButtonEx getControlAt(int idx) {
		ButtonEx rv = null;
		
		if(_linearLayout != null && _linearLayout.getChildCount() > idx)
			rv = (ButtonEx)_linearLayout.getChildAt(idx);
		
		return rv;
	}
	
	public void removeChildViews() {
		if(_linearLayout != null)  {
			_linearLayout.removeAllViews();
		}
	}

	/**
	 * An index at or past the child count is ignored.
	 */
	public void removeControlAt(int index) {
		if(_linearLayout.getChildCount() > index)
			_linearLayout.removeViewAt(index);
	}
	
	@Override
	public void setVisibility(int visibility) {
		
		super.setVisibility(visibility);
		
		if(_linearLayout != null) {
			_linearLayout.setVisibility(visibility);
			int childrenCount = _linearLayout.getChildCount();
			for(int i = 0 ; i < childrenCount ; i++) {
				View child = _linearLayout.getChildAt(i);
				if(child != null) {
					child.setVisibility(visibility);					
				}
			}
			
			// GONE also discards every control, so showing the slider again needs the controls
			// added anew.
			if(visibility == View.GONE) {
				_linearLayout.removeAllViews();
			}
		}
	}
}
