/*
 * Extends ImageView to stroke a rotated rectangle over the image after the normal draw. Border
 * color, width, alpha and corner radius come from custom attributes that are read once at
 * construction and baked into _borderPaint, so the paint must be built after
 * setValuesFromResources. Nothing is outlined until setImageBorder supplies a non-zero angle,
 * width and height.
 */
package com.dravonex.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

public class ImageViewEx extends ImageView {

	private static final String BX_NAMESPACE = "http://schemas.android.com/apk/res/com.dravonex";
	private static final String TAG = ImageViewEx.class.getName();
	
	Paint	_borderPaint = null;
	int 	_ang = 0;
	int 	_bmWidth = 0;
	int 	_bmHeight = 0;
	
	Integer _borderSize = 0; 
	Integer _alpha = 255; 
	Integer _borderColor = Color.CYAN; 
	Integer _corner = 5;
	
	/**
	 * Falls back to cyan when the attribute is absent or the lookup throws, and logs the failure.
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
	 * The rectangle starts at the drawing rect shifted by 2.49 times the left padding and 0.48
	 * times the top padding. With 10 px of each and a rect at 0,0, it spans from 24.9,4.8 to 24.9
	 * plus the width and 4.8 plus the height. postRotate without a pivot turns it about the canvas
	 * origin by _ang degrees.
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
	 * Without the attribute, border_size keeps 0, which Paint draws as a one-pixel hairline.
	 * Corner and alpha default to 5 and 150 here, while the single-argument constructor keeps
	 * alpha at 255.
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
	
	public ImageViewEx(Context context) {
		super(context);
		createBorderPaint();
	}

	public ImageViewEx(Context context, AttributeSet attributes) {
		super(context, attributes);		
		setValuesFromResources(attributes);
		createBorderPaint();
	}

	public ImageViewEx(Context context, AttributeSet attributes, int defStyle) {
		super(context, attributes, defStyle);
		setValuesFromResources(attributes);
		createBorderPaint();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawBorder(canvas);		
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}
	
	/**
	 * Stores the values only; no invalidate is issued, so the border appears on the next redraw.
	 */
	public void setImageBorder(int w, int h, int ang) {
		_ang = ang;
		_bmHeight = h;
		_bmWidth = w;
	}
	
}
