/*
 * Answers free-space questions for a filesystem path, taking free bytes as available blocks times
 * block size.
 */
package com.dravonex.utils;

import android.os.StatFs;

public class SystemUtils 
{
private static final String TAG = SystemUtils.class.getName();

	public static Integer getRestSpaceUnits(String path, long unitsSize)
	{
		Integer units = null;
		long freeStorage, freeBlocks;
		
		StatFs fsStat = new StatFs(path);
		freeBlocks = fsStat.getAvailableBlocks();
		freeStorage = freeBlocks  * (long) fsStat.getBlockSize();
		// Counts whole units that fit: 10,000,000 free bytes with unitsSize 3,000,000 gives 3. A
		// non-positive unitsSize, or one not below free space, returns null.
		if ((unitsSize<freeStorage)&&(unitsSize>0))
		{
			units = new Integer((int)(freeStorage / unitsSize));
		}
		return units;
	}
	
	public static Boolean isEnoughSpace(String path, long spaceNeeded)
	{
		Boolean b = false;
		long freeStorage, freeBlocks;
		
		StatFs fsStat = new StatFs(path);
		freeBlocks = fsStat.getAvailableBlocks();
		freeStorage = freeBlocks  * (long) fsStat.getBlockSize();
		// Strict comparison: needing exactly the free amount reports false.
		if (spaceNeeded<freeStorage)
		{
			b = true;
		}
		return b;
	}
}
