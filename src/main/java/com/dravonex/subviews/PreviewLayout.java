/*
 * Shows saved pictures inside the screen. doOpen makes the layout visible and loads the last saved
 * picture. The borders step through the context's ImageProvider, and _handler reloads the last
 * picture while the layout is visible. doClose clears the image and notifies the main handler.
 * PecanSend is a static helper that shares no state with the view.
 */
package com.dravonex.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravonex.Cometo;
import com.dravonex.Define;
import com.dravonex.R;
import com.dravonex.API.Displayable;
import com.dravonex.API.ImageProvider;
import com.dravonex.dataEntities.DurableTimerInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.helpers.ImageManager;
import com.dravonex.persist.PersistManager;
import com.dravonex.services.DurableTimerService;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

/**
 * In-screen viewer of the last picture; the borders page through the context's ImageProvider.
 * Message 2221 goes to the main activity when it closes.
 */
public class PreviewLayout extends RelativeLayout
{
	private static final String TAG = "Pecan.PreviewLayout";

	PreviewView _previewView = null;

	// any message shows the last picture again while the viewer is open
	Handler _handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (getVisibility() == View.VISIBLE)
			{
				showImage(ImageManager.getLastImagePath());
			}
		}
	};

	View.OnClickListener _borderListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The hosting activity has to implement ImageProvider, or this cast throws. The
			// ImageLoadingActivity defaults return null, so a tap then does nothing.
			ImageProvider provider = (ImageProvider) getContext();
			// The left border steps back, and any other view with this listener steps forward.
			Displayable disp = (v.getId() == R.id.PreviewView_LeftBorder) ? provider.getPrevImage() : provider.getNextImage();
			if (disp != null)
			{
				showImage(disp.getImageLocation());
				provider.currentImageUpdated(disp.getImageLocation());
			}
		}
	};

	public PreviewLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The children exist only after inflation, so the lookups are done here and not in the
		// constructor.
		_previewView = (PreviewView) findViewById(R.id.PreviewView);
		findViewById(R.id.PreviewView_LeftBorder).setOnClickListener(_borderListener);
		findViewById(R.id.PreviewView_RightBorder).setOnClickListener(_borderListener);
	}

	public Handler get_handler()
	{
		return _handler;
	}

	public void doOpen()
	{
		setVisibility(View.VISIBLE);
		showImage(ImageManager.getLastImagePath());
	}

	public void doClose()
	{
		_previewView.removeImage();
		setVisibility(View.GONE);
		Handler main = Cometo.get_exposedHandler();
		if (main != null)
			main.sendEmptyMessage(Define.MSG_PREVIEW_CLOSED);
	}

	void showImage(String path)
	{
		// The path is null when no picture has been saved yet, and nothing changes then.
		if (path == null) return;
		try
		{
			File f = new File(path);
			// For a missing file the length is 0, and the FileInputStream then throws; the catch
			// below logs that.
			byte[] data = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			try
			{
				int off = 0;
				// read may return fewer bytes than asked for, so the loop repeats until the buffer
				// is full or the stream ends. If the file shrank, the tail stays zero.
				while (off < data.length)
				{
					int n = in.read(data, off, data.length - off);
					if (n < 0) break;
					off += n;
				}
			}
			finally
			{
				in.close();
			}
			_previewView.set_image(data);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to show " + path);
		}
	}

	/**
	 * Stages the photo for sending: marks it staged and sets the processPhoto timer that queues
	 * it after the upload delay. Returns false when the photo is unknown or already on its way.
	 */
	public static boolean PecanSend(String path)
	{
		PersistManager pm = PersistManager.getInstance();
		PictureInfo pi = (PictureInfo) pm.findPersistable(PictureInfo.class, "PICT_PATH = ?", new String[] { path }, null, null, null, null);
		// A picture that is staged, queued or sent is refused, so sending twice does nothing. Any
		// other status, such as not requested, goes ahead.
		if (pi == null || Define.SEND_STATUS_STAGED.equals(pi.get_sendStatus()) || Define.SEND_STATUS_QUEUED.equals(pi.get_sendStatus())
				|| Define.SEND_STATUS_SENT.equals(pi.get_sendStatus()))
		{
			return false;
		}
		// The status is stored before the timer is set, so a second call made meanwhile returns
		// false.
		pi.set_sendStatus(Define.SEND_STATUS_STAGED);
		pm.updatePersistable(pi);
		// The delay is in minutes, 1 by default. A value of 5 sets the timer 5 × 60 × 1000 =
		// 300000 ms from now.
		int timeout = Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", Context.MODE_PRIVATE).getInt("pictureUploadTimeout", 1);
		DurableTimerService.setTimer(new DurableTimerInfo((byte[]) null, Long.valueOf(pi.get_id()), DurableTimerService.PROCESS_PHOTO_METHOD,
				new Date(System.currentTimeMillis() + (timeout * 60 * 1000))));
		return true;
	}
}
