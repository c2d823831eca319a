/*
 * Shows the user's albums as a horizontal strip of two-tile columns: a fixed first column with an
 * add-album tile and a camera-roll tile, then one column per pair of albums, built by a chain of
 * AsyncTasks that walk the album list from its last index down. A long click turns on edit mode,
 * where taps toggle selection and a control slider offers edit, delete, share and hide; in normal
 * mode a tap opens the album in AlbumPhotos, whose static fields are set before it starts. Child
 * activities report back through _albumsHandler, which either changes state at once or records
 * album indexes in _refreshList and sets dirtyFlag for onResume to use.
 */
package com.dravonex.AdditionalActivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravonex.R;
import com.dravonex.API.Displayable;
import com.dravonex.Define;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.facebook.data.FacebookAlbum;
import com.dravonex.helpers.AlbumAction;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.ControlProperties;
import com.dravonex.helpers.ImageManager;
import com.dravonex.management.UIParams;
import com.dravonex.persist.PersistManager;
import com.dravonex.utils.GenUtils;
import com.dravonex.widgets.AlbumView;
import com.dravonex.widgets.ButtonEx;
import com.dravonex.widgets.HorizontalSlider;
import com.dravonex.widgets.VerticalPairView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Provides loadImages, getDisplayableList, getImagesCount and onImagesLoaded to
 * ImageLoadingActivity, whose own code decides when they run; the progress dialog opened in
 * onCreate is closed by the last column-loading task.
 */
public class AlbumsReview extends ImageLoadingActivity implements OnClickListener, OnKeyListener, OnLongClickListener{

	/**
	 * Tile size in density-independent units; getTileWidth and getTileHeight scale it, so on a
	 * display with density 2.0 a tile is 280 by 280 pixels.
	 */
	private final int IMG_WIDTH = 140;
 	private final int IMG_HEIGHT = 140;
	/**
	 * Holds AlbumAction objects; columns are built from the end of this list, so the last album is
	 * shown first after the fixed column and index math elsewhere counts from the end.
	 */
	List        		 _disps = null;
	LayoutInflater		_li = null;
	LinearLayout        _mainLayout = null;
	HorizontalSlider     _controlsScrollView = null;
	/**
	 * Number of tiles marked as selected; deselecting clamps it at zero.
	 */
	int 			 _selectedCnt = 0;
	boolean              _editMode = false;
	/**
	 * Static so the handler can mark changes while a child activity is in front; onResume reads it
	 * and always resets it to false.
	 */
	public static boolean dirtyFlag = false;
	/**
	 * Maps an album's main picture path to its AlbumInfo; addSingleView uses it to find albums
	 * whose refType is 1.
	 */
	HashMap _albumInfoMap = new HashMap();
	ImageView _newAlbum = null;
	
	/**
	 * creates the view of a single album and adds it to the pair view
	 * @param inflater
	 * @param llLevel
	 * @param le
	 * @param extraWidth
	 */
	final void addSingleView(LayoutInflater inflater, VerticalPairView llLevel, Displayable le, int extraWidth)
	{
		// The cover slot always uses the empty-cover drawable; the second image is the launcher
		// icon only for albums found in _albumInfoMap with refType 1, and 0 otherwise.
		AlbumView sv = (AlbumView)inflater.inflate(R.layout.image_cell, null);
		Integer leftRes = R.drawable.empty_album_cover;
		Integer rightRes = 0;
        String imageLoc = ((AlbumAction)le).getImageLocation();
        if(imageLoc != null) {
        	if(_albumInfoMap.containsKey(imageLoc)) {
        		AlbumInfo album = (AlbumInfo)_albumInfoMap.get(imageLoc);
        		if(album.get_refType() == 1)
        			rightRes = R.drawable.ic_launcher;
        	}
        }
        else
        	updatePath(((AlbumAction)le).get_info());
        
		// Long clicks enter edit mode and plain clicks open or toggle the album, both handled by
		// this activity.
		sv.setLongClickable(true);
		sv.initAll(le, leftRes, rightRes, 0, getTileWidth(), getTileHeight(), 0);
		sv.setOnLongClickListener(this);
		sv.setOnClickListener(this);
		llLevel.addView(sv, getTileWidth(), getTileHeight());
	}
	
