/*
 * Extends ImageView the same way ImageViewEx does, stroking a rotated border rectangle after the
 * normal draw with a paint built from custom attributes. It also prepares a second paint and a
 * bitmap decoded from the mode drawable at construction. Every constructor builds both paints
 * after any attribute reading, since each paint copies _corner and _borderSize when it is created.
 */
package com.dravonex.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dravonex.utils.GenUtils;

public class PhotoThumbView extends ImageView {

	private static final String BX_NAMESPACE = "http://schemas.android.com/apk/res/com.dravonex";
	private static final String TAG = ImageViewEx.class.getName();
	
	Paint	_borderPaint = null;
	Paint	_signPaint = null;
	
	int 	_ang = 0;
	int 	_bmWidth = 0;
	int 	_bmHeight = 0;
	
	Integer _borderSize = 0; 
	Integer _alpha = 255; 
	Integer _borderColor = Color.CYAN; 
	Integer _corner = 5;
	
	Bitmap _sign = null;
	
	/**
	 * Returns cyan for a missing attribute or a failed lookup, and logs the failure.
	 */
	private int colorFromResourceString(String rcString) {
		Integer color = Color.CYAN;
		if(rcString != null) {
			try {
				color = getResources().getColor(GenUtils.stringToResourceId(rcString));
			} catch(Resources.NotFoundException nfe) {
				color = Color.CYAN;
				Log.e(TAG, "Bad color resource ");
			} catch(Exception ex) {
				color = Color.CYAN;
				Log.e(TAG, ex.getMessage());
			}
		}
		
		return color;
	}
	
	private void createBorderPaint() {
		_borderPaint = new Paint();
		_borderPaint.setColor(_borderColor);
		_borderPaint.setAlpha(_alpha);		
		_borderPaint.setStyle(Paint.Style.STROKE);
		_borderPaint.setPathEffect(new CornerPathEffect(_corner));
		_borderPaint.setAntiAlias(true);
		_borderPaint.setStrokeWidth(_borderSize);
	}
	
	
	/**
	 * The red stroke has alpha 0, which makes it fully transparent, and its corner radius and
	 * width copy the border values. The drawable is located by name through getIdentifier and
	 * decoded with default options.
	 */
	private void createSignPaint() {
		_signPaint = new Paint();
		_signPaint.setColor(Color.RED);
		_signPaint.setAlpha(0);
		_signPaint.setStyle(Paint.Style.STROKE);
		_signPaint.setPathEffect(new CornerPathEffect(_corner));
		_signPaint.setAntiAlias(true);
		_signPaint.setStrokeWidth(_borderSize);
		
		// mode icon
		int pecanModeResourceId = this.getResources().getIdentifier("com.dravonex:drawable/"+ "mode", null, null);
		BitmapFactory.Options opts = new BitmapFactory.Options();
				
		_sign = BitmapFactory.decodeResource(getResources(), pecanModeResourceId, opts);
	}
	
	/**
	 * Skips drawing while the angle, width or height is zero, so an unrotated border is never
	 * stroked. Otherwise the rectangle is offset by 2.49 times the left padding and 0.48 times the
	 * top padding, then rotated about the canvas origin.
	 */
	private void drawBorder(Canvas canvas) {
		if(_ang != 0 && _bmHeight != 0 && _bmWidth != 0) {
			
			Rect rect = new Rect();
			getDrawingRect(rect);

			Path path = new Path();
			path.addRect(rect.left + getPaddingLeft() * 2.49f	, rect.top + getPaddingTop() * 0.48f , rect.left + getPaddingLeft() * 2.49f + _bmWidth, rect.top + getPaddingTop() * 0.48f + _bmHeight, Path.Direction.CCW);
			
			Matrix matrix = new Matrix();
			matrix.postRotate(_ang);
			path.transform(matrix);	
			canvas.drawPath(path, _borderPaint);
		}
	}

	/**
	 * A missing border_size reads as -1 and leaves the width at 0; corner and alpha default to 5
	 * and 150, and text_color sets the border color.
	 */
	private void setValuesFromResources(AttributeSet attributes) {
		// border_size attribute
		int borderSize = attributes.getAttributeIntValue(BX_NAMESPACE, "border_size", -1);
		if(borderSize != -1)
			_borderSize = borderSize;
		
		String iconEnabled = attributes.getAttributeValue(BX_NAMESPACE, "icon_enabled");
		if(iconEnabled != null && iconEnabled.length() > 5) {
		
		}
		
		_corner = attributes.getAttributeIntValue(BX_NAMESPACE, "corner", 5); 
		_alpha  = attributes.getAttributeIntValue(BX_NAMESPACE, "alpha", 150);
		
		String color = attributes.getAttributeValue(BX_NAMESPACE, "text_color");
		_borderColor = colorFromResourceString(color);
	}
	
	public PhotoThumbView(Context context) {
		super(context);
		createBorderPaint();
		createSignPaint();
	}

	public PhotoThumbView(Context context, AttributeSet attributes) {
		super(context, attributes);		
		setValuesFromResources(attributes);
		createBorderPaint();
		createSignPaint();
	}

	public PhotoThumbView(Context context, AttributeSet attributes, int defStyle) {
		super(context, attributes, defStyle);
		setValuesFromResources(attributes);
		createBorderPaint();
		createSignPaint();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawBorder(canvas);			
	}
	
	/**
	 * Takes effect on the next draw, because this method does not invalidate the view.
	 */
	public void setImageBorder(int w, int h, int ang) {
		_ang = ang;
		_bmHeight = h;
		_bmWidth = w;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}
}
