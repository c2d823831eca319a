/*
 * Draws a button entirely by itself: a filled rectangle with optionally rounded corners, the label
 * at the left, an optional outline in the label's color and an optional icon left of the label.
 * XML attributes in the com.dravonex namespace are read into fields first. Then initButton turns
 * those fields into paints, a text ColorStateList and decoded bitmaps, so the parsing must come
 * before initialization. On each draw the pressed state picks the text color and the icon (index 0
 * normal, 1 pressed), and a touch-down invalidates the view so that change shows. Setting text
 * widens the view to fit padding, icon and text.
 */
package com.dravonex.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dravonex.API.Callable;
import com.dravonex.utils.GenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements Button extension, on which
 * text color can be set, different images for different
 * Button states, rounded corners, etc.
 * 
 * Button can hold an associated Callable.
 *
 */
public class ButtonEx extends Button
{
	private final static String TAG = ButtonEx.class.getName();
	public static final String IMAGES_LOCATION = "com.dravonex:drawable/";
	/**
	 * Namespace under which every custom attribute in setValuesFromResources is looked up.
	 */
	private static final String BX_NAMESPACE = "http://schemas.android.com/apk/res/com.dravonex";
	
	private Callable _callable = null;
	private Paint _paintBorder = null;

	private TextPaint _textPaint = new TextPaint();
	private Paint _backgPaint = null;
	private Paint _imagePaint = new Paint();

	/**
	 * Decoded icon bitmaps: index 0 is drawn normally and index 1, if present, while pressed; zero
	 * resource ids are never added, so the list can hold fewer than two entries.
	 */
	private List _images = null;
	/**
	 * Icon edge length and corner radius; setValuesFromResources multiplies them by display
	 * density, while the programmatic constructor keeps these raw values.
	 */
	private int _imageSize = 24;
	private int _corner  = 15;
	private int _borderSize = 2;
	/**
	 * Fill alpha in the 0-255 range passed to Paint.setAlpha; it replaces whatever alpha _bkgColor
	 * carries.
	 */
	private int _alpha = 250;
	private int _bkgColor = Color.BLACK;
	
	/**
	 * Drawable resource ids for the pressed and normal icon; 0 means none.
	 */
	private int _imagePressed = 0;
	private int _image = 0;
    private int _textColorPressed = 0;
    private int _textColor = Color.WHITE;
    
	/**
	 * Both flags stay false unless set from XML, except that either public setImage overload sets
	 * _hasImage.
	 */
	private boolean _hasBorder = false;
	private boolean _hasImage = false;
	
	/**
	 * Constructor for programmatic creation
	 * 
	 * @param ctx
	 */
	public ButtonEx(Context ctx)
	{
		super(ctx);
		initButton();
	}
	
    /**
     * Constructor for Button inflation 
     * 
     * @param ctx
     * @param attrs
     */
	public ButtonEx(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        // Attributes are parsed before initButton because initButton builds its paints from the
        // fields they set; field initializers have already run here, so absent attributes fall
        // back to those defaults.
        setValuesFromResources(attrs);
        initButton();
    }

    public ButtonEx(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
        setValuesFromResources(attrs);
        initButton();
    }

    /**
     * Current color for text.
     * Note: The algorithm doesn't check combinations of states, only pressed or not.
     * 
     * @return the text color for the current state
     */
    private int currentTextColor()
    {
        final int[] STATE_ENABLED = View.ENABLED_STATE_SET;
        final int[] STATE_ENABLED_PRESSED = View.PRESSED_SELECTED_STATE_SET;
        // ColorStateList returns the first entry whose states are all present in the query, so
        // with the list built in setDefaultTextColors the enabled entry matches only the unpressed
        // query and the pressed-selected entry only the pressed one.
        final int[] currentState = this.isPressed() ? STATE_ENABLED_PRESSED : STATE_ENABLED;
        ColorStateList clrSet = this.getTextColors();
        
        int nDefaultColor = clrSet.getDefaultColor(); 
        return clrSet.getColorForState(currentState, nDefaultColor);
    }
    
    /**
     * Resolves a color resource named by an attribute value through GenUtils; when the value is
     * null or the resource is missing it returns the default text color, which callers treat as
     * "not set".
     */
    private int colorFromResourceString(String strColor)
    {
        Integer color = null;
        if ( strColor != null )
        {
            try {
                color = getResources().getColor(GenUtils.stringToResourceId(strColor));
            } catch (Resources.NotFoundException nfe) {
                Log.e(TAG, "Bad color resource ");
            }
        }

        return color == null ? getTextColors().getDefaultColor() : color;
    }
    
