/*
 * Display entry for one image file: its path is the payload passed on when the entry is called and
 * also the image location. It carries a selection flag and a list index, and the index starts at
 * -1 until it is set.
 */
package com.dravonex.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class PhotoAction extends DisplayAction {

	String _info = null;
	boolean _selected = false;
	int _idx = -1;

	public PhotoAction(String info){
		_info = info;
		_idx = -1;
	}

	@Override
	public void call(Object o) {
		// The argument is ignored and the stored path is passed up instead.
		super.call(_info);
	}

	@Override
	public String getDescription() {
		return (new File(_info)).getName();
	}

	@Override
	public Bitmap getImage() {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// Decodes at 1/32 of each dimension, so a 4096x3072 photo becomes 128x96.
    	options.inSampleSize = 32 ;
		return BitmapFactory.decodeFile(_info, options);
	}

	@Override
	public String getImageLocation() {
		return _info;
	}

	public int getIndex() {
		return _idx;
	}
	
	@Override
	public String getInfo() {
		return null;
	}
	public boolean isSelected() {
		return _selected;
	}


	public void select(boolean b) {
		_selected = b;
	}

	public void setIndex(int i) {
		_idx = i;	
	}
}
