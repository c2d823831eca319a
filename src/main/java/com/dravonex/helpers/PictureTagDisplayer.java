/*
 * Plain Displayable holding a tag's description, bitmap and image location, each replaceable
 * through setters; the bitmap and location start null.
 */
package com.dravonex.helpers;

import android.graphics.Bitmap;

import com.dravonex.API.Displayable;

public class PictureTagDisplayer implements Displayable {

	String Description, ImageLocation;
	Bitmap Image;

	public PictureTagDisplayer(String description) {
		Description = description;
		Image = null;
		ImageLocation = null;
	}

	@Override
	public void call(Object o) {
		// Calling a tag entry always throws, so callers must not invoke it.
		throw new RuntimeException("Not Implemented");
	}

	@Override
	public String getDescription() {
		return Description;
	}

	@Override
	public Bitmap getImage() {
		return Image;
	}

	@Override
	public String getImageLocation() {
		return ImageLocation;
	}

	@Override 
	public String getInfo() {
		// No extra info is kept for tags.
		return null;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setImage(Bitmap image) {
		Image = image;
	}

	public void setImageLocation(String loc) {
		ImageLocation = loc;	
	}
}