    /**
     * creates the fixed first column with the two auxiliary tiles
     */
	private void createFixedColumn()
	{
    	// The wider right padding of 20 sets the fixed column apart from the album columns that
    	// follow.
    	VerticalPairView llLevel = VerticalPairView.getVerticalPairView(_li, R.layout.image_first_cell, null);
		llLevel.setPadding(5, 5, 20, 5);
		AlbumView sv = (AlbumView)_li.inflate(R.layout.image_cell, null);
		// A placeholder AlbumInfo gives the tile its title; the plus image is shown as the centre
		// image and the background image is reset.
		sv.initAll(new AlbumAction(new AlbumInfo(getString(R.string.add_new_album))), 0, 0,
				R.drawable.plus_album, getTileWidth(), getTileHeight(), 0);
		sv.setVisibilityCenterImage(View.VISIBLE);
		sv.resetBackgroundImage();
	  	llLevel.addView(sv, getTileWidth(), getTileHeight());
	  	sv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("AlbumsReview...onClick()", "Attempting to show Camera Roll");
				// AlbumPhotos reads these static fields after it starts, so they must be set
				// before showAlbum runs at the end of the fade.
				AlbumInfo ai = ((AlbumAction)((AlbumView)v).getDisplayable()).get_info();
				AlbumPhotos.albumInfo = ai;
				AlbumPhotos.ParentActivity = AlbumsReview.this;
				if(!AlbumManager.isEmpty(AlbumPhotos.albumInfo, true, AlbumsReview.this))
					setFadeoutAnimation(v);
			}
		});
	  	
	  	sv = (AlbumView)_li.inflate(R.layout.image_cell, null);
	  	// The camera-roll tile also gets a placeholder AlbumInfo, with no side or centre images.
	  	sv.initAll(new AlbumAction(new AlbumInfo(getString(R.string.camera_roll))), 0, 0, 0, getTileWidth(), getTileHeight(), 0);
	  	sv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("AlbumsReview...onClick()", getString(2131296284));
				if (!AlbumManager.isEmpty("", true, AlbumsReview.this)) {
					// No duration is set on this fade, and showAllPictures runs only when it ends.
					Animation a = new AlphaAnimation(0.1f, 1);
					a.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							showAllPictures();
							
						}
					});
					v.startAnimation(a);
				}
				
			}
		});
	  	llLevel.addView(sv, getTileWidth(), getTileHeight());
	  	
	  	_mainLayout.addView(llLevel);
	}
	
	/**
	 * Starts the column chain at the last index. Example with five albums: tasks run for 4 (albums
	 * 4 and 3), 2 (2 and 1), 0 (album 0 alone), then -2, which builds nothing and hides the
	 * progress dialog.
	 */
	private void createViews()
	{
		if(_disps != null && _disps.size() > 0)
	    {
			ImagePairLoadingTask task = new ImagePairLoadingTask(AlbumsReview.this);
			task.execute(_disps.size()-1);
	    }
	}

	/**
	 * toggles the selection of a single album
	 * @param v
	 */
	private void doSelect(View v)
	{
		// The visibility of the left image marks selection; a null value means the view is not an
		// album tile and the click is ignored.
		Integer visibility = ((AlbumView)v).getVisibilityLeftImage();
		if(visibility != null) {
			if(visibility != View.VISIBLE) {
				((AlbumView)v).setVisibilityLeftImage(View.VISIBLE);
				((AlbumAction)((AlbumView)v).getDisplayable()).select(true);
				_selectedCnt++;
			}
			else {
				((AlbumView)v).setVisibilityLeftImage(View.INVISIBLE);
				((AlbumAction)((AlbumView)v).getDisplayable()).select(false);
				_selectedCnt--;
				if(_selectedCnt < 0)
					_selectedCnt = 0;
			}
			// The edit button stays enabled only while at most one album is selected, since the
			// AlbumSetup fields in doEdit describe a single album.
			if(_selectedCnt > 1)
				enableButtonsForSingleItem(false);
			else
				enableButtonsForSingleItem(true);
		}
	}


	/**
	 * Leaves edit mode, hides the control slider and clears the selection marks through the
	 * inherited clearSelectionMarks.
	 */
	final void hideEditMode()
	{
		_editMode = false;
		_controlsScrollView.setVisibility(View.INVISIBLE);
		clearSelectionMarks(_mainLayout, false, 1);
	}
	
    /**
     * A full rebuild: every column is removed, the fixed column is rebuilt at once, and album
     * columns arrive later from the async chain.
     */
    final void loadMainView()
    {
    	_mainLayout.removeAllViews();    	
    	createFixedColumn();
    	createViews();
    }

    /**
     * The alpha goes from 0.1 to 1 over Define.FADE_OUT_DURATION_MS, then showAlbum opens the
     * album stored in AlbumPhotos.albumInfo.
     */
    final void setFadeoutAnimation(View v) {
    	Animation a = new AlphaAnimation(0.1f, 1);
		a.setDuration(Define.FADE_OUT_DURATION_MS);
		a.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		@Override
		public void onAnimationEnd(Animation animation) {
			showAlbum();
		}
		});
		v.startAnimation(a);
    }
	
	/**
	 * share all chosen albums to Facebook
	 */
    final void shareAlbums(FacebookAlbum fbAlbum)
	{
		// First pass links each selected album to the Facebook album (refType 1 and its id) and
		// stores it; second pass queues every picture of those albums for sending.
		PersistManager pm = PersistManager.getInstance();
		ArrayList selAlbums = new ArrayList();
		for(Displayable d : (List<Displayable>)_disps) {
			if(((AlbumAction)d).isSelected()) {
				AlbumInfo ai = ((AlbumAction)d).get_info();
				ai.set_refType(1);
				ai.set_refId(fbAlbum.getId());
				pm.updatePersistable(ai);
				selAlbums.add(ai);
			}
		}
		Iterator it = selAlbums.iterator();
		while(it.hasNext()) {
			AlbumInfo ai = (AlbumInfo)it.next();
			List pictInfoList = pm.retrieveAllWithQuery(PictureInfo.class, "ALBUM_ID =?", new String[] {String.valueOf(ai.get_id())}, null, null, null, null);
			// A null query result means the album has no pictures, so nothing is queued for it.
			if(pictInfoList == null) // an album without pictures
				continue;
			 Iterator pit = pictInfoList.iterator();
			  while(pit.hasNext()) {
				  PictureInfo pi = (PictureInfo)pit.next();
				  pi.set_sendStatus(Define.SEND_STATUS_QUEUED);
				  ImageManager.queuePicture(new File(pi.get_pictPath()), ai);
				  pm.updatePersistable(pi);
			  }
		  }
		// loadImages must run before loadMainView because the columns are built from the new
		// _disps; loadPicturesInfo then replaces the map loadImages built with one covering all
		// stored albums.
		loadImages();
	    loadPicturesInfo();
		loadMainView();
		hideEditMode();
	}

	public void deleteAlbums() {
		//drop all chosen albums from database
		if(_disps != null) {
			// Walks backward so removing an item does not shift the indexes still to be visited;
			// with selections at 1 and 3 of five, index 3 is removed first and index 1 is still
			// correct.
			for(int i = _disps.size() - 1;i >= 0;i--) {
				AlbumAction la = (AlbumAction)_disps.get(i);
				if(la.isSelected())	{ 
					AlbumManager.getInstance().deleteAlbum(la.get_info());
					_disps.remove(i);
					_selectedCnt--;					  
				}
			}
			if(_selectedCnt > 1)
				enableButtonsForSingleItem(false);
			else
				enableButtonsForSingleItem(true);
		    //refresh current view
			loadMainView();
		}
	}
	
	public void doDelete() {
		// With nothing selected no dialog is shown; the message changes with the selection count,
		// and only OK deletes.
		if(_selectedCnt != 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.deleting);
			if(_selectedCnt > 1)
				alertDialog.setMessage("The albums and their photos will be permanently deleted.\nAre you sure?");
			else
				alertDialog.setMessage("This album and its photos will be permanently deleted.\nAre you sure?");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
	                   deleteAlbums();
			      } });

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			      } });

			alertDialog.show();
		}
	}	

	/**
	 * Opens AlbumSetup in rename mode for each selected album; the static AlbumSetup fields hold
	 * one album at a time.
	 */
	public void doEdit() {
		if(_disps != null) {
			for(int i = 0;i < _disps.size();i++) {
				AlbumAction la = (AlbumAction)_disps.get(i);
				if(la.isSelected())	{ 
					AlbumInfo ai = la.get_info();
					AlbumSetup.setParentHandler(_albumsHandler);
					AlbumSetup.albumId = ai.get_id();
					// The position in _disps that editAlbum later reads back through
					// AlbumSetup.albumIdx to find the tile to redraw.
					AlbumSetup.albumIdx = i;
					Intent intent = new Intent(this, AlbumSetup.class);
					intent.putExtra("rename", true);
					startActivity(intent);
				}
			}
		}		
	}

    @Override
	protected void doSetSelected(View v, boolean sel)
	{
    	// Sets a given selection state instead of toggling it, and does not change the edit
    	// button.
    	if(((AlbumView)v).getVisibilityLeftImage() != null) {//check tag to filter out buttons
			if(sel) {
				((AlbumView)v).setVisibilityLeftImage(View.VISIBLE);
				((AlbumAction)((AlbumView)v).getDisplayable()).select(true);
				_selectedCnt++;
			}
			else {
				((AlbumView)v).setVisibilityLeftImage(View.INVISIBLE);
				((AlbumAction)((AlbumView)v).getDisplayable()).select(false);
				_selectedCnt--;
				if(_selectedCnt < 0)
					_selectedCnt = 0;
			}
    	}
	}

    /**
     * controls buttons according to number of selected items
     * @param enable
     */
    void enableButtonsForSingleItem(boolean enable)
    {
    	Log.d("enableButtonsForSingleItem()", "Called with " + Boolean.toString(enable));
		// Only the control tagged "edit" is affected; if the buttons have not been created yet,
		// nothing happens.
		ButtonEx b = _controlsScrollView.findButtonByTag("edit");
		if(b != null) {
			b.setEnabled(enable);
		}
    }
    
	@Override
	public List getDisplayableList() {
		return _disps;
	}

	@Override
	public Long getImagesCount() {
		// Counts stored AlbumInfo rows, not the entries in _disps.
		return PersistManager.getInstance().getSize(AlbumInfo.class);
	}

    // returns selected albums that are not linked to Facebook
    public List getSelectedAlbums()
    {
    	ArrayList result = new ArrayList();
		for(Displayable d : (List<Displayable>)_disps) {
			if(((AlbumAction)d).isSelected()) {
				AlbumInfo ai = ((AlbumAction)d).get_info();
				if(ai.get_refId() == null || ai.get_refId().equals("")) // not linked to facebook
				   result.add(ai);
			}
		}
		return result;
    }
    
	public int getTileHeight() {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (IMG_HEIGHT * scale);
	}

	public int getTileWidth() {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (IMG_WIDTH * scale);
	}

	@Override
	public List loadImages() {
		// clear _disps if not null
		if(_disps != null)
			_disps.clear();
		_albumInfoMap.clear();

		// The old list is cleared before being replaced; the map is keyed by the path updatePath
		// returns, and updatePath may store a new main picture while doing so.
		_disps = AlbumManager.getInstance().getAlbumsToShow();
		
		if (_disps != null) {
			Iterator it = _disps.iterator();
			while (it.hasNext()) {
				Displayable d = (Displayable)it.next();
				if(d != null) {
					AlbumInfo ai = ((AlbumAction)d).get_info();
					String picPath = updatePath(ai);
					if(picPath != null)
						_albumInfoMap.put(picPath, ai);
				}
			}
		}
		
		return _disps;
	}
	
	public void loadPicturesInfo() {
		// Keys every stored album by its stored main picture path without checking that the file
		// exists.
		_albumInfoMap.clear();
        List albumInfoList = PersistManager.getInstance().retrieveAll(AlbumInfo.class);
		  if(albumInfoList != null) {
			  Iterator alit = albumInfoList.iterator();
			  while(alit.hasNext()) {
				  AlbumInfo ai = (AlbumInfo)alit.next();
				  if(ai != null) {
					  String picPath = ai.get_mainPicture();
					  if(picPath != null)
						  _albumInfoMap.put(picPath, ai);
				  }
			  }

		  }
			
	}

	@Override
	public void onClick(View v) {
		// In edit mode a tap only toggles selection; otherwise the album is opened after a fade.
		if(_editMode) {
			doSelect(v);
		}
		else {
			AlbumInfo ai = ((AlbumAction)((AlbumView)v).getDisplayable()).get_info();
			AlbumPhotos.albumInfo = ai;
			AlbumPhotos.ParentActivity = this;
			if(!AlbumManager.isEmpty(AlbumPhotos.albumInfo, true, this))
				try {
					// getMethod finds only public methods, so it matches the public no-argument
					// showAlbum; the package-private showAlbum(View) is never found this way.
					GenUtils.setFadeoutAnimation(this, v, this, this.getClass().getMethod("showAlbum", (Class<?>[])null), null);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("AR","+onCreate()");
		super.onCreate(savedInstanceState);
		Log.d("AR",">> onCreate() - p1");
        // The album columns live in the first child of the main slider; the second slider holds
        // the edit-mode controls.
        setContentView(R.layout.albums_main);
        Log.d("AR",">> onCreate() - p2");
        _li = getLayoutInflater();
        Log.d("AR",">> onCreate() - p3");
        HorizontalSlider hScroll = (HorizontalSlider)findViewById(R.id.mainAlbumControlScollerView);
        Log.d("AR",">> onCreate() - p4");
        _mainLayout = (LinearLayout)hScroll.getChildAt(0);
        Log.d("AR",">> onCreate() - p5");
        _controlsScrollView = (HorizontalSlider)findViewById(R.id.albumsControlScollerView);
        Log.d("AR",">> onCreate() - p6");
        _newAlbum = (ImageView)findViewById(R.id.addNewAlbum);
        Log.d("AR",">> onCreate() - p7");
        
        // An albumId of 0 and an albumIdx of -1 tell AlbumSetup to create a new album, which the
        // handler then appends through createAlbum.
        _newAlbum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AlbumSetup.class);
				AlbumSetup.setParentHandler(_albumsHandler);
				AlbumSetup.albumId = 0;
				AlbumSetup.albumIdx = -1;						
				startActivity(intent);

			}
		});
        Log.d("AR",">> onCreate() - p8");
    	// Only the fixed column is built here; album columns are added once onImagesLoaded calls
    	// createViews.
    	createFixedColumn();
        Log.d("AR",">> onCreate() - p9");
        initProgress("Loading Albums", "Please Wait...");
    	Log.d("AR","-onCreate()");
    }
	/**
	 * asynchronous task for getting images with pair
	 */
    class ImagePairLoadingTask extends AsyncTask<Integer, Void, VerticalPairView>
	{
    	Integer _idx = 0;
    	final AlbumsReview review;
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected VerticalPairView doInBackground(Integer... params)
		{
			// params[0] is the higher of the two album indexes for this column; below zero there
			// is no column.
			_idx = params[0];
			VerticalPairView llLevel = null;
			if(_idx >= 0) { 
				llLevel = VerticalPairView.getVerticalPairView(review._li, R.layout.image_first_cell, null);
				llLevel.setPadding(1, 5, 1, 5);
	 			// The album at idx goes on top and idx-1, if there is one, goes below it.
	 			addSingleView(review._li, llLevel, (Displayable) review._disps.get(_idx), 0);
				if(_idx-1 >= 0)
				   addSingleView(review._li, llLevel, (Displayable) review._disps.get(_idx-1), 0);
			}
			return llLevel;
		}

		ImagePairLoadingTask(AlbumsReview aReview) { 
			super();
			review = aReview;
		}
	
		/**
		 * Runs on the UI thread; adds the column, then either hides the progress dialog when the
		 * index has gone below zero or starts the task two indexes lower. Example with four
		 * albums: 3 builds (3, 2), 1 builds (1, 0), -1 builds nothing and ends the chain.
		 */
		protected void onPostExecute(VerticalPairView levelView)
		{
			if(levelView != null)
				review._mainLayout.addView(levelView);
			if(_idx < 0)
				review.hideProgress();
			else
			   new ImagePairLoadingTask(review).execute(_idx-2);

		}
	
	}
    @Override
	public void onImagesLoaded() {
		createViews();
	}
    
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Repeated Menu key events are consumed; the first press goes to the default handling.
    	if(keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() > 0)
    	{
    	    return true;
    	}
    	else {
    		return super.onKeyDown(keyCode, event);    	
    	}
    }

	@Override
	public boolean onLongClick(View v) {
		// The first long click enters edit mode and selects the tile; the control buttons are
		// created only once, when the slider has none.
		if(!_editMode) {
			_editMode = true;
		}
		doSelect(v);
		//create the control buttons on first use
		if(_controlsScrollView.getButtonsCount() == 0) {
			initControlButtons(UIParams.getInstance().get_controlAlbumsReviewProperties(), 
							    _controlsScrollView, _albumsReviewButtonListener, R.layout.control_button_albums_review);
		}
		_controlsScrollView.setVisibility(View.VISIBLE);
		return true;
	}
	
    @Override protected void onDestroy() { 
      // Removes all tiles from the layout before the activity is torn down.
      _mainLayout.removeAllViews();
	   super.onDestroy(); 
    }
    
    @Override  
    protected void onResume() {
       Log.d("AR", "onResume()");
 	   // With specific indexes queued, only those tiles are redrawn; with dirtyFlag set but no
 	   // indexes, the whole view is rebuilt.
 	   if(dirtyFlag) {
 		  if(_refreshList.size() > 0) {
 			  int offset = _disps != null ? _disps.size() : 0;
		      Iterator it = _refreshList.iterator();
		      while(it.hasNext()) {
		    	  // Turns a list index into a display position counted from the end. Example with
		    	  // five albums and index 1: 5 - 1 - 1 = 3, column 3 / 2 + 1 = 2 (the +1 skips the
		    	  // fixed column), row 3 % 2 = 1.
		    	  int refreshIdx = offset - (Integer)it.next() - 1; //use reverse index
		    	  int refreshColumnIdx = refreshIdx / 2 + 1;
		    	  VerticalPairView pairView = (VerticalPairView)_mainLayout.getChildAt(refreshColumnIdx);
		    	  if(pairView != null) {
		    		  int refreshRowIdx = refreshIdx % 2;
		        	  AlbumView sv = (AlbumView)pairView.getChildAt(refreshRowIdx);
		    		  if(sv != null) {
		    			  AlbumAction aa = (AlbumAction)sv.getDisplayable();
		    			  String oldPic = aa.get_info().get_mainPicture();
		    			  // If the album no longer has a valid picture, its stored main picture is
		    			  // cleared and its old map key removed.
		    			  String picPath = updatePath(aa.get_info()); //make sure that the photo exists
		    			  if(picPath == null) {
		    				  aa.get_info().set_mainPicture(picPath);
		    				  PersistManager.getInstance().updatePersistable(aa.get_info());
		    			      if(oldPic != null)
		    					  _albumInfoMap.remove(oldPic);
		    			  }
		    			  sv.drawImage();
		    		  }
		    	  }
		      }
 		  }
 		  else {
 		      loadMainView();
 		  }
 	   }
 	   // Reset whether or not anything was dirty, so each change is applied once.
 	   _refreshList.clear();
 	   dirtyFlag = false;
 	   super.onResume();
 	   Log.d("AR", "-onResume()");
    }
	
    /**
     * Must stay public and take no arguments, because onClick finds it by reflection; albumIdx
     * stays -1 when the album's id is not in _disps.
     */
    public void showAlbum()
	{
		AlbumPhotos.setParentHandler(_albumsHandler);
		AlbumPhotos.albumIdx = -1;
		if(_disps != null) {
			for(int i = 0;i < _disps.size();i++) { //find index of album in the list
				if(((AlbumAction)_disps.get(i)).get_info().get_id() == AlbumPhotos.albumInfo.get_id()) {
					AlbumPhotos.albumIdx = i;
					break;
				}
			}
		}
		Intent intent = new Intent(this, AlbumPhotos.class);
		startActivity(intent);
	}
    
    /**
     * Same steps as showAlbum(); the View argument is not read.
     */
    void showAlbum(View v)
	{
		AlbumPhotos.setParentHandler(_albumsHandler);
		AlbumPhotos.albumIdx = -1;
		if(_disps != null) {
			for(int i = 0;i < _disps.size();i++) { //find index of album in the list
				if(((AlbumAction)_disps.get(i)).get_info().get_id() == AlbumPhotos.albumInfo.get_id()) {
					AlbumPhotos.albumIdx = i;
					break;
				}
			}
		}
		Intent intent = new Intent(this, AlbumPhotos.class);
		startActivity(intent);
	}
  
    void showAllPictures() {
    	// AllPhotos also reads its static fields after it starts, so they are set first.
    	AllPhotos.setParentHandler(_albumsHandler);
    	AllPhotos.ParentActivity = this;
		Intent intent = new Intent(this, AllPhotos.class);
		startActivity(intent);
    }
    
    
    /**
     * Handler that processes album events
     */
    Handler _albumsHandler = new Handler() {
		
    	// Only records the index; the redraw happens in onResume. A negative index is skipped but
    	// dirtyFlag is still set, which leads to a full rebuild if nothing else is queued.
    	private void refreshAlbum(Message msg) {
    		int albumIdx = msg.arg1;
            if(albumIdx >= 0)
               _refreshList.add(albumIdx);
    		dirtyFlag = true;
    	}
    	
    	// The new album is added at the end of _disps, so after the rebuild it appears right after
    	// the fixed column.
    	private void createAlbum(Message msg) {
    		AlbumInfo ai = (AlbumInfo)msg.obj;
    		if(_disps == null)
    			_disps = new ArrayList();
    		AlbumAction aa = new AlbumAction(ai);
    		_disps.add(aa);
    		loadMainView();
    	}
    	
    	private void editAlbum(Message msg) {
    		AlbumInfo ai = (AlbumInfo)msg.obj;
    		int idx = AlbumSetup.albumIdx;
    		// Uses the same index math as onResume; refreshIdx is negative when idx is past the
    		// end of the list, and a negative idx is rejected next.
    		int refreshIdx = _disps.size() - idx - 1;
    		if(refreshIdx < 0) {
    			Log.e("editAlbum", String.format("Unable to deduct the real index for idx = %d, array size = %d", idx, _disps.size()));
    			return;
    		}
    		if(idx < 0)
			   return;
    		((AlbumAction)_disps.get(idx)).set_info(ai);
    		int refreshColumnIdx = refreshIdx / 2 + 1;
    		VerticalPairView pairView = (VerticalPairView)_mainLayout.getChildAt(refreshColumnIdx);
    		if(pairView != null) {
        		// An even display position is the top tile of the column, an odd one the bottom
        		// tile.
        		AlbumView sv = (AlbumView)pairView.getChildAt(refreshIdx % 2 == 0 ? 0 : 1);
        		if(sv != null)
        			sv.drawImage();
    		}
    		
    	}
    	
    	private void linkFacebookAlbum(Message msg) {
    		PersistManager pm = PersistManager.getInstance();
    		FacebookAlbum fa = (FacebookAlbum)msg.obj;
    		// An id of "-1" requests a new Facebook album named after the first selected album
    		// that is not yet linked, or after the first selected one when all are linked; with
    		// none selected nothing is made.
    		if("-1".equals(fa.getId())) { //create new local/client album on Facebook side
    			FacebookProcessor fprc = new FacebookProcessor();
    			List selected = getSelectedAlbums();
    			for(int i = 0;selected.isEmpty() && i < _disps.size();i++)
    				if(((AlbumAction)_disps.get(i)).isSelected())
    					selected.add(((AlbumAction)_disps.get(i)).get_info());
    			fa = selected.isEmpty() ? null : fprc.createClientAlbum(((AlbumInfo)selected.get(0)).get_name(), getApplicationContext());
    		}
			if(fa != null) {
				// The Facebook album is stored only if no record with its id exists yet; the
				// selected albums are then linked to it and their pictures queued.
				if(pm.findPersistable(fa.getClass(), fa.getId()) == null)
				   pm.persist(fa);
				shareAlbums(fa);
			}
    	}

		@Override
		public void handleMessage(Message msg) {
			// Message codes not listed here are ignored.
			switch (msg.what) {
			case Define.ACTIVITY_RESULTS_REFRESH_ALBUM:
				refreshAlbum(msg);
				break;
			case Define.ACTIVITY_RESULTS_EDIT_ALBUM:
				editAlbum(msg);
				break;
			case Define.ACTIVITY_RESULTS_LINK_FACEBOOK:
				linkFacebookAlbum(msg);
				break;
			case Define.ACTIVITY_RESULTS_CREATE_ALBUM:
				createAlbum(msg);
				break;
			}
		}
    };
	
    void showSingleItemButtons(boolean show)
    {
        try {
  		  // Assumes control buttons are in the same order as their properties, so index i of one
  		  // matches index i of the other; any exception is logged.
  		  List bControl = UIParams.getInstance().get_controlAlbumsReviewProperties();
  		  if(bControl != null) {
			  for(int i = 0,size = bControl.size();i < size;i++) {
				  if(((ControlProperties)bControl.get(i)).get_tag().equalsIgnoreCase("move") ||
						  ((ControlProperties)bControl.get(i)).get_tag().equalsIgnoreCase("edit")) {
					  ButtonEx b = _controlsScrollView.getControlAt(i);
					  if(b != null)
						  b.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
					  
				  }
			  }
			  _controlsScrollView.invalidate();
  		   }
  	    } catch(Exception e) {
		  Log.e("showSingleItemButtons()", e.getMessage());
  	    }

    }
    
    /**
     * The listener that controls all actions corresponding to control buttons
     */
    View.OnClickListener _albumsReviewButtonListener = new View.OnClickListener() {
    	  // Dispatches on the button tag, ignoring case; an unknown tag shows a toast, and an
    	  // exception such as a null tag is logged.
    	  public void onClick(View src) {
    		  try
    		  {
    			  if (src.getTag().toString().compareToIgnoreCase("edit") == 0) {
    				  doEdit();
    			  }
    			  else
    				  if (src.getTag().toString().compareToIgnoreCase("delete") == 0) {
    					  doDelete();
    				  }
    				  else
    					  if (src.getTag().toString().compareToIgnoreCase("share") == 0) {
        					  shareAlbums();
    					  }
    					  else
    						 if (src.getTag().toString().compareToIgnoreCase("hide") == 0) {
    							 hideEditMode();
    						 }
    			  else
    				  Toast.makeText(getApplicationContext(), "UNKNOWN OPTION: " + src.getTag().toString(), Toast.LENGTH_SHORT).show();      				  
    		  }
    		  catch(Exception ex) {
    			  Log.e("AlbumsReview._albumsReviewButtonListener.onClick()", ex.getMessage());
    		  }
    	  }
    };
        
    /**
     * Passes _albumsHandler so FacebookProcessor can send its answer back as a message;
     * linkFacebookAlbum handles ACTIVITY_RESULTS_LINK_FACEBOOK.
     */
    public void shareAlbums() {
		FacebookProcessor fprc = new FacebookProcessor();
		fprc.selectFacebookAlbum(this, _albumsHandler);
    }
    
    /**
     * A set, so an album edited several times before onResume is redrawn only once.
     */
    public HashSet _refreshList = new HashSet();	// indexes of the albums to be refreshed on resume

    /**
     * updates album's main picture info (i.e. ensures that the image is a valid one)
     * @param ai
     * @return updated path
     */
    String updatePath(AlbumInfo ai) {
		String picPath = ai.get_mainPicture();
		if(picPath != null) {
			File f = new File(picPath);
			if(!f.exists())
				picPath = null;
			if(picPath != null) {
				String albumPath = ai.get_localPath();
				String[] sep = picPath.split("/");
				// The second-to-last path segment is the picture's parent folder; only that
				// segment is compared.
				if(!albumPath.equalsIgnoreCase(sep[sep.length-2]))
					picPath = null;
			}
		}
		if(picPath == null) {  
			List pictInfoList = PersistManager.getInstance().retrieveAllWithQuery(PictureInfo.class, "ALBUM_ID = ?", new String[] {String.valueOf(ai.get_id())}, null, null, "CREATED DESC", "1");
			if(pictInfoList != null) {
				// A non-null result is taken to hold at least one row, since the query is limited
				// to one.
				picPath = ((PictureInfo)pictInfoList.get(0)).get_pictPath();
				ai.set_mainPicture(picPath);
				PersistManager.getInstance().updatePersistable(ai);
			}
			else { //album contains no pictures
				ai.set_mainPicture(null);
				PersistManager.getInstance().updatePersistable(ai);
			}
		}
		return picPath;
    }
}
