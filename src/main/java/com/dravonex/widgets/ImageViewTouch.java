package com.dravonex.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable photo view of PhotoView; panning is asked for by the screen's gesture listener.
 */
public class ImageViewTouch extends ImageViewTouchBase {
	private boolean _enableTrackballScroll = false;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableTrackballScroll(boolean enable) {
		_enableTrackballScroll = enable;
	}

	/**
	 * Moves the zoomed picture, then keeps it within the view.
	 */
	public void postTranslateCenter(float dx, float dy) {
		postTranslate(dx, dy);
		center(true, true);
	}
}
