/*
 * Holds a fixed number of bitmaps keyed by integer position and, as the Recycler for
 * ImageViewTouchBase, decides whether a released bitmap may be freed. When full, put replaces the
 * entry farthest from the new position and recycles its bitmap; recycle leaves cached bitmaps
 * alone. The public methods synchronize on the cache.
 */
package com.dravonex.widgets;

import android.graphics.Bitmap;

public class BitmapCache implements ImageViewTouchBase.Recycler 
{
	private final Entry[] mCache;
	
	public BitmapCache(int size)
	{
		mCache = new Entry[size];
		
		for (int i = 0; i<mCache.length; i++)
			mCache[i] = new Entry();
	}
	
	
	private Entry findEntry(int pos)
	{
		// Linear scan; because -1 marks a free slot, looking up position -1 returns a free entry.
		for(Entry entry:mCache)
			if (pos == entry.mPos)
				return entry;
		
		return null;
	}
	
	public synchronized void clear()
	{
		for (Entry entry:mCache)
		{
			if (entry.mBitmap!=null)
			{
				entry.mBitmap.recycle();
			}
			entry.clear();
		}
	}

	public synchronized Bitmap getBitmap(int pos)
	{
		Entry entry = findEntry(pos);
		return entry==null?null:entry.mBitmap;
	}
	
	public synchronized boolean hasBitmap(int pos)
	{
		return findEntry(pos)!=null;
	}
	
	public synchronized void put(int pos, Bitmap bitmap)
	{
		// A position already cached keeps its old bitmap; the new one is neither stored nor
		// recycled.
		if (findEntry(pos)!=null)
			return;
		
		// take a free slot, otherwise evict the entry farthest from pos
		Entry entry = null;
		int maxDiff = -1;
		for (Entry e:mCache)
		{
			if (e.mPos == -1)
			{
				entry = e;
				break;
			}
			// With entries at 2, 5 and 9 and pos 4, the distances are 2, 1 and 5, so the entry at
			// 9 is evicted.
			int diff = Math.abs(pos - e.mPos);
			if (diff>maxDiff)
			{
				maxDiff = diff;
				entry = e;
			}
		}
		
		// size must be at least one, or entry is null here.
		if (entry.mBitmap!=null)
		{
			entry.mBitmap.recycle();
		}
		entry.mPos = pos;
		entry.mBitmap = bitmap;
	}
	
	@Override
	public synchronized void recycle(Bitmap bitmap)
	{
		// A bitmap still held by an occupied entry stays alive; only uncached bitmaps are
		// recycled.
		for (Entry entry:mCache)
			if ((entry.mPos!=-1)&&(entry.mBitmap == bitmap))
				return;
		
		bitmap.recycle();
	}
	
	public static class Entry
	{
		/**
		 * -1 marks a free slot.
		 */
		int mPos;
		Bitmap mBitmap;
		
		public Entry()
		{
			clear();
		}
		
		public void clear()
		{
			mPos = -1;
			mBitmap = null;
		}
	}
}
