/*
 * Saves one captured picture off the camera thread. CameraView's saveImage sets data, type and
 * size on this single shared instance, then starts a new Thread on it. run passes them, with the
 * view's current effect type, to the view's image manager and tells the activity handler the
 * picture was taken; the setters must come before the thread starts.
 */
package com.dravonex;

import android.hardware.Camera;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class ImageSaveExecutor implements Runnable
{
	byte[] _data;
	Integer _typeOfData;
	Camera.Size _size;
	Lock _lock;
	
	final CameraView cameraView;
	
	public ImageSaveExecutor(CameraView cameraView)
	{
		this.cameraView = cameraView;
		_data = null;
		_lock = new ReentrantLock();
		_data = null;
	}
	
	public ImageSaveExecutor(CameraView cameraView, byte[] data)
	{
		this.cameraView = cameraView;
		_data = null;
		_lock = new ReentrantLock();
		_data = data;
	}
	
	public byte[] get_data()
	{
		return _data;
	}

	public Integer get_typeOfData()
	{
		return _typeOfData;
	}

	@Override
	public void run()
	{
		try
		{
			// Null data makes run a no-op, so a repeated run saves nothing.
			if (_data != null)
			{
				// The picture size was read when the shot arrived, before a preview restart could
				// apply a new one.
				cameraView._imageManager.saveImage(_data, _typeOfData, _size,cameraView.mEffectType);
				if (cameraView._mainActivityHandler != null)
				{
					cameraView._mainActivityHandler.sendEmptyMessage(Define.PICTURE_TAKEN);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Cleared even after a failed save, so each set_data call is saved at most once.
			_data = null;			
			Log.d("Thread","save image processed");
		}
	}
	
	public void set_data(byte[] _data)
	{
		this._data = _data;
	}

	public void set_size(Camera.Size _size)
	{
		this._size = _size;
	}

	public void set_typeOfData(Integer _typeOfData)
	{
		this._typeOfData = _typeOfData;
	}
}
