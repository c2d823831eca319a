/*
 * Declares native image routines: convolution over byte or int pixel arrays with an integer kernel
 * and its sum, and conversions between YUV 4:2:0 planar data, RGB bytes and ARGB ints. The native
 * library must be loaded before any call.
 */
package com.dravonex.utils;

public class BitmapUtils 
{
	public native void calcConvolution(byte[] src, byte[] dest, int[] kernal, int width, int height, int kWidth, int kHeight, int kernalSum);
	public native void calcConvolutionAlpha(int[] src, int[] dest, int[] kernal, int width, int height, int kWidth, int kHeight, int kernalSum);
	public native void yuv420p2argb(byte[] yuv420sp, int[] rgba, int width, int height, int divide);
	public native void yuv420p2argb2(byte[] yuv420p, int[] rgba, int width, int height, int divide);
	public native void rgb2yuv420p(byte[] rgb, byte[] yuv420p, int width, int height, int divide);
	public native void yuv420p2rgb(byte[] yuv420p, byte[] rgb, int width, int height, int divide);
}
