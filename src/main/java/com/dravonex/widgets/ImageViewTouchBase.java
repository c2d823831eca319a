package com.dravonex.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted into the view, keeping its aspect ratio (the base matrix), with a zoom and
 * pan on top of it (the supplementary matrix). A scale of 1 is the fitted picture. Touches are
 * left to the parent.
 */
public class ImageViewTouchBase extends ImageView {

	/**
	 * Receives the bitmaps the view no longer shows.
	 */
	public interface Recycler {
		public void recycle(Bitmap b);
	}

	static final float SCALE_RATE = 1.25F;
	static final float MAX_ZOOM = 4F;

	private final Matrix _baseMatrix = new Matrix();
	private final Matrix _suppMatrix = new Matrix();
	private final Matrix _displayMatrix = new Matrix();
	private final float[] _matrixValues = new float[9];

	private RotateBitmap _bitmapDisplayed = new RotateBitmap(null, 0);
	private Recycler _recycler = null;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public void setRecycler(Recycler r) {
		_recycler = r;
	}

	/**
	 * The base matrix depends on the view size, so it is made again on every layout; before the
	 * first layout the bitmap is shown but not yet fitted.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (_bitmapDisplayed.getBitmap() != null) {
			setBaseMatrix(_bitmapDisplayed, _baseMatrix);
			setImageMatrix(getImageViewMatrix());
			center(true, true);
		}
	}

	/**
	 * Shows the bitmap fitted again, without zoom or pan.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setImageRotateBitmapResetBase(new RotateBitmap(bitmap, 0), true);
	}

	/**
	 * Shows the bitmap fitted to the view; resetSupp drops the current zoom and pan. The bitmap
	 * shown before goes to the Recycler.
	 */
	public void setImageRotateBitmapResetBase(RotateBitmap bitmap, boolean resetSupp) {
		Bitmap old = _bitmapDisplayed.getBitmap();

		super.setImageBitmap(bitmap.getBitmap());
		_bitmapDisplayed = bitmap;
		if (old != null && old != bitmap.getBitmap() && _recycler != null) {
			_recycler.recycle(old);
		}

		if (bitmap.getBitmap() != null) {
			setBaseMatrix(bitmap, _baseMatrix);
		}
		else {
			_baseMatrix.reset();
		}
		if (resetSupp) {
			_suppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	private void setBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		matrix.reset();
		matrix.postConcat(bitmap.getRotateMatrix());
		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		float scale = Math.min(viewWidth / w, viewHeight / h);
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
	}

	private Matrix getImageViewMatrix() {
		_displayMatrix.set(_baseMatrix);
		_displayMatrix.postConcat(_suppMatrix);
		return _displayMatrix;
	}

	/**
	 * The zoom factor over the fitted picture.
	 */
	public float getScale() {
		_suppMatrix.getValues(_matrixValues);
		return _matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms about the centre of the view, to at most MAX_ZOOM.
	 */
	public void zoomTo(float scale) {
		if (scale > MAX_ZOOM) {
			scale = MAX_ZOOM;
		}
		float delta = scale / getScale();
		_suppMatrix.postScale(delta, delta, getWidth() / 2F, getHeight() / 2F);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	public void zoomIn() {
		zoomTo(getScale() * SCALE_RATE);
	}

	public void zoomOut() {
		zoomTo(Math.max(1F, getScale() / SCALE_RATE));
	}

	protected void postTranslate(float dx, float dy) {
		_suppMatrix.postTranslate(dx, dy);
	}

	/**
	 * Centres a picture smaller than the view, and keeps a larger one from leaving a gap at an
	 * edge.
	 */
	protected void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = _bitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);

		float deltaX = 0;
		float deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			if (rect.height() < viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			}
			else if (rect.top > 0) {
				deltaY = -rect.top;
			}
			else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			}
			else if (rect.left > 0) {
				deltaX = -rect.left;
			}
			else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}
}
