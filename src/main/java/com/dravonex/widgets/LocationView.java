/*
 * Shows a location label and a distance label from the location_view layout. Instances come only
 * from createView, which inflates the layout into a fresh LocationView and then binds the two
 * TextViews, so every getter and setter relies on that order.
 */
package com.dravonex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravonex.R;

public class LocationView extends RelativeLayout {
	
	TextView locationText = null;
	TextView distanceText = null;
	
	private LocationView(Context context) {
		super(context);
	}

	private LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private LocationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static LocationView createView(Context context) {
		LocationView retVal = null;
		// Passing a root attaches the inflated children to it and returns that root, which is why
		// the cast to LocationView holds.
		retVal = (LocationView) inflate(context, R.layout.location_view, new LocationView(context));
		retVal.onInflated(); // bind the child views after inflating into the root
		return retVal;
	}
	
	public String getDistanceText() {
		return (distanceText.getText() == null) ? null : distanceText.getText().toString(); 
	}

	public String getLocationText() {
		return (locationText.getText() == null) ? null : locationText.getText().toString(); 
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void onInflated() {
		locationText = (TextView) findViewById(R.id.location);
		distanceText = (TextView) findViewById(R.id.distance);
	}
	
	public void setDistanceText(String dt) {
		distanceText.setText(dt);
	}

	public void setLocationText(String lt) {
		locationText.setText(lt);
	}

}
