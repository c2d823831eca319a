package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravonex.Define;
import com.dravonex.R;
import com.dravonex.facebook.FacebookAlbumsAdapter;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.facebook.data.FacebookAlbum;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Facebook albums activity - allows to browse existing albums and pick one up
 *
 */
public class FacebookAlbums extends Activity {
	
	/**
	 * Lists the user's Facebook albums. A tap returns the chosen album to the parent with message
	 * code 1004.
	 */
	ListView _list = null;
	FacebookProcessor _facebook = new FacebookProcessor();
	static Handler _parentHandler = null;
	FacebookAlbumsAdapter _adapter= null;
	
	ProgressDialog _progress = null;
	Timer timer = null;
	

	/**
	 * Load the list of facebook albums
	 * @return true if the albums were loaded successfully, false otherwise
	 */
	final boolean loadAlbumList(){
		
		List<FacebookAlbum> albums = _facebook.listAlbums(this.getApplicationContext());
		boolean bOK = false;
		if(albums != null) {
			// A null list means loading failed. An empty list still counts as success and shows an
			// empty view.
			_adapter = new FacebookAlbumsAdapter(this.getApplicationContext());
			_adapter.init(albums);
			bOK = true;
		}

		return bOK;			
	}
	
	/**
	 * Notifies the parent activity of the selection
	 * @param position - position of the selected album
	 */
	final void notifyAlbumSelected(int position){
		FacebookAlbum album = (FacebookAlbum)_adapter.getItem(position);
        Message msg = new Message();
        msg.what = Define.ACTIVITY_RESULTS_LINK_FACEBOOK;
        msg.obj = album;
        // _parentHandler is set through set_parentHandler; a screen started without it (e.g.
        // recreated after a process restart) has no parent to tell and only closes.
        if (_parentHandler != null)
            _parentHandler.sendMessage(msg);
        finish();
	}
	
	public static void set_parentHandler(Handler parentMsgHandler) {
		FacebookAlbums._parentHandler = parentMsgHandler;
	}

	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before setContentView, or the window throws an exception.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);  
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_INDETERMINATE_ON);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS,  Window.PROGRESS_VISIBILITY_ON);
        setContentView(2130903054);
        _list = (ListView)findViewById(R.id.facebookAlbumsList);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				notifyAlbumSelected(arg2);	
				
			}        
        });
        
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // Loading starts after a one-second delay, so the progress dialog created below exists by
        // the time the task runs.
        scheduler.schedule(new Runnable() {
          @Override
          public void run() {
        	// The album list is loaded here, off the UI thread, so the network call does not
        	// block the UI; the result is shown on the UI thread.
        	final boolean bLoaded = loadAlbumList();
        	//I need to run this in UI thread since this is the UI thread which called this
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	if(bLoaded){ 
						_list.setAdapter(_adapter);
						//get rid of the progress windows
						getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_INDETERMINATE_OFF);
						getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
						_progress.hide();
					    timer.cancel();
						_list.setFocusable(true);						
					}
					else{
						//get rid of the progress windows and exit
						_progress.hide();
						timer.cancel();
						// On failure the user sees a message and the screen closes without
						// notifying the parent.
						Toast.makeText(getApplicationContext(), getResources().getString(2131296335), Toast.LENGTH_LONG).show();
						finish();
					}
                }
            }); 
          }
        }, 1, TimeUnit.SECONDS);
        
        //progress bar is activated
    	_progress = new ProgressDialog(this);
		_progress.setTitle(getString(2131296283));
	    _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progress.setProgress(0);
		_progress.setIndeterminate(true);
		try{
	    	_progress.show();
	    	 timer = new Timer();
	    	// Every 100 ms the progress value goes up by one. The dialog is indeterminate, so this
	    	// has no visible effect.
	    	timer.schedule(new TimerTask() {
	    		  @Override
	    		  public void run() {
    		    	_progress.setProgress(_progress.getProgress() + 1) ;
	    		  }
	    		}, 0, 100);
		}
		catch(Exception e){
			System.out.println(e.getMessage());
		}
    }
}
