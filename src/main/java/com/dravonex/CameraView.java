package com.dravonex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravonex.exceptions.ImageIOException;
import com.dravonex.helpers.GraphicEffects;
import com.dravonex.helpers.ImageManager;
import com.dravonex.utils.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.opencv.core.CvException;
import org.opencv.core.Mat;

/**
 * Encapsulates access to camera and provides capturing image functionality.
 */
public class CameraView extends SurfaceView implements Camera.PictureCallback, Camera.ShutterCallback, SurfaceHolder.Callback
{
	final private static String TAG = "Pecan.CameraView";

	static Object waitFocus = new Object();
	static Object waitCamera = new Object();
	static long defaultPictureSize = 640 * 480 * 16;
	
	public static Camera.Size getOptimalPictureSize(Camera.Parameters parameters)
	{
		Camera.Size defaultSize = parameters.getPictureSize();
		long defaultSpaceSize = getSizeSquare(defaultSize);

		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
		// Returns the camera's current size unchanged when no size list is available or the
		// current area already reaches defaultPictureSize; 640 * 480 * 16 = 4,915,200 pixels.
		if (sizes == null || (defaultSpaceSize >= defaultPictureSize)) { return defaultSize; }

		Collections.sort(sizes, new Comparator<Camera.Size>()
		{
			public int compare(Camera.Size lhs, Camera.Size rhs)
			{
				// Subtracting areas and casting to int is exact here, because picture areas are
				// far below the int range.
				return (int) (getSizeSquare(lhs) - getSizeSquare(rhs));
			}
		});
		// pick the smallest size reaching the default area, otherwise the largest one
		for (Camera.Size size : sizes)
		{
			// Records each size as it goes, so if no size reaches the target area, the last and
			// largest one is returned.
			defaultSize = size;
			if (getSizeSquare(size) >= defaultPictureSize)
			{
				return size;
			}
		}
		return defaultSize;
	}
	
	static long getSizeSquare(Camera.Size size)
	{
		// The cast to long happens before the multiply, so width * height is computed in long and
		// cannot overflow int.
		return (long) size.height * size.width;
	}
	
	GraphicEffects mEffects;
	ImageManager _imageManager;
	ImageView rgbDisplayView;
	Camera _camera;
	Handler _imageHandler;
	Handler _mainActivityHandler;

	ImageSaveExecutor _saveExecutor;

	boolean bIsAutoFocused = false;
	boolean bIsPictureTaking = false;
	boolean bIsAutoFocusStarted = false;
	int[] rgbData = null;
	byte[] testData = null;

	int[] mMatrix = { 1, 2, 1, 2, 4, 2, 1, 2, 1 };

	int[] mSrcPixels = null;
	int[] mDstPixels = null;
	Rect mCameraRect = null;
	Camera.Size mSize = null;
	Mat mYuvMat = null;
	Mat mRgbMat = null;
	Mat mTmpMat = null;
	Mat mYHalfRemapMat = null;
	Mat mXHalfRemapMat = null;

