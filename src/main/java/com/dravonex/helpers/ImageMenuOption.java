package com.dravonex.helpers;

import android.graphics.Bitmap;

/**
 * One row of an image menu (e.g. the move-to-album list): an icon and its text.
 */
public class ImageMenuOption {

	Bitmap _icon = null;
	String _text = null;

	public ImageMenuOption(Bitmap icon, String text) {
		_icon = icon;
		_text = text;
	}

	public Bitmap get_icon() {
		return _icon;
	}

	public String get_text() {
		return _text;
	}
}
