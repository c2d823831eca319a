package com.dravonex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dravonex.R;

public class ImageUtils 
{
	/**
	 * Rotates then scales the image; a zero width or height keeps that axis unscaled. The source
	 * bitmap is recycled unless it comes back unchanged as the result, so callers must not use it
	 * afterwards. Returns null for a null image.
	 */
	public static Bitmap adjustBitmap(int width, int height, float angle, Bitmap image)
	{
		Bitmap tempBmp = null;
		if (image!=null)
		{
			// createa matrix for the manipulation
			Matrix matrix = new Matrix();

			// rotate the Bitmap
			matrix.postRotate(angle);

			int srcWidth = image.getWidth();
			int srcHeight = image.getHeight();
			
	        if ((width!=0)||(height!=0))
	        {
	        	// a zero target dimension keeps the source scale
	        	float scaleWidth = 1.0f;
	        	if (width!=0)
	        		scaleWidth = ((float) width) / srcWidth;
	        	float scaleHeight = 1.0f;
	        	if (height!=0)
	        		scaleHeight = ((float) height) / srcHeight;
	            
	            // scaling matrix
	            matrix.postScale(scaleWidth, scaleHeight);
	        }
	        
			// Filtering is on, so scaled output is smoothed.
			tempBmp = Bitmap.createBitmap(image,0,0, srcWidth,srcHeight, matrix, true);
			
			// recycle the source bitmap, this will be no longer used.
			if (tempBmp != image)
				image.recycle();
		}

		return tempBmp;
	}		
	
	/**
	 * Same scaling rules as adjustBitmap, without rotation; the decoded full-size resource is
	 * recycled once copied, and returned itself when no scaling is needed.
	 */
	public static Bitmap getBitmapFromResource(Context context, Integer _imageResourceId, int width, int height)
	{
		Bitmap tempBmp = getTempBitmapFromResource(context, _imageResourceId, 1);
		
		Bitmap newMap = null;

		if (tempBmp!=null)
		{
			Matrix matrix = new Matrix();
			
			int srcWidth = tempBmp.getWidth();
			int srcHeight = tempBmp.getHeight();

	        if ((width!=0)||(height!=0))
	        {
	        	// a zero target dimension keeps the source scale
	        	float scaleWidth = 1.0f;
	        	if (width!=0)
	        		scaleWidth = ((float) width) / srcWidth;
	        	float scaleHeight = 1.0f;
	        	if (height!=0)
	        		scaleHeight = ((float) height) / srcHeight;
	            
	            // scaling matrix
	            matrix.postScale(scaleWidth, scaleHeight);
	        }
	        
	        newMap = Bitmap.createBitmap(tempBmp, 0, 0, srcWidth, srcHeight, matrix, true);

			// recycle the source bitmap, this will be no longer used.
			if (newMap != tempBmp)
				tempBmp.recycle();
		}

		return newMap;
	}
	
	/**
	 * The sampleSize argument is ignored; the resource always decodes at full size.
	 */
	public static Bitmap getDefaultAlbumBitmapFromResource(Context context, int sampleSize) 
	{
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inSampleSize = 1;
	    return BitmapFactory.decodeResource(context.getResources(), R.drawable.album_bg_non_media_new, options);
	  }
	
	/**
	 * Scales the album paper resource with the same zero-keeps-scale rule.
	 */
	public static Bitmap getDefaultAlbumBitmapFromResource(Context context, int width, int height) 
	{
		Bitmap tempBmp = getTempBitmapFromResource(context, R.drawable.album_paper, 1);
		
		Bitmap newMap = null;

		if (tempBmp!=null)
		{
			Matrix matrix = new Matrix();
			
			int srcWidth = tempBmp.getWidth();
			int srcHeight = tempBmp.getHeight();

	        if ((width!=0)||(height!=0))
	        {
	        	// a zero target dimension keeps the source scale
	        	float scaleWidth = 1.0f;
	        	if (width!=0)
	        		scaleWidth = ((float) width) / srcWidth;
	        	float scaleHeight = 1.0f;
	        	if (height!=0)
	        		scaleHeight = ((float) height) / srcHeight;
	            
	            // scaling matrix
	            matrix.postScale(scaleWidth, scaleHeight);
	        }
	        
	        newMap = Bitmap.createBitmap(tempBmp, 0, 0, srcWidth, srcHeight, matrix, true);

			// recycle the source bitmap, this will be no longer used.
			if (newMap != tempBmp)
				tempBmp.recycle();
		}

		return newMap;
	}
	
	/**
	 * Returns null when the resource cannot be decoded.
	 */
	public static Bitmap getTempBitmapFromResource(Context context, int _imageResourceId, int sampleSize) 
	{
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inSampleSize = sampleSize;
	    return BitmapFactory.decodeResource(context.getResources(), _imageResourceId, options);
	}
}
