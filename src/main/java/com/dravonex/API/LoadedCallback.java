/*
 * Single-method callback that is handed a Bitmap.
 */
package com.dravonex.API;

import android.graphics.Bitmap;

public interface LoadedCallback {
	
	public void run(Bitmap image);
}
