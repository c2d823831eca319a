/*
 * Applies the same filters to a captured JPEG photo and saves the result to a file instead of
 * returning it. makeEffect writes the raw JPEG bytes straight to picturePath for EFFECT_NORMAL.
 * For any other code, or if that write throws, it decodes the bytes into a BGR matrix in mTmpMat.
 * It then runs the selected private filter, which writes mRgbMat, and encodes mRgbMat to
 * picturePath. Several filters overwrite mTmpMat in place, so each call decodes a fresh image and
 * releases the matrices at the end.
 */
package com.dravonex.helpers;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class GraphicEffectsJpeg {
	
	private static final String TAG = GraphicEffectsJpeg.class.getName();
	
	/**
	 * Supplies the frame height and width that the filters pass to submat.
	 */
	Camera.Size mSize = null;
	Size currentOpencvSize = null;
	Mat mYuvMat = null;
	Mat mRgbMat = null;
	Mat mTmpMat = null;
	/**
	 * Mirror remap tables, built on the first mirror call. Nothing in this class resets them, so
	 * later photos reuse the first photo's table size.
	 */
	Mat mXHalfRemapMat = null;
	Mat mYHalfRemapMat = null;
	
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

	/*
	 * Apply effect to opencv Mat 
	 */
	private void makeBilateralBlur(){ 

		// Works directly on the decoded three-channel BGR image: diameter 15, colour sigma 30,
		// space sigma 7.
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
		// Converts to gray in place, so mTmpMat holds no colour after this filter.
		Imgproc.cvtColor(mTmpMat, mTmpMat, Imgproc.COLOR_BGR2GRAY);
		// The submat keeps the top frameSize.height rows and frameSize.width columns, and the
		// Canny output replaces mTmpMat.
		Imgproc.Canny(mTmpMat.submat(0, mSize.height, 0, mSize.width), mTmpMat, 0, 255);
		Mat mContoursMat = Mat.ones(mTmpMat.size(), CvType.CV_8UC3);
				
		Imgproc.findContours(mTmpMat, contours, hierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE );
		// Caps the number of contours drawn at 500.
		int contoursize = contours.size()<500 ? contours.size() : 500; 
		for (int kont = 0; kont <contoursize; kont++) {
			Imgproc.drawContours(mContoursMat, contours, kont, new Scalar(255,0,0), 2, 8, hierarchy);
		}

		mContoursMat.copyTo(mRgbMat);
	}
	
	private void makeEdges(){ 
		// Conversion code 6 turns the BGR image into one channel before Canny.
		Imgproc.cvtColor(mTmpMat, mTmpMat, Imgproc.COLOR_BGR2GRAY);
		
		Imgproc.Canny(mTmpMat.submat(0, mSize.height, 0, mSize.width), mTmpMat, 50, 100);
		Imgproc.cvtColor(mTmpMat, mRgbMat, Imgproc.COLOR_GRAY2RGBA, 4);
	}
	
	private void makeEdgesInvert(){ 
		Imgproc.cvtColor(mTmpMat, mTmpMat, Imgproc.COLOR_BGR2GRAY);
		// A 3x3 box blur smooths noise before edge detection.
		Imgproc.blur(mTmpMat, mTmpMat, new Size(3, 3));

		Imgproc.Canny(mTmpMat.submat(0, mSize.height, 0, mSize.width), mTmpMat, 50, 100);

		Imgproc.cvtColor(mTmpMat, mRgbMat, Imgproc.COLOR_GRAY2RGBA, 4);
		
		// With threshold 0, every zero pixel becomes 255 and every nonzero pixel 0, giving black
		// edges on white.
		Imgproc.threshold(mRgbMat, mRgbMat, 0 , 255, Imgproc.THRESH_BINARY_INV);
	}
	
	private void makeEmboseFilter() {
		Imgproc.cvtColor(mTmpMat, mRgbMat, Imgproc.COLOR_BGR2BGRA, 4);

		Scalar mKernel = new Scalar(new double[]{-1, 0, -1, 0, 4, 0, -1, 0, -1});
		Mat m = new Mat(new Size(3, 3), CvType.CV_32F, mKernel);
		// The Scalar fills every element with one value, so put writes the nine kernel
		// coefficients row by row.
		m.put(0, 0, -1, 0, -1, 0, 4, 0, -1, 0, -1);
		
		// The kernel sums to zero, so flat regions give 0, and the delta -127 clips them to black.
		Imgproc.filter2D(mRgbMat, mRgbMat, -1, m, new Point(-1, -1), -127);
	}
	
	private void makeErrosionBig(){ 
		Imgproc.cvtColor(mTmpMat, mRgbMat, Imgproc.COLOR_BGR2BGRA, 4);

	    // A 30x30 ellipse applied four times. Each pass takes the darkest pixel within a radius of
	    // about 15, so dark areas spread far on a full photo.
	    Mat element = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(30, 30));
		Imgproc.erode(mRgbMat, mRgbMat, element,new Point(-1, -1), 4);
	}
	
	private void makeErrosionSmall(){
		Imgproc.cvtColor(mTmpMat, mRgbMat, Imgproc.COLOR_BGR2BGRA, 4);

	    // One erosion pass with a 25x25 rectangle.
	    Mat morphCrossElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(25,25));
		Imgproc.erode(mRgbMat, mRgbMat, morphCrossElement, new Point(-1, -1), 1);
	}
	
	private void makeFour(){ 
		Mat mGreenMat = new Mat();
		Imgproc.cvtColor(mTmpMat, mRgbMat, Imgproc.COLOR_BGR2BGRA, 4);

		List<Mat> mRgba = new ArrayList<Mat>();
		// The quadrants are views into mRgbMat. A 2592x1944 photo gives four 1296x972 quadrants.
		Mat RGBALeftTop = mRgbMat.submat(new Rect(0, 0, mRgbMat.width()/2, mRgbMat.height()/2));
		Mat RGBARightTop = mRgbMat.submat(new Rect(mRgbMat.width()/2, 0,  mRgbMat.width()/2, mRgbMat.height()/2));
		Mat RGBALeftBottom = mRgbMat.submat(new Rect(0, mRgbMat.height()/2, mRgbMat.width()/2, mRgbMat.height()/2 ));
		Mat RGBARightBottom = mRgbMat.submat(new Rect(mRgbMat.width()/2, mRgbMat.height()/2,  mRgbMat.width()/2, mRgbMat.height()/2));
		RGBALeftTop.copyTo(mGreenMat);
		mGreenMat.copyTo(RGBARightTop);
		mGreenMat.copyTo(RGBARightBottom);
		mGreenMat.copyTo(RGBALeftBottom);
		
		Core.split(RGBARightTop, mRgba);
		// The image is BGRA, so the top-right quadrant gets a blue boost, bottom-right green and
		// bottom-left red. A value of 60 becomes 202.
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
		Imgproc.cvtColor(mTmpMat, mRgbMat, Imgproc.COLOR_BGR2BGRA, 4);

		Size s = new Size(7, 7);
		// Sigma 0 is derived from the 7x7 size.
		Imgproc.GaussianBlur(mRgbMat, mRgbMat, s, 0);
	}	
	
	private void makeLaplacianInvert(){ 
		Imgproc.cvtColor(mTmpMat, mTmpMat, Imgproc.COLOR_BGR2GRAY);
		// The gray frame-sized view is widened back into mTmpMat as four-channel gray before the
		// blur and the Laplacian.
		Mat gray = mTmpMat.submat(0, mSize.height, 0, mSize.width);
		Imgproc.cvtColor(gray, mTmpMat, Imgproc.COLOR_GRAY2RGBA, 4);
		Imgproc.GaussianBlur(mTmpMat, mTmpMat, new Size(3, 3), 0);
	    Imgproc.Laplacian(mTmpMat, mRgbMat, CvType.CV_8U, 3, 1, 0);
		// Laplacian responses above 5 turn black and the rest white.
		Imgproc.threshold(mRgbMat, mRgbMat, 5, 255, Imgproc.THRESH_BINARY_INV);
	}
	
	private void makeMirror(){ 
		Mat mGreenMat = new Mat();
		Imgproc.cvtColor(mTmpMat, mRgbMat, Imgproc.COLOR_BGR2BGRA, 4);
		Mat RGBALeft = mRgbMat.submat(new Rect(0, 0, mRgbMat.width()/2, mRgbMat.height()));
		Mat RGBARight = mRgbMat.submat(new Rect(mRgbMat.width()/2, 0,  mRgbMat.width()/2, mRgbMat.height()));
		// The left half is copied out because remap writes into the right-half view of the same
		// matrix.
		RGBALeft.copyTo(mGreenMat);
		double l = RGBARight.rows();
		double w = RGBARight.cols();
		//to make only one transformation function
		if(mXHalfRemapMat == null){ 
			mXHalfRemapMat = new Mat(RGBALeft.size(), CvType.CV_32FC1);
			mYHalfRemapMat = new Mat(RGBALeft.size(), CvType.CV_32FC1);	
			for (int i = 0; i < l ; ++i){ 
				for (int j = 0; j < w; ++j){ 
					// Each right column j reads column w - 1 - j of the left copy in the same row.
					mXHalfRemapMat.put(i, j, new double[]{w - 1 - j});
					mYHalfRemapMat.put(i, j, new double[]{i});
				}
			}
		}

		Imgproc.remap(mGreenMat, RGBARight, mXHalfRemapMat, mYHalfRemapMat, Imgproc.INTER_LINEAR);		
	}
	
	private void makeNormal(){ 
		// Runs only when the direct JPEG write above threw. mRgbMat then refers to the decoded
		// image itself, which imwrite saves unchanged.
		mRgbMat = mTmpMat;
	}
	
	private void makeRetro(){ 
		Imgproc.cvtColor(mTmpMat, mTmpMat, Imgproc.COLOR_BGR2GRAY);

		Mat mGaussians = Mat.zeros(mTmpMat.size(), CvType.CV_8U);
		Core.randu(mGaussians, 128, 20);
		// Each pixel becomes 1.7 times the gray value plus 0.5 times the noise, minus 128,
		// saturated to 0..255.
		Core.addWeighted(mTmpMat, 1.7, mGaussians, 0.5, -128, mTmpMat);
		Imgproc.cvtColor(mTmpMat, mRgbMat, Imgproc.COLOR_GRAY2RGBA, 4);
	}
	
	private void makeSimpleBlur(){ 
		Imgproc.cvtColor(mTmpMat, mRgbMat, Imgproc.COLOR_BGR2BGRA, 4);

		Size s = new Size(15, 15);
		// A 15x15 box blur on the four-channel image.
		Imgproc.blur(mRgbMat, mRgbMat, s);
	}
	
	private void makeSobelInvert(){
		Mat mGrayMat = new Mat();
		Mat mGradX = new Mat();
		Mat mGradY = new Mat();
		Mat mSobelMat = new Mat();
		Imgproc.cvtColor(mTmpMat, mTmpMat, Imgproc.COLOR_BGR2GRAY);
		Mat gray = mTmpMat.submat(0, mSize.height, 0, mSize.width);
		Imgproc.cvtColor(gray, mTmpMat, Imgproc.COLOR_GRAY2RGBA, 4);
		
		// Takes the x derivative only; negative gradients saturate to 0 in 8 bits. The threshold
		// below turns values above 50 black.
		Imgproc.Sobel(mTmpMat, mSobelMat, CvType.CV_8U, 1, 0, 3, 1, 0);
		Imgproc.threshold(mSobelMat, mRgbMat, 50, 255, Imgproc.THRESH_BINARY_INV);
	}

	/**
	 * The frame bytes are a JPEG stream; the result is written to picturePath, and null is always
	 * returned.
	 */
	public Bitmap makeEffect(byte[] jpegFrame, Camera.Size frameSize, int effect, int renderMode, String picturePath) {
		// Only the size is recorded. No matrices are allocated ahead of time because each call
		// decodes a new image.
		if (mSize == null || mSize.height != frameSize.height || mSize.width != frameSize.width) {
            mSize = frameSize;
		}
		
		//If normal, no changes are required and we just want to save a JPEG
		if (effect == EFFECT_NORMAL) {
			// On success the method returns here. After either exception it falls through and
			// saves the decoded image with imwrite instead.
			try {
				FileOutputStream fos = new FileOutputStream(picturePath);
				fos.write(jpegFrame);
				fos.flush();
				fos.close();
				return null;
			} catch (FileNotFoundException e) {
				Log.e(TAG, "Can't find file at specified location");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "Exception while trying to save ");
				e.printStackTrace();
			}
		}
		
		GraphicEffects.loadNatives();
		Mat mJpegMat = new MatOfByte(jpegFrame);
        // CV_LOAD_IMAGE_COLOR decodes into a three-channel BGR matrix.
        mTmpMat = Highgui.imdecode(mJpegMat, Highgui.CV_LOAD_IMAGE_COLOR);
        mJpegMat.release();
        // A fresh empty matrix that the chosen filter fills. An unknown code leaves it empty for
        // imwrite.
        mRgbMat = new Mat();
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
		// imwrite picks its encoder from the file extension of picturePath.
		Highgui.imwrite(picturePath, mRgbMat);
		// Frees this photo's native buffers. After makeNormal, mRgbMat and mTmpMat are the same
		// object.
		mJpegMat.release();
		mRgbMat.release();
		mTmpMat.release();
        
		return null;
	}
}
