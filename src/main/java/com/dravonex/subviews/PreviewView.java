/*
 * Shows a heavily downsampled preview decoded from compressed image bytes. set_image decodes and
 * displays the bitmap and makes the view visible, while removeImage hides the view and recycles
 * the bitmap. draw paints nothing while no bitmap is held, so these two calls decide whether
 * anything appears. The size getters report the decoded, already subsampled dimensions, or zero
 * when empty.
 */
package com.dravonex.subviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class PreviewView extends ImageView
{
	private static final String TAG = "PreviewView";
	
	Bitmap _image = null;
	
	public PreviewView(Context context) 
	{
		super(context);
		
		initView();
	}
	
	public PreviewView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public PreviewView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	private void displayImage()
	{
		this.setImageBitmap(_image);
	}
	
	@Override
	public void draw(Canvas c)
	{
		// Skipping super.draw leaves the whole view blank, its background included, until
		// set_image succeeds.
		if (this._image != null)
			super.draw(c);
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
	}
	
	public int getImageHeight()
	{
		return _image!=null?_image.getHeight():0;
	}
	
	public int getImageWidth()
	{
		return _image!=null?_image.getWidth():0;
	}
	
	public Bitmap get_image() 
	{
		return _image;
	}

	public void initView() 
	{
		this.setBackgroundColor(Color.TRANSPARENT);		
	}
	
	public void removeImage()
	{
		try 
		{
			if (_image!=null)
			{
				setImageLevel(4);
				setVisibility(View.INVISIBLE);
				_image.recycle();
				// After recycle the bitmap can no longer be drawn; nulling the field makes draw
				// skip painting and the getters return zero.
				_image = null;
			}
		}
		catch(Exception e)
		{
			Log.d("Preview", e.getMessage());
		}
	}
	
	public void set_image(byte[] data) 
	{
		// data must be non-null.
		int length = data.length;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at one sixteenth per side: a 3200x2400 image becomes a 200x150 bitmap.
		options.inSampleSize = 16;
		// On undecodable bytes this stores null, so the view stops painting even if a preview was
		// shown before.
		_image = BitmapFactory.decodeByteArray(data, 0, length, options);
		if (_image!=null)
		{
			try
			{
				this.setImageBitmap(_image);
				this.setAdjustViewBounds(false);
				this.setScaleType(ScaleType.CENTER_CROP);
		        setImageLevel(0);
		        setVisibility(View.VISIBLE);
			}
			catch(Exception e)
			{
				Log.d(TAG, e.getMessage());
			}
		}
	}
}
