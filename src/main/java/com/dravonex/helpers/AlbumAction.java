/*
 * Presents one album as a display action, downsampling the album's main picture for its image and
 * keeping a selection flag. Passing no album makes every method that reads it fail.
 */
package com.dravonex.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravonex.dataEntities.AlbumInfo;

public class AlbumAction extends DisplayAction {
	AlbumInfo _info = null;
	boolean _selected = false;
	
	public AlbumAction(AlbumInfo info) {
		this._info = info;
	}
	
	@Override
	public void call(Object data){
		// The caller's argument is ignored; the wrapped album is always passed up instead.
		super.call(_info);
	}
	
	@Override
	public String getDescription() {
		return _info.get_name();
	}

	@Override
	public Bitmap getImage() {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at 1/32 of each side, so a 3200x2400 picture becomes 100x75.
        options.inSampleSize = 32;
        
        bitmap = BitmapFactory.decodeFile(_info.get_mainPicture(), options);
        // forget the picture path when the file cannot be decoded
        if(bitmap == null){
        	_info.set_mainPicture(null);
        }
        
        return bitmap;
	}

	@Override
	public String getImageLocation() {
		return _info.get_mainPicture();
	}

	@Override
	public String getInfo() {
		return null;
	}
	
	public AlbumInfo get_info() {
		return _info;
	}
	
	public boolean isSelected(){
		return this._selected;
	}
	
	/**
	 * Only stores the flag; nothing else here reads it besides isSelected.
	 */
	public void select(boolean selected){
		this._selected = selected;
	}

	public void set_info(AlbumInfo _info) {
		this._info = _info;
	}

}
