package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravonex.API.Displayable;
import com.dravonex.API.ImageProvider;
import com.dravonex.Define;
import com.dravonex.helpers.ControlProperties;
import com.dravonex.widgets.HorizontalSlider;

import java.util.List;

/**
 * Base of the album screens: loads the images off the UI thread behind a progress dialog, lays
 * them out on the UI thread, and reloads them when a child screen reports a change (1007).
 */
public abstract class ImageLoadingActivity extends Activity implements ImageProvider {

	private ProgressDialog _progress = null;

	/**
	 * Handler given to the child screens (PhotoView, AlbumSetup); 1007 means the album contents
	 * changed, so the images are loaded again and the view rebuilt.
	 */
	public Handler _albumsBaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Define.ACTIVITY_RESULTS_REFRESH_ALBUM) {
				loadImages();
				onRefreshView();
			}
		}
	};

	/**
	 * Shows the progress dialog and starts loading: loadImages runs in the background and
	 * onImagesLoaded on the UI thread. An empty result hides the progress at once, since no
	 * layout task will run to hide it.
	 */
	void initProgress(String title, String msg) {
		_progress = ProgressDialog.show(this, title, msg, true);
		new AsyncTask<Void, Void, List>() {
			@Override
			protected List doInBackground(Void... params) {
				return loadImages();
			}

			@Override
			protected void onPostExecute(List result) {
				if (result == null || result.size() == 0)
					hideProgress();
				onImagesLoaded();
			}
		}.execute();
	}

	void hideProgress() {
		if (_progress != null && _progress.isShowing())
			_progress.dismiss();
		_progress = null;
	}

	/**
	 * Sets the selection state of every tile in the columns of l, from column startFrom on.
	 */
	void clearSelectionMarks(LinearLayout l, boolean keepNew, int startFrom) {
		for (int i = startFrom; i < l.getChildCount(); i++) {
			View column = l.getChildAt(i);
			if (column instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup)column).getChildCount(); j++)
					doSetSelected(((ViewGroup)column).getChildAt(j), keepNew);
			}
		}
	}

	void initControlButtons(List props, HorizontalSlider slider, View.OnClickListener listener, int resId) {
		if (props == null)
			return;
		for (int i = 0; i < props.size(); i++) {
			try {
				slider.addControl((ControlProperties)props.get(i), listener, resId);
			} catch (Exception e) {
				Log.e(getClass().getName(), "initControlButtons(): " + e.getMessage());
			}
		}
	}

	protected abstract void doSetSelected(View v, boolean selected);

	public abstract List loadImages();

	public abstract void onImagesLoaded();

	public abstract Long getImagesCount();

	public List getDisplayableList() {
		return null;
	}

	protected void onRefreshView() {
	}

	public void showTags(View v) {
	}

	public Displayable getNextImage() {
		return null;
	}

	public Displayable getPrevImage() {
		return null;
	}

	public void currentImageDeleted(int delta) {
	}

	public void currentImageUpdated(String json) {
	}
}