    /**
     * Draw Button background
     * 
     * @param canvas
     * @return the background path
     */
    private Path drawBackground(Canvas canvas)
	{
		// The rectangle is the view's visible drawing area; the corner effect in _backgPaint, not
		// the path, produces the rounding, and draw reuses the same path for the border.
		Rect rect = new Rect();
		getDrawingRect(rect);
	    
		Path path = new Path();
		path.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CCW);
		
		canvas.drawPath(path, _backgPaint);

		return path;
	}
    
	/**
	 * Draw current image
	 * 
	 * @param canvas
	 * @param imageRect
	 */
	private void drawImage(Canvas canvas, Rect imageRect)
	{
	    if ( _images != null && _images.size() > 0 )
	    {
	        if ( _images.get(0) != null )
	        {
	            // Index 1 is used only when pressed and a pressed bitmap was decoded; otherwise
	            // the normal bitmap is reused.
	            int imgIndex = (isPressed() && _images.size() > 1) ? 1 : 0;
	            canvas.drawBitmap((Bitmap) _images.get(imgIndex), null, imageRect, _imagePaint);
	        }
	    }
	}
	
	private int drawText(Canvas canvas, int textColor)
	{
		int h = getMeasuredHeight();
		
		if ( _textPaint != null )
		{
			// Text starts after the icon slot only when an icon is shown.
			int imageSize = _hasImage ? _imageSize : 0;
			
			_textPaint.setColor(textColor);
			_textPaint.setTextAlign(Paint.Align.LEFT);
			_textPaint.setTextSize(getTextSize());
			_textPaint.setTypeface(getTypeface());
			_textPaint.setAntiAlias(true);
			// The baseline is roughly centered: with height 48 and text size 20 it sits at 24 + 10
			// = 34.
			canvas.drawText(getText().toString(), getPaddingLeft() + imageSize, (h/2) + (getTextSize()/2.0f), _textPaint);
		}		
		
		// Returns the measured height so draw can center the icon on the same line.
		return h;
	}

	/**
	 * Init Button
	 */
	private void initButton()
	{
		// Order matters: the background and border paints read _corner, and the width computation
		// relies on the text paint created first.
		setDefaultTextPresentation();
		setDefaultBackgroundDrawable();
		setDefaultTextColors();
		setDefaultImage();
		setDefaultBorder();
		setWidthInternal(getText().toString());
	}
	
	/**
	 * Set default border (rectangle)
	 */
	private void setDefaultBorder()
	{
		// The border paint is always created; whether it is drawn depends on _hasBorder.
		setBorder(_borderSize);
	}
	
	/**
	 * Set default image (should be set in XML, so that if no image is 
	 * set, do not use any)
	 */
	private void setDefaultImage()
	{
		// Ids come from XML or earlier setImage calls; zeros are dropped by setImage(List).
		List images = new ArrayList();
		images.add(_image);
		images.add(_imagePressed);
		setImage(images);
	}
	
	/**
	 * Set Text standard view
	 */
	private void setDefaultTextPresentation()
	{
		_textPaint = new TextPaint();
		_textPaint.setTypeface(this.getTypeface());
		_textPaint.setTextSize(this.getTextSize());		
	}
	
	/**
	 * Set array of images for every button state (0 - enabled, 1 - pressed)
	 * @param resIds
	 */
	private void setImage(List resIds)
	{
	    // Null is rejected, but an empty list simply leaves _images empty, so no icon is drawn.
	    if ( resIds == null )
            throw new RuntimeException("Resource array should not be empty");

	    try {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // Decodes at one quarter of each dimension; drawImage then scales the bitmap into the
	        // icon rectangle.
	        options.inSampleSize = 4;
	        // A fresh list replaces the previous images; if decoding throws midway, the bitmaps
	        // decoded so far remain.
	        _images = new ArrayList();
	        for(Iterator it = resIds.iterator(); it.hasNext(); )
	        {
	            Integer resId = (Integer) it.next();
	            // Zero ids are skipped, so a pressed id of 0 leaves only the normal bitmap.
	            if ( resId != 0 )
	                _images.add(BitmapFactory.decodeResource(getResources(), resId, options));
	            
	        }
	        _imagePaint = new Paint();
	        _imagePaint.setAntiAlias(true);
	      } catch(Exception e) {
	        Log.e(TAG, e.getMessage() == null ? "Failed to load bitmap from resource" : e.getMessage());
	      }
	}

	private void setValuesFromResources(AttributeSet attrs)
	{
        // Size attributes are given in density-independent units and scaled here; image_size 24 at
        // density 1.5 becomes 36 pixels.
        float density = getResources().getDisplayMetrics().density;
	    
        // border_size
        int borderSize = attrs.getAttributeIntValue(BX_NAMESPACE, "border_size", -1);
        // -1 marks border_size as absent, which keeps the unscaled default of 2.
        if ( borderSize != -1 )
            this._borderSize = (int) (density * borderSize);
        
        
        String imageName = attrs.getAttributeValue(BX_NAMESPACE, "icon_enabled");
        if ( imageName != null && imageName.length() > 0 )
        {
            // icon_enabled is read but not applied
        }
        
        this._hasBorder = attrs.getAttributeBooleanValue(BX_NAMESPACE, "has_border", false);
        this._hasImage = attrs.getAttributeBooleanValue(BX_NAMESPACE, "has_image", false);

        this._imageSize = attrs.getAttributeIntValue(BX_NAMESPACE, "image_size", _imageSize);
        this._imageSize *= density; 
        
        // The compound assignment truncates back to int, so a corner of 15 at density 1.33 gives
        // 19.
        this._corner = attrs.getAttributeIntValue(BX_NAMESPACE, "corner", _corner);
        this._corner *= density; 
        
        // Alpha is used as given, without density scaling.
        this._alpha = attrs.getAttributeIntValue(BX_NAMESPACE, "alpha", _alpha);
        
        
        this._bkgColor = colorFromResourceString(attrs.getAttributeValue(BX_NAMESPACE, "bkg_color"));
        // A missing or unresolvable bkg_color comes back as the default text color and is replaced
        // with black; a color that happens to equal the default text color is replaced as well.
        if ( this._bkgColor == getTextColors().getDefaultColor() )
            this._bkgColor = Color.BLACK;
        
        // Only the id is stored here; setDefaultImage decodes it later.
        this._image = GenUtils.stringToResourceId(attrs.getAttributeValue(BX_NAMESPACE, "image_enabled"));
        // Missing text colors resolve to the current default text color rather than 0, so
        // setDefaultTextColors still builds a list from them.
        this._textColor = colorFromResourceString(attrs.getAttributeValue(BX_NAMESPACE, "text_color"));
        this._textColorPressed = colorFromResourceString(attrs.getAttributeValue(BX_NAMESPACE, "text_color_pressed"));
	}
	
	private int setWidthInternal(String str)
	{
	    // Width is padding plus icon slot plus the text's bounding-box width: padding 10 + 10,
	    // icon 24 and text 60 give 104. The view only grows, never shrinks, and the resulting
	    // width is returned.
	    int newWidth = getPaddingLeft() + getPaddingRight();
	    
		// With no text paint yet, only the padding sum is returned and the width is left alone.
		if ( str != null && _textPaint != null )
		{
		    int imageSize = _hasImage ? _imageSize : 0;
			Rect textRect = new Rect();
			_textPaint.setTextSize(this.getTextSize());
			// Measures the view's current text rather than str, so str only decides whether the
			// measurement runs.
			_textPaint.getTextBounds(getText().toString(), 0, getText().length(), textRect);
			newWidth += imageSize + (textRect.right - textRect.left);
			if ( newWidth > getWidth() )
				setWidth(newWidth);
			else
				newWidth = getWidth();
		}
		return newWidth;
	}

	/********************************************************
	 * Public methods
	 */
	
    @Override
	public void draw(Canvas canvas)
	{
		// The text color is computed once and shared by the text and the border.
		int color = currentTextColor();
		
		try {
			// Layers are painted back to front: fill, text, border, then icon. super.draw is not
			// called, so only these layers appear.
			Path path = drawBackground(canvas);
			int h = drawText(canvas, color);

			if ( _hasBorder && _paintBorder != null )
			{
				_paintBorder.setColor(color);
				canvas.drawPath(path, _paintBorder);
			}
			
			if ( _hasImage )
                drawImage(canvas, new Rect(getPaddingLeft(), (h / 2) - (_imageSize / 2), getPaddingLeft() + _imageSize, (h / 2) + (_imageSize / 2)));
			
		} catch (Exception e) {
			// Failures are logged; whatever was painted before the exception stays on the canvas.
			Log.e(View.class.getSimpleName(), e.getMessage());
		}
	}
    
	/**
	 * @return the Callable
	 */
	public Callable get_callable()
	{
		return _callable;
	}

	/**
     * @return the image
     */
    public int get_image()
    {
        return _image;
    }
    
	/**
     * @return the imagePressed
     */
    public int get_imagePressed()
    {
        return _imagePressed;
    }

	public int get_textColorPressed()
    {
        return _textColorPressed;
    }

    /**
	 * Supervise touch events
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean rc = super.onTouchEvent(ev);

		// Redrawing on touch-down lets draw pick up the pressed text color and the pressed icon.
		if ( ev.getAction() == MotionEvent.ACTION_DOWN )
			invalidate();

		return rc;
	}
	
	/**
     * Fill capsule shaped button
     */
    public void setBackgroundDrawable(int alpha, int color)
	{
		// A new paint is built on each call, so a changed _corner takes effect only on the next
		// call; setAlpha after setColor overrides the color's own alpha.
		_backgPaint = new Paint();
		_backgPaint.setColor(color);
		_backgPaint.setAlpha(alpha);
		_backgPaint.setAntiAlias(true);
		if ( _corner != 0 )
		    _backgPaint.setPathEffect(new CornerPathEffect(_corner));
		_backgPaint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * Draw border
	 * 
	 * @param borderWidth
	 */
	public void setBorder(int borderWidth)
	{
		// No stroke color is set here; draw assigns the current text color before each border
		// stroke.
		_paintBorder = new Paint();
		_paintBorder.setStyle(Paint.Style.STROKE);
		_paintBorder.setStrokeWidth(borderWidth);
		_paintBorder.setAntiAlias(true);
		if ( _corner != 0 )
		{
			CornerPathEffect effect = new CornerPathEffect(_corner);
			_paintBorder.setPathEffect(effect);
		}
	}
	
	/**
     * Fill capsule shaped button
     */
    public void setDefaultBackgroundDrawable()
	{
	    setBackgroundDrawable(_alpha, _bkgColor);
	}
    
    /**
     * Set default text colors (white)
     */
	public void setDefaultTextColors()
    {
	    ColorStateList clrSet = null;
	    
	    // A list is built only when a normal color is set; with a pressed color too, the
	    // pressed-selected entry supplies it, otherwise a single enabled entry is used.
	    if ( _textColor != 0 )
	    {
	        if ( _textColor != 0 && _textColorPressed != 0 )
	            clrSet = new ColorStateList(new int[][] {View.ENABLED_STATE_SET, View.PRESSED_SELECTED_STATE_SET}, 
	                new int[] {_textColor, _textColorPressed});
	        else if ( _textColor != 0 )
	            clrSet = new ColorStateList(new int[][] {View.ENABLED_STATE_SET},  new int[] {_textColor});
	        
	        // This ColorStateList overload bypasses the setTextColor(int) override, so _textColor
	        // keeps its value.
	        setTextColor(clrSet);
	    }
    }
	
	public void setImage(int resId)
	{
		List imagesArray = new ArrayList();

		// A nonzero id becomes the normal image paired with 0 for pressed, so only one bitmap
		// loads and pressing shows the same icon; _imagePressed keeps its old value, and a zero id
		// reloads the stored ids.
		if ( resId != 0 )
		{
		    imagesArray.add(resId);
		    _image = resId;
		    // set for pressed zero resId, it will reset image on button
		    imagesArray.add(0);
		} else {
			imagesArray.add(_image);
			imagesArray.add(_imagePressed);
		}

		// Any call turns the icon on, even when no bitmap could be loaded.
		_hasImage = true;
		setImage(imagesArray);
	}
	
	public void setImage(String resName)
	{
	    String pref = "";
	    // Names without a package are looked up in the library's drawables: "play" resolves
	    // "com.dravonex:drawable/play" and its pressed twin "com.dravonex:drawable/play_pressed".
	    if ( !resName.contains(":") )
	        pref = IMAGES_LOCATION;   	        
        
        List imagesArray = new ArrayList();
        int resId = getResources().getIdentifier(pref + resName, null, null);
        if ( resId != 0 )
        {
            imagesArray.add(resId);
            _image = resId;
            
            // A missing pressed drawable yields 0, which setImage(List) skips, leaving only the
            // normal bitmap.
            resId = getResources().getIdentifier(pref + resName + "_pressed", null, null);
            imagesArray.add(resId);
            _imagePressed = resId;
        } else {
            // For an unknown name the previously stored ids are reloaded.
            imagesArray.add(_image);
            imagesArray.add(_imagePressed);
        }
        
        _hasImage = true;
        setImage(imagesArray);
	}
    
	/**
	 * Override a Button setText method, to adjust width
	 */
	@Override
	public void setText(CharSequence text, BufferType type)
	{
		try {
			// Width is recomputed after every text change; a failure in either step is logged and
			// not rethrown.
			super.setText(text, type);
			setWidthInternal(text.toString());
		} catch (Exception e) {
			Log.e("SET_TEXT", e.getMessage());
		}
	}
	
	@Override
	public void setTextColor(int color)
	{
		// Recording the color keeps setDefaultTextColors working, but the super call installs a
		// single-color list, which drops any pressed color until setDefaultTextColors runs again.
		_textColor = color;
		super.setTextColor(color);
	}
	
	@Override
    public void setTextSize(float size)
	{
	    // The size is taken in density-independent units and converted to pixels: 14 at density 2
	    // becomes 28 px.
	    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().density * size);
	}
	   
	/**
	 * @param callable Callable to set
	 */
	public void set_callable(Callable callable)
	{
		_callable = callable;
	}
	
    public void set_textColorPressed(int textColorPressed)
    {
        this._textColorPressed = textColorPressed;
        // Rebuilds the text color list so the new pressed color takes effect at once.
        setDefaultTextColors();
    }
}
