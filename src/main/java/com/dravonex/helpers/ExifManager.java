/*
 * Provides static helpers that read and write EXIF data of an image file by path. Each call opens
 * a new ExifInterface, and an IOException is printed and turned into null or false.
 */
package com.dravonex.helpers;

import android.media.ExifInterface;

import java.io.IOException;

public final class ExifManager
{
	//---------------------------------------------------------------------------------
	public static String getAttribute(String path, String tag) 
	{
		try 
		{
			ExifInterface exif = new ExifInterface(path);
			return exif.getAttribute(tag);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}

	//---------------------------------------------------------------------------------
	public static boolean getLatLong(String path, float[] latLong) 
	{
		try 
		{
			ExifInterface exif = new ExifInterface(path);
			// Fills latLong with latitude and then longitude, and returns false when the file has
			// no usable GPS data.
			return exif.getLatLong(latLong);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}

	//---------------------------------------------------------------------------------
	public static boolean setAttribute(String path, String tag, String value) 
	{
		try 
		{
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(tag, value);
			// saveAttributes writes the change back to the file, so true means the save finished
			// without an IOException.
			exif.saveAttributes();
			return true;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		return false;
	}
}
