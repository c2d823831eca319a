/*
 * Shows a thumbnail as a background ImageView with two optional icon views, all found by id inside
 * the inflated layout, so inflation must come before any initView call. The three initView
 * overloads share the icon setup and differ in the background source: a bitmap decoded from the
 * photo path, a bitmap supplied by the caller, or a resource bitmap with a default fallback. _bmp
 * holds the current background, and the attach and detach callbacks recycle it and decode it again
 * around window changes.
 */
package com.dravonex.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravonex.R;
import com.dravonex.utils.ImageUtils;

public class ImageThumbView extends FrameLayout {
	
	ImageView _leftView = null;
	ImageView _rightView = null;
	ImageView _backgroundImage = null;
	
	Bitmap _bmp = null;
	Bitmap _callerBmp = null;
	String _photoPath = "";
	Context _context = null;

	int bitmapW = 0;
	int bitmapH = 0;
	
	boolean _selected = false;
	
	public ImageThumbView(Context context) {
		super(context);
		_context = context;
	}

	public ImageThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

	public ImageThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Inflates layoutId, whose root must be an ImageThumbView; the result still needs an initView
	 * call.
	 */
	public static ImageThumbView getImageThumbView(Context context, int layoutId) {
		return (ImageThumbView)View.inflate(context, layoutId, null);
	}
	
