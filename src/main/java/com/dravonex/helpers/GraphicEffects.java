/*
 * Applies one of the EFFECT filters to an NV21 camera preview frame with OpenCV and returns the
 * result as an ARGB bitmap. makeEffect loads the native library and, only when the preview size
 * changes, allocates the matrices. It then copies the frame bytes into mYuvMat, calls one private
 * filter chosen by the effect code, and converts mRgbMat into a new Bitmap. The filters share
 * state only through the fields: each reads mYuvMat and writes mRgbMat, using mTmpMat as scratch.
 * So they depend on makeEffect having sized and filled those matrices first.
 */
package com.dravonex.helpers;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class GraphicEffects {
	

	/**
	 * Preview size the matrices were allocated for. It is null until the first frame, and its
	 * width and height are compared on each call to decide whether to reallocate.
	 */
	Camera.Size mSize = null;
	Size currentOpencvSize = null;
	/**
	 * Single-channel frame buffer of height * 3 / 2 rows of width bytes. Rows 0 to height-1 are
	 * the luma plane, which is why several filters use submat(0, height, 0, width) as a grayscale
	 * image.
	 */
	Mat mYuvMat = null;
	Mat mRgbMat = null;
	Mat mTmpMat = null;
	/**
	 * Per-pixel source coordinates for the mirror remap, sized to half the frame. Null means they
	 * must be built again.
	 */
	Mat mXHalfRemapMat = null;
	Mat mYHalfRemapMat = null;
	/**
	 * 10x10 rectangular structuring element, rebuilt with the matrices and read by the small
	 * erosion.
	 */
	Mat morphCrossElement = null;
	
	public static final int EFFECT_NORMAL = 0;
	public static final int EFFECT_BLUR = 1; 
	public static final int EFFECT_GAUSSIAN_BLUR = 2; 
	public static final int EFFECT_RETRO = 3; 
	public static final int EFFECT_FOUR = 4; 
	public static final int EFFECT_BILATERAL_BLUR = 5; 
	public static final int EFFECT_ERROSION_SMALL = 6; 
	public static final int EFFECT_ERROSION_BIG = 7; 
	public static final int EFFECT_MIRROR = 8; 
	public static final int EFFECT_EMBOSE = 9; 
	public static final int EFFECT_EDGES = 10; 
	public static final int EFFECT_EDGES_INVERT = 11; 
	public static final int EFFECT_LAPLAS_INVERT = 12; 
	public static final int EFFECT_SOBEL_INVERT = 13; 
	public static final int EFFECT_CONTUR = 14;

	static boolean sNativesLoaded = false;

	/*
	 * Loads the OpenCV natives once, before the first effect
	 */
	static synchronized void loadNatives(){
		if (!sNativesLoaded) {
			Loader.load(opencv_java.class);
			sNativesLoaded = true;
		}
	}

	/*
	 * Apply effect to opencv Mat 
	 */
	private void makeBilateralBlur(){ 
		// The conversion reads the whole height*3/2 buffer and yields a height x width
		// three-channel image. bilateralFilter takes 8-bit input with one or three channels, so no
		// alpha channel is added here. The filter uses diameter 15, colour sigma 30 and space
		// sigma 7.
		Imgproc.cvtColor(mYuvMat, mTmpMat, Imgproc.COLOR_YUV2RGB_NV21, 3);
		Imgproc.bilateralFilter(mTmpMat, mRgbMat, 15, 30, 7);
	} 
	
	private void makeBorder(){ 
		Mat newmat = new Mat(mYuvMat.size(), CvType.CV_32SC4);
		Imgproc.cvtColor(mYuvMat, newmat, Imgproc.COLOR_YUV2RGB_NV21, 4);
		Core.copyMakeBorder(newmat, mRgbMat, 10, 300, 0, 10, Core.BORDER_REPLICATE );
	} 
	
	private void makeCountors(){ 
		List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
		Mat hierarchy = new Mat();
		// Canny runs on the luma plane alone. The thresholds 0 and 255 keep far more weak edges
		// than makeEdges with 50 and 100.
		Imgproc.Canny(mYuvMat.submat(0, mSize.height, 0, mSize.width), mTmpMat, 0, 255);
		// Mat.ones on three channels sets only the first channel to 1 and the others to 0. The
		// contours are drawn over this background.
		Mat mContoursMat = Mat.ones(mTmpMat.size(), CvType.CV_8UC3);
				
		Imgproc.findContours(mTmpMat, contours, hierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE );
		// Caps the number of contours drawn at 500. For 732 contours found, indexes 0 to 499 are
		// drawn and the rest are skipped.
		int contoursize = contours.size()<500 ? contours.size() : 500; 
		for (int kont = 0; kont <contoursize; kont++) {
			Imgproc.drawContours(mContoursMat, contours, kont, new Scalar(255,0,0), 2, 8, hierarchy);
		}

		// copyTo reallocates mRgbMat to the contour image's three-channel type.
		mContoursMat.copyTo(mRgbMat);
	}
	
	private void makeEdges(){ 
		// The one-channel edge map from hysteresis thresholds 50 and 100 is widened to four
		// channels for the bitmap.
		Imgproc.Canny(mYuvMat.submat(0, mSize.height, 0, mSize.width), mTmpMat, 50, 100);
		Imgproc.cvtColor(mTmpMat, mRgbMat, Imgproc.COLOR_GRAY2RGBA, 4);
	}
	
	private void makeEdgesInvert(){ 
		// yuv is a view into mYuvMat, so the in-place blur also rewrites the stored luma rows.
		Mat yuv = mYuvMat.submat(0, mSize.height, 0, mSize.width);
		Imgproc.blur(yuv, yuv, new Size(3, 3));
		Imgproc.Canny(yuv, mTmpMat, 10, 50);
		Imgproc.cvtColor(mTmpMat, mRgbMat, Imgproc.COLOR_GRAY2RGB, 3);
		// Canny output is only 0 or 255, so an inverted threshold at 120 draws black edges on
		// white.
		Imgproc.threshold(mRgbMat, mRgbMat, 120, 255, Imgproc.THRESH_BINARY_INV);
	}
	
	private void makeEmboseFilter() {
		Imgproc.cvtColor(mYuvMat, mRgbMat, Imgproc.COLOR_YUV2RGB_NV21, 3);
		Scalar mKernel = new Scalar(new double[]{-1, 0, -1, 0, 4, 0, -1, 0, -1});
		// The Scalar carries at most four values and fills every element with the first one, so
		// the put on the next line is what writes all nine coefficients row by row.
		Mat m = new Mat(new Size(3, 3), CvType.CV_32F, mKernel);
		m.put(0, 0, -1, 0, -1, 0, 4, 0, -1, 0, -1);
		
		// ddepth -1 keeps 8 bits. The kernel sums to zero, so a flat region gives 0, and the delta
		// -127 then clips it to black; only sharp centre-versus-corner differences stay bright.
		Imgproc.filter2D(mRgbMat, mRgbMat, -1, m, new Point(-1, -1), -127);
	}
	
	private void makeErrosionBig(){ 
		Imgproc.cvtColor(mYuvMat, mTmpMat, Imgproc.COLOR_YUV2RGB_NV21, 4);
	    Mat element = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(3, 3));
		// Each pass takes the darkest pixel under the 3x3 ellipse. Four passes let dark areas
		// spread about four pixels outward.
		Imgproc.erode(mTmpMat, mRgbMat, element,new Point(-1, -1), 4);
	}
	
	private void makeErrosionSmall(){
		Imgproc.cvtColor(mYuvMat, mTmpMat, Imgproc.COLOR_YUV2RGB_NV21, 4);
		// A single pass with the 10x10 rectangle from makeEffect replaces each pixel by the
		// darkest value in its neighbourhood.
		Imgproc.erode(mTmpMat, mRgbMat, morphCrossElement, new Point(-1, -1), 1);
	}
	
	private void makeFour(){ 
		Mat mGreenMat = new Mat();
		Imgproc.cvtColor(mYuvMat, mRgbMat, Imgproc.COLOR_YUV2RGB_NV21, 4);
		List<Mat> mRgba = new ArrayList<Mat>();
		// The four quadrants are views sharing mRgbMat's data. With an odd size, integer division
		// leaves the last column or row untouched: width 641 gives two 320-wide halves starting at
		// 0 and 320.
		Mat RGBALeftTop = mRgbMat.submat(new Rect(0, 0, mRgbMat.width()/2, mRgbMat.height()/2));
		Mat RGBARightTop = mRgbMat.submat(new Rect(mRgbMat.width()/2, 0,  mRgbMat.width()/2, mRgbMat.height()/2));
		Mat RGBALeftBottom = mRgbMat.submat(new Rect(0, mRgbMat.height()/2, mRgbMat.width()/2, mRgbMat.height()/2 ));
		Mat RGBARightBottom = mRgbMat.submat(new Rect(mRgbMat.width()/2, mRgbMat.height()/2,  mRgbMat.width()/2, mRgbMat.height()/2));
		// mGreenMat is a separate copy of the top-left quadrant, so filling the other three views
		// never reads pixels that were just overwritten.
		RGBALeftTop.copyTo(mGreenMat);
		mGreenMat.copyTo(RGBARightTop);
		mGreenMat.copyTo(RGBARightBottom);
		mGreenMat.copyTo(RGBALeftBottom);
		
		Core.split(RGBARightTop, mRgba);
		// Channel 0, 1 and 2 are boosted in the top-right, bottom-right and bottom-left quadrant
		// respectively. Each value is scaled by 1.7 plus 100 and saturated: 60 becomes 202, and
		// anything from 91 up becomes 255. merge writes the channels back into the view.
		mRgba.get(0).convertTo(mRgba.get(0), mRgba.get(0).type(), 1.7, 100);
		Core.merge(mRgba, RGBARightTop);
		Core.split(RGBARightBottom, mRgba);
		mRgba.get(1).convertTo(mRgba.get(1), mRgba.get(0).type(), 1.7, 100);
		Core.merge(mRgba, RGBARightBottom);
		Core.split(RGBALeftBottom, mRgba);
		mRgba.get(2).convertTo(mRgba.get(2), mRgba.get(2).type(), 1.7, 100);
		Core.merge(mRgba, RGBALeftBottom);		
	}
	
	private void makeGausianBlur(){ 
		Imgproc.cvtColor(mYuvMat, mTmpMat, Imgproc.COLOR_YUV2RGB_NV21, 4);
		Size s = new Size(7, 7);
		// Sigma 0 makes OpenCV derive it from the 7x7 kernel size.
		Imgproc.GaussianBlur(mTmpMat, mRgbMat, s, 0);
	}	
	
	private void makeLaplacianInvert(){ 
		Mat yuv = mYuvMat.submat(0, mSize.height, 0, mSize.width);
		// The luma view has one channel, so this yields a four-channel gray image of the frame
		// size.
		Imgproc.cvtColor(yuv, mTmpMat, Imgproc.COLOR_GRAY2RGBA, 4);
		Imgproc.GaussianBlur(mTmpMat, mTmpMat, new Size(3, 3), 0);
	    // Laplacian with aperture 3, saturated to 8 bits. The inverted threshold at 5 turns any
	    // response above 5 black and flat areas white.
	    Imgproc.Laplacian(mTmpMat, mRgbMat, CvType.CV_8U, 3, 1, 0);
		Imgproc.threshold(mRgbMat, mRgbMat, 5, 255, Imgproc.THRESH_BINARY_INV);
	}
	
	private void makeMirror(){ 
		Mat mGreenMat = new Mat();
		Imgproc.cvtColor(mYuvMat, mRgbMat, Imgproc.COLOR_YUV2RGB_NV21, 4);
		
		// Both halves are views into mRgbMat. The left half is copied to mGreenMat because remap
		// writes into the right view and must read an unchanged source.
		Mat RGBALeft = mRgbMat.submat(new Rect(0, 0, mRgbMat.width()/2, mRgbMat.height()));
		Mat RGBARight = mRgbMat.submat(new Rect(mRgbMat.width()/2, 0,  mRgbMat.width()/2, mRgbMat.height()));
		RGBALeft.copyTo(mGreenMat);
		// The tables follow the size of the right half. For width 640, each of the 320 right
		// columns j reads left column 319 - j.
		double l = RGBARight.rows();
		double w = RGBARight.cols();
		//to make only one transformation function
		if(mXHalfRemapMat == null){ 
			mXHalfRemapMat = new Mat(RGBALeft.size(), CvType.CV_32FC1);
			mYHalfRemapMat = new Mat(RGBALeft.size(), CvType.CV_32FC1);	
			// The table is filled once per preview size; makeEffect drops it when the size changes.
			for (int i = 0; i < l ; ++i){ 
				for (int j = 0; j < w; ++j){ 
					// Each right-half column j reads source column w - 1 - j, mirroring the left half.
					mXHalfRemapMat.put(i, j, new double[]{w - 1 - j});
					mYHalfRemapMat.put(i, j, new double[]{i});
				}
			}
		}

		// The coordinates are whole pixels, so linear interpolation returns the source pixels
		// exactly.
		Imgproc.remap(mGreenMat, RGBARight, mXHalfRemapMat, mYHalfRemapMat, Imgproc.INTER_LINEAR);		
	}
	
	private void makeNormal(){ 
		Imgproc.cvtColor(mYuvMat, mRgbMat, Imgproc.COLOR_YUV2RGB_NV21, 4);
	}
	
	private void makeRetro(){ 
		ArrayList<Mat> rgb = new ArrayList<Mat>();
		Core.split(mYuvMat, rgb);
		Mat yuv = mYuvMat.submat(0, mSize.height, 0, mSize.width);
		Mat mGaussians = Mat.zeros(yuv.size(), CvType.CV_8U);
		Core.randu(mGaussians, 128, 20);
		// Each value is computed as 1.7 times the luma plus 0.5 times the noise, minus 128, then
		// clipped; the luma rows of mYuvMat are overwritten in place.
		Core.addWeighted(yuv, 1.7, mGaussians, 0.5, -128, yuv);
		// The modified luma becomes four-channel gray, so this effect drops all colour.
		Imgproc.cvtColor(yuv, mRgbMat, Imgproc.COLOR_GRAY2RGBA, 4);
	}
	
	private void makeSimpleBlur(){ 
		Imgproc.cvtColor(mYuvMat, mTmpMat, Imgproc.COLOR_YUV2RGB_NV21, 4);
		Size s = new Size(15, 15);
		// A box blur that averages each 15x15 window with equal weights.
		Imgproc.blur(mTmpMat, mRgbMat, s);
	}
	
	private void makeSobelInvert(){
		Mat mGrayMat = new Mat();
		Mat mGradX = new Mat();
		Mat mGradY = new Mat();
		Mat mSobelMat = new Mat();
		Mat yuv = mYuvMat.submat(0, mSize.height, 0, mSize.width);
		Imgproc.cvtColor(yuv, mTmpMat, Imgproc.COLOR_GRAY2RGBA, 4);
		
		// Takes the first derivative in x only, with aperture 3. The 8-bit output saturates
		// negative gradients to 0, so only dark-to-light steps from left to right register.
		Imgproc.Sobel(mTmpMat, mSobelMat, CvType.CV_8U, 1, 0, 3, 1, 0);
		// Gradients above 50 become black and the rest white.
		Imgproc.threshold(mSobelMat, mRgbMat, 50, 255, Imgproc.THRESH_BINARY_INV);
	}

	/**
	 * Applies the selected effect to an NV21 camera frame and returns it as a bitmap.
	 */
	public Bitmap makeEffect(byte[] bytes, Camera.Size size, int effect, int renderMode)
	{
        Bitmap bitmap = null;
        // Runs before any Mat is created, because Mat allocation needs the natives.
        loadNatives();
        // The matrices are rebuilt only when the preview size changes, and the mirror remap
        // tables are then built again for the new size.
        if (mSize == null || mSize.height != size.height || mSize.width != size.width) {
            mSize = size;
            mXHalfRemapMat = null;

            // For 640x480 this is 720 rows of 640 bytes, 460800 in all: the full luma plane
            // followed by the half-height interleaved chroma plane.
            mYuvMat = new Mat(mSize.height + (mSize.height / 2), mSize.width, CvType.CV_8UC1);
            mRgbMat = new Mat();
            mTmpMat = new Mat();
            morphCrossElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(10,10));
        }
        // put fills the matrix row by row from the top-left corner. The size check above keeps the
        // buffer's shape matched to this frame.
        mYuvMat.put(0, 0, bytes);
		
		// An unknown code leaves mRgbMat as the previous result, or empty after a size change.
		switch (effect) {
		case EFFECT_NORMAL:
			makeNormal();
			break;
			
		case EFFECT_MIRROR:
			makeMirror();
			break;
			
		case EFFECT_ERROSION_SMALL:
			makeErrosionSmall();
			break;
			
		case EFFECT_FOUR:
			makeFour();
			break;	
			
		case EFFECT_RETRO:
			makeRetro();
			break;
			
		case EFFECT_GAUSSIAN_BLUR:
			makeGausianBlur();
			break;		
			
			
		case EFFECT_BILATERAL_BLUR:
			makeBilateralBlur();
			break;	
			
		case EFFECT_BLUR:
			makeSimpleBlur();
			break;	

		case EFFECT_ERROSION_BIG:
			makeErrosionBig();
			break;	

		case EFFECT_LAPLAS_INVERT:
			makeLaplacianInvert();
			break;	
			
		case EFFECT_SOBEL_INVERT:
			makeSobelInvert();
			break;		

		case EFFECT_CONTUR:
			makeCountors();
			break;	
			
		case EFFECT_EDGES:
			makeEdges();
			break;	
			
		case EFFECT_EDGES_INVERT:
			makeEdgesInvert();
			break;	
			
		case EFFECT_EMBOSE:
			makeEmboseFilter();
			break;	
			
		default:
			break;
		}
        
        
        if (mYuvMat != null) {                        
                // A new bitmap of the preview size is created on each call. matToBitmap needs
                // mRgbMat to have the same width and height.
                bitmap = Bitmap.createBitmap(mSize.width, mSize.height, Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(mRgbMat, bitmap);
        }
		return bitmap;

	}

}
