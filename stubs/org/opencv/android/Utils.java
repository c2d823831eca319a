package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for OpenCV's Android Utils, whose natives exist only on Android: matToBitmap done in
 * Java through the bitmap's pixels.
 */
public class Utils
{
	/**
	 * Copies an 8-bit gray, RGB or RGBA Mat of the bitmap's size into the ARGB_8888 bitmap.
	 */
	public static void matToBitmap(Mat mat, Bitmap bitmap)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (mat.cols() != w || mat.rows() != h || mat.depth() != CvType.CV_8U)
		{
			throw new IllegalArgumentException("Mat " + mat + " does not fit a " + w + "x" + h + " bitmap");
		}
		Mat rgba = mat;
		if (mat.channels() == 1)
		{
			rgba = new Mat();
			Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
		}
		else if (mat.channels() == 3)
		{
			rgba = new Mat();
			Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
		}
		byte[] bytes = new byte[w * h * 4];
		rgba.get(0, 0, bytes);
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++)
		{
			int r = bytes[4 * i] & 0xff, g = bytes[4 * i + 1] & 0xff, b = bytes[4 * i + 2] & 0xff, a = bytes[4 * i + 3] & 0xff;
			pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (rgba != mat)
		{
			rgba.release();
		}
	}
}
