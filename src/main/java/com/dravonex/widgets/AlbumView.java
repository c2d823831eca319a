/*
 * Frame view for an album entry: a background image with a caption and optional left, right and
 * central icons, inflated from a layout holding the looked-up child ids. initAll or initView must
 * run after inflation and before the other setters, because they look up the child views. initAll
 * also stores a Displayable whose image file drawImage decodes, scales to the requested size and
 * shows, either at once or after a delay. The background bitmap is recycled on detach and redrawn
 * from the Displayable on reattach.
 */
package com.dravonex.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonex.R;
import com.dravonex.API.Displayable;
import com.dravonex.utils.ImageUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AlbumView extends FrameLayout
{
	ImageView _leftView = null;
	ImageView _rightView = null;
	ImageView _centralView = null;
	TextView _text = null;
	ImageView _backgroundImage = null;
	Boolean _bTopView = null;
	Boolean _bBottomView = null;
	Boolean _bCentralView = null;
	Displayable _disp = null;
	Context  _context = null;

	/**
	 * Target size for the background, set by initAll or initView; zero on an axis keeps the
	 * decoded size on that axis.
	 */
	String bitmapPath = null;
	int bitmapW = 0;
	int bitmapH = 0;
	
	public AlbumView(Context context) {
		super(context);
		
		_context = context;		
	}
	
	public AlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_context = context;		
	}

	public AlbumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		
	}

	/**
	 * The layout's root must be an AlbumView, or the cast throws.
	 */
	public static AlbumView getAlbumView(Context context, int resourceId)
	{
		return (AlbumView)View.inflate(context, resourceId, null);
	}
	
	private void resizeIcon(ImageView iv, int width, int height)
	{
		// The icon must already have layout params from its parent; only width and height are
		// changed.
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		lp.width = width;
		lp.height = height;

		iv.setLayoutParams(lp);
	}
	
	public void drawImage()
	{
		_text = (TextView)(findViewById(R.id.albumFrameText));
		// Caption and image both come from _disp, so initAll must have set it.
		_text.setText(_disp.getDescription());
		
		bitmapPath = _disp.getImageLocation();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at one eighth per side: a 2048x1536 photo becomes 256x192 before adjustBitmap
		// scales it to bitmapW by bitmapH.
		options.inSampleSize = 8;
		Bitmap bitmapOrig = BitmapFactory.decodeFile(bitmapPath, options);
		
		// A missing or unreadable file falls back to the default album resource.
		if (bitmapOrig == null)
			bitmapOrig = ImageUtils.getDefaultAlbumBitmapFromResource(_context, 16);

		// adjustBitmap recycles bitmapOrig when it returns a new bitmap, so only dest stays
		// usable.
		Bitmap dest = ImageUtils.adjustBitmap(bitmapW, bitmapH, 0.0f, bitmapOrig);
		_backgroundImage.setImageBitmap(dest);
		
		invalidate();
	}
	
	public Displayable getDisplayable() {
		return _disp;
	}

	public Integer getVisibilityCenterImage()
	{
		return _centralView!=null?_centralView.getVisibility():null;
	}
	
	public Integer getVisibilityLeftImage()
	{
		return _leftView!=null?_leftView.getVisibility():null;
	}
	
	public Integer getVisibilityRightImage()
	{
		return _rightView!=null?_rightView.getVisibility():null;
	}
	
	public void initAll(Displayable disp, Integer leftResId, Integer rightResId, Integer centralResId, int widthImage, int heightImage, int firstApearAfter)
	{
		bitmapH = heightImage;
		bitmapW = widthImage;
		
		// Icons are square, a quarter of the image width: a 400 pixel wide image gives 100 pixel
		// icons.
		int iconSide = bitmapW/4;
		
		_disp = disp;
		
		_backgroundImage = (ImageView)(findViewById(R.id.albumFrameImage));
		
		if (leftResId!=null)
		{
			_leftView = (ImageView)(findViewById(R.id.albumFrameLeftImage));
			_leftView.setImageResource(leftResId);
			resizeIcon(_leftView, iconSide, iconSide);
		}
		
		if (rightResId!=null)
		{
			_rightView = (ImageView)(findViewById(R.id.albumFrameRightImage));
			_rightView.setImageResource(rightResId);
			resizeIcon(_rightView, iconSide, iconSide);
			
			// Only the right icon is made visible here, and only for a nonzero id; the other icons
			// keep the visibility from the layout.
			if (rightResId.intValue()!=0)
					_rightView.setVisibility(View.VISIBLE);
		}
		
		if (centralResId!=null)
		{
			_centralView = (ImageView)(findViewById(R.id.albumFrameImageItem));
			_centralView.setImageResource(centralResId);
		}
		
		if (disp!=null)
		{
			// delay the image loading when requested
			if (firstApearAfter>0)
			{
				// The timer only waits; drawImage touches the views, so it is posted to the UI thread.
				Timer triggerTimer = new Timer();
				  triggerTimer.schedule( new TimerTask() 
				  {
					  public void run() 
					  {
						  post(new Runnable() { public void run() { drawImage(); } });
					  }
				  }, 
				  firstApearAfter);
			}
			else
			{
				drawImage();
			}
		}
	}
	
	
	
	public void initView(Integer backgroundResId, Integer leftResId, Integer rightResId, Integer centralResId, int width, int height, int iconSize)
	{
		bitmapH = height;
		bitmapW = width;
		
		int iconSide = bitmapW/4;
		
		_backgroundImage = (ImageView)(findViewById(R.id.albumFrameImage));
		
		if (leftResId!=null)
		{
			_leftView = (ImageView)(findViewById(R.id.albumFrameLeftImage));
			_leftView.setImageResource(leftResId);
			resizeIcon(_leftView, iconSide, iconSide);
		}
		if (rightResId!=null)
		{
			_rightView = (ImageView)(findViewById(R.id.albumFrameRightImage));
			_rightView.setImageResource(rightResId);
			resizeIcon(_rightView, iconSide, iconSide);
		}
		if (centralResId!=null)
		{
			_centralView = (ImageView)(findViewById(R.id.albumFrameImageItem));
			_centralView.setImageResource(centralResId);
		}

		// backgroundResId is unboxed here, so it must be non-null; the resource is decoded at one
		// sixteenth per side and not scaled to width and height.
		Bitmap tempBmp = ImageUtils.getTempBitmapFromResource(_context, backgroundResId, 16); 
		_backgroundImage.setImageBitmap(tempBmp);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// a background recycled at an earlier detach is drawn again from the displayable
		Drawable drawable = _backgroundImage != null ? _backgroundImage.getDrawable() : null;
		// The cast holds for images set through setImageBitmap, which every background setter in
		// this class uses.
		Bitmap bitmap = drawable != null ? ((BitmapDrawable)drawable).getBitmap() : null;
		if (bitmap != null && bitmap.isRecycled() && _disp != null)
			drawImage();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Recycles the shown background to free its pixels while detached. This includes a bitmap
		// handed to setBackgroundImage(Bitmap), so callers must not reuse it afterwards.
		Drawable drawable = this._backgroundImage.getDrawable();
		if (drawable != null)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null)
				bitmap.recycle();
		}
		super.onDetachedFromWindow();
	}

	public void resetBackgroundImage()
	{
		// With no bitmap, the next detach recycles nothing and reattach does not redraw.
		this._backgroundImage.setImageBitmap(null);
	}

	
	public void setAlpha(int alpha)
	{
		// Affects only the background image, not the icons or caption.
		_backgroundImage.setAlpha(alpha);
	}
	
	public void setBackgroundImage(int resourceID)
	{
		// Decoded at one sixteenth per side, without scaling to bitmapW and bitmapH.
		Bitmap tempBmp = ImageUtils.getTempBitmapFromResource(_context, resourceID, 16); 
		_backgroundImage.setImageBitmap(tempBmp);
	}
	
	public void setBackgroundImage(Bitmap bm)
	{
		_backgroundImage.setImageBitmap(bm);
	}
	
	public void setBottomImage(int resourceID)
	{
		// Bottom maps to the right icon and top to the left; each setter needs its view looked up
		// by initAll or initView first.
		this._rightView.setImageResource(resourceID);
	}
	
	public void setCenterImage(int resourceID)
	{
		this._centralView.setImageResource(resourceID);
	}
	
	public void setTopImage(int resourceID)
	{
		this._leftView.setImageResource(resourceID);
	}
	
	public void setVisibilityCenterImage(int val)
	{
		// These visibility calls do nothing for an icon whose resource id was null at init, and
		// the getters return null for it.
		if (_centralView!=null)
			_centralView.setVisibility(val);
	}
	
	public void setVisibilityLeftImage(int val)
	{
		if (_leftView!=null)
			_leftView.setVisibility(val);
	}
	
	public void setVisibilityRightImage(int val)
	{
		if (_rightView!=null)
			_rightView.setVisibility(val);
	}
}
