/*
 * Image item offering its bitmap, location, info text and description, plus a call action.
 */
package com.dravonex.API;

import android.graphics.Bitmap;

public interface Displayable {

	Bitmap getImage();
	String getImageLocation();
	String getInfo();
	String getDescription();
	void call(Object param);
	
}
