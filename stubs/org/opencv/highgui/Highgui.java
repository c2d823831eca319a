package org.opencv.highgui;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Stand-in for OpenCV 2.4's Highgui, which OpenCV 4 no longer has: the calls this app makes,
 * handed on to Imgcodecs.
 */
public class Highgui
{
	public static final int CV_LOAD_IMAGE_COLOR = Imgcodecs.IMREAD_COLOR;

	public static Mat imdecode(Mat buf, int flags)
	{
		return Imgcodecs.imdecode(buf, flags);
	}

	public static boolean imwrite(String filename, Mat img)
	{
		return Imgcodecs.imwrite(filename, img);
	}
}