	ToneGenerator _tg;
	int mCool = 0;
	int mEffectType = 0;
	byte[] mPictureData = null;
	Camera.Size mPictureSize = null;
	AtomicBoolean mIsFocusInProgress = new AtomicBoolean(false);
	AtomicBoolean mShotDelayed = new AtomicBoolean(false);
	ReentrantLock mFocusReentrantLock;
	Condition mFocusWaitCondition;
	Handler _handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Message codes: 1 = shot (after focus, if it runs), 2 = set a property, 3 = restart
			// preview, 4 = zoom out, 5 = zoom in, 6 = focus. Every code is checked, so only one
			// branch runs per message.
			if (msg.what == 1)
			{
				takePicture();
			}
			if (msg.what == 2)
			{
				// set camera properties
				setProperty(msg.obj);
			}
			if (msg.what == 4)
			{
				zoom(false);
			}
			if (msg.what == 5)
			{
				zoom(true);
			}
			if (msg.what == 3)
			{
				if (_camera != null)
				{
					try
					{
						// The preview callbacks and buffer are detached before stopPreview so that
						// no frame is delivered while the preview display is being reset.
						_camera.setPreviewCallbackWithBuffer(null);
						_camera.addCallbackBuffer(null);
						_camera.stopPreview();
						_camera.setPreviewDisplay(_holder);
						startPreview();
						// Code 2004 tells the activity the preview is running again. This line
						// throws if no activity handler has been set.
						_mainActivityHandler.sendEmptyMessage(Define.CAMERA_NOTIFICATION_RESET);
					}
					catch (RuntimeException re)
					{
						Log.e(TAG, "Runtime Exception in stopPreview or startPreview");
					}
					catch (IOException ioe)
					{
						Log.e(TAG, "Failed to set preview display");
					}
				}
				Log.d("Pecan.CameraView", "Image Processed");
			}
			// With auto focus on, code 6 starts focusing, and code 1 is expected to follow to take
			// the shot. With it off, only code 1 shoots.
			if (msg.what == 6)
			{
				// auto focus 
				SharedPreferences internalApplicationData = getContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE);
				boolean bIsAutoFocus = internalApplicationData.getBoolean("useAutoFocus", true);
				if (bIsAutoFocus)
				{
					setAutoFocus();
				}
			}
		}
	};

	int nFramesToSkip = 0;

	SurfaceHolder _holder;

	/**
	 * Initializer of the class.
	 * 
	 * @param context - instance of the calling application
	 */
	public CameraView(Context context)
	{
		super(context);
		_imageManager = new ImageManager();
		_imageHandler = null;
		_mainActivityHandler = null;
		_tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME / 2);

		_saveExecutor = new ImageSaveExecutor(this);

		try
		{
			// surface holder is used to communicate with the camera object
			_holder = getHolder();
			// Fixes the surface buffer at 200x200. The preview is displayed through
			// rgbDisplayView, not through this surface.
			_holder.setFixedSize(200, 200);
			_holder.addCallback(this);
			_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			openCamera();
			// resetFlashMode dereferences _camera, so if opening the camera failed, the exception
			// is caught and logged below.
			resetFlashMode();
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage() == null ? "Failed to open camera" : e.getMessage());
		}
	}

	private void initPictureSize(Camera.Parameters parameters)
	{
		SharedPreferences internalApplicationData = Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE);
		long defaultSetWidth = internalApplicationData.getLong("PictureWidth", 0);
		long defaultSetHeigth = internalApplicationData.getLong("PictureHeight", 0);
		// A saved size from preferences wins over the computed one. A zero in either dimension
		// means no size has been saved yet.
		if (defaultSetWidth != 0 && defaultSetHeigth != 0)
		{
			parameters.setPictureSize((int) defaultSetWidth, (int) defaultSetHeigth);
		}
		else
		{
			Camera.Size defaultSize = getOptimalPictureSize(parameters);
			if (defaultSize != null)
			{
				// The computed size is saved, so later calls reuse it instead of computing it
				// again.
				internalApplicationData.edit().putLong("PictureWidth", defaultSize.width).commit();
				internalApplicationData.edit().putLong("PictureHeight", defaultSize.height).commit();
				parameters.setPictureSize(defaultSize.width, defaultSize.height);
			}
		}
	}

	/**
	 * Tries to open camera (obtain access to the camera instance).
	 */
	final void openCamera()
	{
		// delay before camera open
		try
		{
			// Waits one second before Camera.open on whichever thread calls this method, which
			// includes the constructor.
			Thread.sleep(1000);
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		// Camera.open returns null when the device has no back-facing camera. In that case no
		// error callback is set.
		_camera = Camera.open();
		// implementaion of callback notifying the camera error happened (like failed to take a shot)
		if (_camera != null)
		{
			_camera.setErrorCallback(new Camera.ErrorCallback()
			{
				@Override
				public void onError(int what, Camera camera)
				{
					Toast.makeText(Cometo.getGlobalApplicationContext(), "Ooops looks like we did not take a shot...", Toast.LENGTH_LONG).show();
					// After a camera error, the old instance is released and a new one is opened.
					// That open also goes through the one-second sleep.
					camera.release();
					openCamera();
					try
					{
						_camera.setPreviewDisplay(_holder);
						startPreview();
						_mainActivityHandler.sendEmptyMessage(Define.CAMERA_NOTIFICATION_RESET);
					}
					catch (IOException e)
					{
						Log.e(TAG, e.getMessage());
					}
				}
			});
		}
	}

	private void processPictureShot(byte[] pictureData, int type)
	{
		if (pictureData != null)
		{
			Log.d("Thread", "Message Sent");
			try
			{
				// send message restarting the preview
				_handler.sendEmptyMessage(3);
				if (_mainActivityHandler != null)
				{
					// send the message that the picture is taken
					_mainActivityHandler.sendEmptyMessage(Define.FOCUS_STATUS_PHOTO_TAKEN);
				}
				// Saving runs on a new thread so the shot callback returns quickly.
				saveImage(pictureData, type, true);
			}
			catch (Exception e)
			{
				Log.d(TAG, "Failed to safe image due to " + (e.getMessage() != null ? e.getMessage() : "Unknown"));
			}
		}
	}

	private void resetFlashMode()
	{
		Camera.Parameters params = _camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		_camera.setParameters(params);
	}

	/**
	 * Helper method to process picture data and store it to the storage.
	 * If message handler(s) for UI process(es) are set the messages are sent to them.
	 * 
	 * @param data - picture data from camera
	 * @param type - 1 - data is JPEG array, 0 - data is NV21 array
	 * @param nonBlock - true to save on a separate thread
	 */
	private void saveImage(byte[] data, int type, Boolean nonBlock) throws ImageIOException
	{
		Log.i("SaveImage", "Starting Save Image");
		// nonBlock is a Boolean, so it is unboxed here. Passing null would throw a
		// NullPointerException.
		if (nonBlock == false)
		{
			Log.i("SaveImage", "Starting Save Image not asynk");

			_imageManager.saveImage(data, type, _camera.getParameters().getPictureSize(), mEffectType);
		}
		else
		{
			Log.i("SaveImage", "Starting Save Image asynk");
			// Only one executor is shared, so a second shot that arrives before the previous save
			// has read _data replaces that data.
			_saveExecutor.set_data(data);
			_saveExecutor.set_typeOfData(type);
			_saveExecutor.set_size(_camera.getParameters().getPictureSize());
			new Thread(_saveExecutor).start();
		}
	}

	final void setAutoFocus()
	{
		try
		{
			// mIsFocusInProgress allows at most one autoFocus request at a time. Further calls are
			// dropped until the callback clears the flag, or the request fails to start.
			if (mIsFocusInProgress.get())
			{
				Log.d(TAG, "drop set autofocus");
			}
			else
			{
				mIsFocusInProgress.set(true);
				Log.d(TAG, "setting autofocus");
				Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
				{
					@Override
					public void onAutoFocus(boolean success, Camera camera)
					{
						Log.i(TAG, "onAutofocus");
						if (success)
						{

							Log.i(TAG, "onAutofocus - success");
							_mainActivityHandler.sendEmptyMessage(Define.FOCUS_STATUS_OK);
							_tg.startTone(ToneGenerator.TONE_PROP_ACK);
							Log.i(TAG, "onAutofocus - success noticed");
						}
						else
						{
							_mainActivityHandler.sendEmptyMessage(Define.FOCUS_STATUS_FAILED);
							_tg.startTone(ToneGenerator.TONE_PROP_NACK);
							Log.i(TAG, "onAutofocus - success failed");
						}
						// The flag is cleared only after the activity has been notified (2104 on
						// success, 2105 on failure).
						mIsFocusInProgress.set(false);
						bIsAutoFocused = success;
					}
				};
				_mainActivityHandler.sendEmptyMessage(Define.FOCUS_STATUS_STARTED);
				_tg.startTone(ToneGenerator.TONE_PROP_BEEP);
				_camera.autoFocus(autoFocusCallback);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage() != null ? e.getMessage() : "Failed to set Autofocus");
			// no callback will come for a request that did not start, so the next one may
			mIsFocusInProgress.set(false);
		}
	}

	private void setFrameRate(Camera.Parameters parameters)
	{
		int nDesired = 15;
		// getPreviewFrameRate already returns an int, so Integer.valueOf only boxes the value,
		// which is then unboxed again.
		int nCurrent = Integer.valueOf(parameters.getPreviewFrameRate());
		List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();

		// Only lowers the rate. For example, with current 30 and supported {10,15,30}, the loop
		// scans downward from the top and picks 15. If no rate is 15 or below, nothing changes.
		if ((nCurrent > nDesired) && (frameRates != null))
		{
			Collections.sort(frameRates);
			Integer refRate = nDesired;
			for (int i = frameRates.size() - 1; i >= 0; i--)
			{
				Integer tmp = frameRates.get(i);
				if (tmp <= refRate)
				{
					parameters.setPreviewFrameRate(tmp);
					break;
				}
			}
		}
	}

	/**
	 * Helper method to start the preview of the camera.
	 * This method is called after each shot is taken to process it.
	 * Make sure the _camera field is set to camera instance.
	 */
	final void startPreview()
	{
		Camera.Parameters params = _camera.getParameters();

		setFrameRate(params);
		initPictureSize(params);

		_camera.setParameters(params);
		Camera.Parameters cameraParameters = _camera.getParameters();

		mSize = cameraParameters.getPreviewSize();
		mCameraRect = new Rect(0, 0, mSize.width, mSize.height);
		mEffects = new GraphicEffects();

		// Allocate the buffer for preview frames
		byte[] callbackBuffer = new byte[mSize.height * mSize.width * 4];
		_camera.addCallbackBuffer(callbackBuffer);

		_camera.setPreviewCallback(new Camera.PreviewCallback()
		{
			public void onPreviewFrame(byte[] yuvData, Camera camera)
			{
				try
				{
					// nFramesToSkip skips every other frame. The effect is rendered on one frame and the
					// next frame is skipped.
					if (nFramesToSkip > 0)
					{
						nFramesToSkip--;
					}
					else
					{
						Bitmap bitmap = mEffects.makeEffect(yuvData, mSize, mCool, 0);
						// Records the effect that was shown last, so the saved image uses the
						// effect the user actually saw.
						mEffectType = mCool;
						rgbDisplayView.setImageBitmap(bitmap);
						rgbDisplayView.setVisibility(View.VISIBLE);
						nFramesToSkip = 1;
					}
					// Returns the frame buffer to the camera so it can be reused.
					camera.addCallbackBuffer(yuvData);
				}

				catch (CvException e)
				{
					e.getMessage();
				}
				catch (Exception exc)
				{
					exc.getMessage();
				}
			}
		});

		_camera.setParameters(cameraParameters);
		_camera.startPreview();
	}

	/**
	 * Helper method which calls actual taking of the picture.
	 * If an auto focus operation is in progress the shot is marked as delayed,
	 * otherwise the shot is taken right away.
	 */
	final void takePicture()
	{
		try
		{
			// serialize concurrent shot requests
			synchronized (this)
			{
				Log.d("Pecan.CameraView", mIsFocusInProgress.get() ? "AF in Progress" : "AF Not in Progress");
				// A shot that is requested while focus is running is not taken. It is only marked
				// as delayed, and getShotDelayed exposes that mark to callers.
				if (mIsFocusInProgress.get())
				{
					mShotDelayed.set(true);
					return;
				}
				// try to take a picture
				Log.d("Pecan.CameraView", "Goung to take picture");
				bIsPictureTaking = true;
				// Free space is counted in MiB units (null for 1 MiB or less). A shot needs more
				// than 1 unit, and a 2300 message tells the activity when fewer than 50 remain.
				Integer freeUnits = SystemUtils.getRestSpaceUnits(Environment.getExternalStorageDirectory().toString(), 1024L * 1024L);
				int free = (freeUnits != null) ? freeUnits : 0;

				if (free > 1)
				{
					// free all buffers 
					_camera.addCallbackBuffer(null);
					Log.d("Pecan.CameraView", "taking picture");
					System.gc();
					_camera.takePicture(CameraView.this, null, CameraView.this);
				}
				else
				{
					Toast.makeText(
						Cometo.getGlobalApplicationContext(),
						getResources().getString(R.string.PopupMsgMemoryFull),
						Toast.LENGTH_LONG).show();
					// no shot, so the activity releases the shutter as after one
					_mainActivityHandler.sendEmptyMessage(Define.CAMERA_NOTIFICATION_RESET);
				}

				if (free < 50)
				{
					Message msg = Message.obtain();
					msg.arg1 = free;
					msg.what = Define.NOTIFY_X_PICTURES_LEFT;
					_mainActivityHandler.sendMessage(msg);
				}
			}
		}
		catch (Exception e)
		{
			if (e.getMessage() == null)
			{
				// Exceptions with no message are rethrown unchecked. All other exceptions are only
				// logged.
				throw new RuntimeException(e);
			}
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			// The finally block clears these flags on every exit, including the early return when
			// the shot is delayed.
			bIsPictureTaking = false;
			bIsAutoFocused = false;
			bIsAutoFocusStarted = false;
		}
	}

	public String GetCurrentCameraParameters()
	{
		return _camera.getParameters().flatten();
	}

	public List GetExposureOptions()
	{
		List exposuroeList = null;
		if (_camera != null)
		{
			exposuroeList = new ArrayList();
			float min = _camera.getParameters().getMinExposureCompensation();
			float max = _camera.getParameters().getMaxExposureCompensation();
			// The step is rounded up to a whole number. For example, min -2, max 2, step 0.5
			// rounds to 1, which gives [-2,-1,0,1,2].
			float step = (int) Math.ceil(_camera.getParameters().getExposureCompensationStep());
			// Both limits being 0 means exposure compensation is not supported, so null is
			// returned instead of an empty list.
			if (min == 0 && max == 0)
			{
				// exposure compensation is not supported
				return null;
			}
			else
			{
				for (int i = (int) min; i <= (int) max; i += (int) step)
				{
					exposuroeList.add(i);
				}
			}

		}
		return exposuroeList;
	}

	public Camera.Size getCameraSize()
	{
		Camera.Size retVal = null;
		if (_camera != null)
		{
			Camera.Parameters params = _camera.getParameters();
			retVal = params.getPreviewSize();
		}
		return retVal;
	}

	/**
	 * Marks that a focus key has started focusing.
	 */
	public void focusingStarted()
	{
		bIsAutoFocusStarted = true;
	}

	public boolean getShotDelayed()
	{
		return mShotDelayed.get();
	}

	public Handler get_handler()
	{
		return _handler;
	}

	public Handler get_imageHandler()
	{
		return _imageHandler;
	}

	public boolean isFocusInProgress()
	{
		return mIsFocusInProgress.get();
	}

	public boolean isbIsAutoFocused()
	{
		return bIsAutoFocused;
	}

	/**
	 * Helper method to process picture data after success of takePicture.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera)
	{
		Log.d("Thread", "Picture Taken");
		if (null != _camera && null != _camera.getParameters() && null != data)
		{
			// The picture data is copied before it is handed to the save thread, so the camera
			// buffer is not used after this callback returns.
			byte[] pictureData = data.clone();
			Camera.Parameters params = _camera.getParameters();

			int format = params.getPictureFormat();
			// Formats other than JPEG and NV21 are silently ignored.
			if (ImageFormat.JPEG == format)
			{
				processPictureShot(pictureData, 1);
			}
			else if (ImageFormat.NV21 == format)
			{
				processPictureShot(pictureData, 0);
			}
		}
	}

	/**
	 * Called at the moment the picture is captured.
	 */
	@Override
	public void onShutter()
	{
		Log.d("Pecan.CameraView", "Shutt me");
	}

	/**
	 * Modifies the property of the camera.
	 * 
	 * @param propObj - object containing property data (for now the hash map structure is used).
	 */
	protected void setProperty(Object propObj)
	{
		try
		{
			@SuppressWarnings("unchecked")
			HashMap<String, String> prop = ((HashMap<String, String>) propObj);
			// The "key" entry is required. If it is missing, the NullPointerException is caught
			// and logged at the bottom of this method.
			if (prop.get("key").compareToIgnoreCase("timer") != 0)
			{
				Camera.Parameters params = _camera.getParameters();
				Log.d("CameraView.setProperty()", prop.get("key") + "=" + prop.get("value"));
				if (prop.get("key").compareToIgnoreCase("flash-mode") == 0)
				{
					String value = prop.get("value");
					// Accepts "0" and "1" as shortcuts for off and on. Any other value is passed
					// to setFlashMode as it is.
					if ("0".equals(value))
					{
						value = Camera.Parameters.FLASH_MODE_OFF;
					}
					if ("1".equals(value))
					{
						value = Camera.Parameters.FLASH_MODE_ON;
					}
					params.setFlashMode(value);
				}
				else if (prop.get("key").compareToIgnoreCase("exposure") == 0)
				{
					String mValue = prop.get("value");
					if (mValue.compareToIgnoreCase(this.getResources().getString(R.string.PrefsWorldExposureValue)) != 0)
					{
						// The value is truncated toward zero, so "1.7" becomes 1.
						int value = (int) Float.parseFloat(prop.get("value"));
						params.setExposureCompensation(value);
					}
				}
				else if (prop.get("key").compareToIgnoreCase("cool") == 0)
				{
					String mValue = prop.get("value");
					mCool = Integer.parseInt(mValue);
				}
				else if (prop.get("key").compareToIgnoreCase("picture-size") == 0)
				{
					try
					{
						String value = prop.get("value");
						String size[] = value.split("x");
						if (size.length == 2)
						{
							Long width = Long.parseLong(size[0]);
							Long height = Long.parseLong(size[1]);
							if (width != 0 && height != 0)
							{
								SharedPreferences internalApplicationData = Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE);
								// A new picture size is only stored in preferences. It takes
								// effect on the next startPreview, through initPictureSize.
								internalApplicationData.edit().putLong("PictureWidth", width).commit();
								internalApplicationData.edit().putLong("PictureHeight", height).commit();
							}
						}
					}
					catch (Exception e)
					{
						Log.e(TAG, "failed to parse picture size string ");
					}
				}
				else
				{
					// Keys that are not recognized are passed straight to the camera parameters.
					params.set(prop.get("key"), prop.get("value"));
				}
				_camera.setParameters(params);
			}
			else
			{
				Timer t = new Timer();
				String sTimer = prop.get("value");
				Long delay = (long) 30 * 1000;
				try
				{
					// The timer value is given in seconds. Long.decode also accepts hex input, and
					// an unparsable value falls back to 30 seconds.
					delay = Long.decode(sTimer) * 1000;
				}
				catch (NumberFormatException nfe)
				{
					Log.d(TAG, nfe.getMessage());
				}
				t.schedule(new TimerTask() {
					@Override
					public void run()
					{
						_mainActivityHandler.sendEmptyMessage(Define.CAMERA_STATUS_NOTIFICATIONS_STOP_CHRONOMETER);
						// takePicture runs on the Timer thread. A new Timer is created for each
						// request.
						takePicture();
					};
				}, delay);
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, e.getMessage());
		}
	}

	public void setRgbDisplayView(ImageView rgbDisplayView)
	{
		this.rgbDisplayView = rgbDisplayView;
	}

	public void setShotDelayed(boolean flag)
	{
		mShotDelayed.set(flag);
	}

	public void set_imageHandler(Handler _imageHandler)
	{
		this._imageHandler = _imageHandler;
	}

	public void set_mainActivityHandler(Handler _mainActivityHandler)
	{
		this._mainActivityHandler = _mainActivityHandler;
	}

	public void setbIsAutoFocused(boolean bIsAutoFocused)
	{
		this.bIsAutoFocused = bIsAutoFocused;
	}

	/**
	 * Starts the auto focus operation.
	 */
	public void startAutoFocus()
	{
		setAutoFocus();
	}

	/**
	 * Implementation of Surface Holder Callback.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (_camera != null)
		{
			// Now that the size is known, set up the camera parameters and begin
			// the preview.
			startPreview();
			_mainActivityHandler.sendEmptyMessage(Define.CAMERA_STATUS_NOTIFICATIONS_OPEN);
		}
		else
		{
			Log.e("CameraView.surfaceChanged()", "_camera = NULL");
		}
	}

	/**
	 * Implementation of surface holder Callback.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The Surface has been created, now tell the camera where to draw the preview.
		try
		{
			if (_camera == null)
			{
				openCamera();
			}
			_camera.getParameters().getPreviewSize();
			_camera.setPreviewDisplay(holder);
		}
		catch (IOException ioe)
		{
			Log.d(TAG, ioe.getMessage());
		}
		catch (Exception e)
		{
			Log.d(TAG, e.getMessage());
		}
	}

	/**
	 * Implementation of Surface holder Callback.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Surface will be destroyed when we return, so stop the preview.
		if (_camera != null)
		{
			// Call stopPreview() to stop updating the preview surface.
			_camera.setPreviewCallbackWithBuffer(null);
			// Detaches the callbacks before release, so no frame arrives for a camera that has
			// already been released.
			_camera.addCallbackBuffer(null);
			_camera.stopPreview();
			// Important: Call release() to release the _camera for use by other
			// applications.
			_camera.release();
			// Clearing _camera lets surfaceCreated open the camera again on the next surface.
			_camera = null;
		}
	}

	protected void zoom(boolean zoomIn)
	{
		// Tone for zoom feedback
		ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		try
		{
			Camera.Parameters params = _camera.getParameters();
			String zoom = params.get("zoom");
			if (zoom != null)
			{
				// The zoom value is not checked against the supported range. If it goes out of
				// range, setParameters throws and the error tone plays.
				int n = Integer.parseInt(zoom);
				if (zoomIn == true)
				{
					n++;
				}
				else
				{
					n--;
				}
				params.set("zoom", n);
				_camera.setParameters(params);
				// Generate audio "beep"
				tg.startTone(ToneGenerator.TONE_PROP_BEEP);
			}

		}
		catch (Exception exp)
		{
			// Generate audio tone notifying an error of zooming
			tg.startTone(ToneGenerator.TONE_SUP_ERROR);
			Log.e(TAG, exp.getMessage());
		}
		finally
		{
			// Each zoom creates its own ToneGenerator, and it is released here on every path.
			tg.release();
		}
	}
}