	/**
	 * Needs the icon to already carry layout params from its parent, as views found in an inflated
	 * layout do.
	 */
	private void resizeIcon(ImageView view, int w, int h) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width  = w;
		lp.height = h;
		view.setLayoutParams(lp);
	}
	
	public String getImageLocation() {
		return _photoPath;
	}
	
	/**
	 * Returns null, not a visibility constant, when initView received no top drawable.
	 */
	public Integer getVisibilityLeftImage() {
		return (_leftView != null) ? _leftView.getVisibility() : null;
	}

	public Integer getVisibilityRightImage() {
		return (_rightView != null) ? _rightView.getVisibility() : null;
	}
	
	public void initView(String path, Integer topDrawableId, Integer bottomDrawableId, int bmWidth, int bmHeight) {
		
		bitmapH = bmHeight;
		bitmapW = bmWidth;

		// Icons are square and a quarter of the bitmap width: a 200 px wide thumbnail gets 50 by
		// 50 px icons, and integer division drops the remainder, so 203 also gives 50.
		int iconSide = bitmapW / 4;
		_backgroundImage = (ImageView)findViewById(R.id.thumbPhotoAgenda);
		_photoPath = path;
		if(null != topDrawableId) {
			_leftView = (ImageView)findViewById(R.id.thumb_left_image);
			_leftView.setImageResource(topDrawableId);
			resizeIcon(_leftView, iconSide, iconSide);
		}
		if(null != bottomDrawableId) {
			_rightView = (ImageView)findViewById(R.id.thumb_right_image);
			_rightView.setImageResource(bottomDrawableId);
			resizeIcon(_rightView, iconSide, iconSide);
		}
		
		// default photo while decoding
		_bmp = ImageUtils.getDefaultAlbumBitmapFromResource(_context, bitmapW, bitmapH);
		_backgroundImage.setImageBitmap(_bmp);
		invalidate();
		// loadBitmap decodes on the calling thread, so initView returns only after the photo has
		// replaced the default bitmap just set.
		loadBitmap(path);
	}	

	public void initView(String path, Integer topDrawableId, Integer bottomDrawableId, int bmWidth, int bmHeight, Bitmap bm) {
		
		bitmapH = bmHeight;
		bitmapW = bmWidth;

		int iconSide = bitmapW / 4;
		_backgroundImage = (ImageView)findViewById(R.id.thumbPhotoAgenda);
		_photoPath = path;
		if(null != topDrawableId) {
			_leftView = (ImageView)findViewById(R.id.thumb_left_image);
			_leftView.setImageResource(topDrawableId);
			resizeIcon(_leftView, iconSide, iconSide);
		}
		if(null != bottomDrawableId) {
			_rightView = (ImageView)findViewById(R.id.thumb_right_image);
			_rightView.setImageResource(bottomDrawableId);
			resizeIcon(_rightView, iconSide, iconSide);
		}
		
		// bm belongs to the caller's cache (AllPictures), and so may the previous bitmap of a reused
		// view: neither is recycled here, nor bm on detach.
		_bmp = bm;
		_callerBmp = bm;
		
		_backgroundImage.setImageBitmap(_bmp);
		invalidate();		
	}
	
	public void initView(String path, Integer topDrawableId, Integer bottomDrawableId, int bmWidth, int bmHeight, Integer bkgImageId) {
		
		bitmapH = bmHeight;
		bitmapW = bmWidth;

		int iconSide = bitmapW / 4;
		_backgroundImage = (ImageView)findViewById(R.id.thumbPhotoAgenda);
		_photoPath = path;
		if(null != topDrawableId) {
			_leftView = (ImageView)findViewById(R.id.thumb_left_image);
			_leftView.setImageResource(topDrawableId);
			resizeIcon(_leftView, iconSide, iconSide);
		}
		if(null != bottomDrawableId) {
			_rightView = (ImageView)findViewById(R.id.thumb_right_image);
			_rightView.setImageResource(bottomDrawableId);
			resizeIcon(_rightView, iconSide, iconSide);
		}
		
		// A null or zero resource id falls back to the same default album bitmap the path overload
		// starts with.
		if(bkgImageId == null || bkgImageId == 0) {
			_bmp = ImageUtils.getDefaultAlbumBitmapFromResource(_context, bitmapW, bitmapH);
		} else {
			_bmp = ImageUtils.getBitmapFromResource(_context, bkgImageId, bitmapW, bitmapH);
		}
		_backgroundImage.setImageBitmap(_bmp);
		invalidate();
	}
	
	void loadBitmap(String imagePath) {

		BitmapFactory.Options opts = new BitmapFactory.Options();		
		// A sample size of 16 keeps one pixel in 16 along each side, so a 4000 by 3000 photo is
		// read at roughly 250 by 188 before ImageUtils.adjustBitmap receives the target width and
		// height.
		opts.inSampleSize = 16;
		
		Bitmap bm = BitmapFactory.decodeFile(imagePath, opts);		
		_bmp = ImageUtils.adjustBitmap(bitmapW, bitmapH, 0.0f, bm);
		_backgroundImage.setImageBitmap(_bmp);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// a bitmap recycled at an earlier detach is decoded again from the photo
		if(_bmp != null && _bmp.isRecycled())
			loadBitmap(_photoPath);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Assumes the background drawable is a BitmapDrawable; its bitmap is recycled on detach,
		// unless it is the caller's, and decoded again if this view is reattached.
		BitmapDrawable drawable = (BitmapDrawable)_backgroundImage.getDrawable();
		Bitmap bm = drawable.getBitmap();
		if(bm != null && bm != _callerBmp)
			bm.recycle();
		
		super.onDetachedFromWindow();
	}	
	
	/**
	 * Only records the flag; nothing in this view redraws or changes its look when it changes.
	 */
	public void select(boolean selected) {
		_selected = selected; 
	}
	
	public boolean selected() {
		return _selected;
	}
	
	/**
	 * Affects only the background image and uses ImageView's integer alpha, from 0 (transparent)
	 * to 255 (opaque).
	 */
	public void setAlpha(int alpha) {
		_backgroundImage.setAlpha(alpha);
	}
	
	/**
	 * Requires initView to have received a bottom drawable, since _rightView is only looked up
	 * then.
	 */
	public void setBottomImage(int resId) {
		_rightView.setImageResource(resId);
	}
	
	public void setTopImage(int resId) {
		_leftView.setImageResource(resId);
	}
	
	public void setVisibilityLeftImage(int visibility) {
		if(_leftView != null) {
			_leftView.setVisibility(visibility);
		}
	}	

	public void setVisibilityRightImage(int visibility) {
		if(_rightView != null) {
			_rightView.setVisibility(visibility);
		}
	}	

	
	/**
	 * The previous _bmp is recycled before the new bitmap is shown, so nothing else may still draw
	 * it.
	 */
	public void updateView(Bitmap bitmap) {

		if(_bmp != null) {
			_bmp.recycle();
		}
		
		_bmp = bitmap;
		_backgroundImage.setImageBitmap(_bmp);
	}
	
	public void updateView(String imagePath) {
		loadBitmap(imagePath);		
	}
	

}
