/*
 * Keeps one lazily created, shared holder of the post-shot integer, which starts at 0. The first
 * call creates it while holding the lock object's monitor.
 */
package com.dravonex.management;

import java.util.concurrent.locks.ReentrantLock;

public class GeneralParameters
{	
	static GeneralParameters _params = null;
	static ReentrantLock lock = new ReentrantLock(); 
	int postShot = 0;
	
	public static GeneralParameters getParameters()
	{
		synchronized (lock)
		{
			if (_params == null)
				_params = new GeneralParameters();
		}
			
		return _params;
	}
	
	public int getPostShot() {
		return postShot;
	}

	public void setPostShot(int postShot) {
		this.postShot = postShot;
	}
	
}
