/*
 * Shows the photos of one album as a grid of tiles and lets the user select, delete, move, send,
 * share and tag them. loadImages fills _disps and _pictureInfoMap from the stored PictureInfo rows
 * of the static albumInfo. createViews then starts a chain of ImagePairLoadingTask steps, each
 * adding a column of up to two tiles, walking from the last list entry to the first. A tap opens
 * PhotoView on one photo, with this activity answering next, previous and deletion calls through
 * _currentImage; a long press enters edit mode, where taps toggle selection and the control slider
 * dispatches through _albumPhotosButtonListener. Tag options reach onButtonTag through a Method
 * looked up in onCreate, pickers report back through onActivityResult into TagManager, and deletes
 * and moves notify the parent through the static handler and rebuild the tiles.
 */
package com.dravonex.AdditionalActivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dravonex.API.Displayable;
import com.dravonex.API.Persistable;
import com.dravonex.Cometo;
import com.dravonex.Define;
import com.dravonex.R;
import com.dravonex.communication.JSONSerializer;
import com.dravonex.communication.MessageQueue;
import com.dravonex.communication.WhoTagInfo;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.dataEntities.WhatTag;
import com.dravonex.dataEntities.WhereTag;
import com.dravonex.dataEntities.WhoTag;
import com.dravonex.exceptions.HorizontalSliderException;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.helpers.AlbumAction;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.ControlProperties;
import com.dravonex.helpers.ImageMenuOption;
import com.dravonex.helpers.PhotoAction;
import com.dravonex.helpers.PictureTagManager;
import com.dravonex.helpers.TagButtonClickListener;
import com.dravonex.helpers.TagManager;
import com.dravonex.helpers.UserSetupResolver;
import com.dravonex.management.UIParams;
import com.dravonex.persist.PersistManager;
import com.dravonex.services.DurableTimerService;
import com.dravonex.subviews.PreviewLayout;
import com.dravonex.utils.ImageUtils;
import com.dravonex.widgets.AlbumView;
import com.dravonex.widgets.ButtonEx;
import com.dravonex.widgets.HorizontalSlider;
import com.dravonex.widgets.ImageMenuAdapter;
import com.dravonex.widgets.VerticalPairView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * AlbumPhotos is an application activity which is used to display
 * the photos of a single album.
 * 
 */
public class AlbumPhotos extends ImageLoadingActivity implements OnClickListener, OnKeyListener, OnLongClickListener {
    /**
     * Tags of the tag-option buttons; onButtonTag compares the clicked button's tag with each of
     * these, ignoring case.
     */
    public static final String WHO         = "Who";
    public static final String WHERE       = "Where";
    public static final String WHAT        = "What";
    public static final String SAVE        = "Save";
	public static final String REMOVE      = "Remove";
	public static final String PIN       = "Pin";
	
	/**
	 * Receives ACTIVITY_RESULTS_REFRESH_ALBUM messages from deletePhoto and movePhoto, set through
	 * setParentHandler; both senders skip it while it is null.
	 */
	static Handler  _parentMsgHandler = null;    
    /**
     * Must be set before the activity loads, since loadPhotosToMemory, loadPicturesInfo,
     * displayPhoto and showAlbumsMenu read it without a null check. albumIdx is the arg1 of
     * refresh messages about this album, and ParentActivity supplies the album list that moves
     * choose from.
     */
    public static AlbumInfo    albumInfo    = null;
    public static int    albumIdx     = 0;
    public static ImageLoadingActivity ParentActivity = null;
    
    /**
     * Tile size before scaling; getTileWidth and getTileHeight multiply it by the display density
     * to get pixels.
     */
    private final int IMG_WIDTH  = 140;
    private final int IMG_HEIGHT = 140;

    /**
     * One PhotoAction per stored picture of this album; a tile's index is its place here, and the
     * delete, move, tag, send and share actions as well as getNextImage and getPrevImage all walk
     * this list.
     */
    List                 _disps            = null;
    // The copy of _disps that the running tile chain lays out. createViews starts each chain on a
    // new copy, so a delete, move or reload does not shift the places a chain reads, and an older
    // chain stops.
    List                 _chainDisps       = null;
    private static final String TAG                       = "Pecan.ImageLoaginActivity";
    /**
     * _selectedAlbumIdx is the position picked in the move dialog, which movePhoto maps through
     * _albumsListMap; _currentAlbumIdx records where showAlbumsMenu found this album in the
     * parent's list.
     */
    int 						   _selectedAlbumIdx             =-1;
    int 						   _currentAlbumIdx              =-1;
    TextView tagSummaryTextView;

  
    
    /**
     * Move-dialog position to place in the parent's album list, or -1 for the shared album entry;
     * rebuilt by each showAlbumsMenu.
     */
    HashMap              _albumsListMap   = new HashMap();
    LayoutInflater       _li               = null;
    
    
    LinearLayout         _mainLayout      = null;

    HorizontalSlider   _controlsScrollView   = null;
    HorizontalSlider   _optionsScrollView   = null;
    private TagButtonClickListener _tagClickListener;
    
    /**
     * Picture path to its PictureInfo row, used to choose each tile's status icon.
     */
    HashMap            _pictureInfoMap        = new HashMap();
    
    /**
     * Count of selected tiles, kept by the toggles in onClick, onLongClick and doSetSelected and
     * floored at zero. _editMode makes taps toggle selection instead of opening the photo;
     * _currentImage is the _disps place of the photo shown in PhotoView.
     */
    int                  _selectedCnt     = 0;
    boolean              _editMode        = false;
    int                  _currentImage    = -1;
    
    
    //-----------------------------------------------------------------------
    static class ImagePairLoadingTask extends AsyncTask<Integer, Void, VerticalPairView> {
        final AlbumPhotos parent;
        Integer                  _idx = 0; 
        final List               _list;
        ImagePairLoadingTask(AlbumPhotos p) {
            parent = p;
            _list = p._chainDisps; // the list of this task's chain, taken on the UI thread
        }
        //-----------------------------------------------------------------------
        @Override
        protected VerticalPairView doInBackground(Integer... params) {
            VerticalPairView vp = null;
            
            // A negative index ends the chain: no view is built and null goes to onPostExecute.
            // Otherwise the column holds entry idx, then entry idx - 1 when it exists; with five
            // photos the steps start at 4, 2, 0 and -2, so the tiles go in as 4 and 3, then 2 and
            // 1, then 0 alone.
            _idx = params[0]; // Starting index is received AS a parameter
            if (_idx >= 0) {
                vp = VerticalPairView.getVerticalPairView(parent._li, R.layout.photo_vertical_pair, null);  
                vp.setPadding(1, 5, 1, 5);
                Displayable d = (Displayable)_list.get(_idx);
                parent.addSingleView(parent._li, vp, d);                
                if ((_idx - 1) >= 0) {
                    d = (Displayable)_list.get((_idx - 1));
                    parent.addSingleView(parent._li, vp, d);                
                }
            }
            return vp;
        }
        //-----------------------------------------------------------------------
        @Override
        protected void onPreExecute() {
        }
        //-----------------------------------------------------------------------
        @Override
        protected void onPostExecute(VerticalPairView result) {
            // createViews assigns a fresh copy on every rebuild, so comparing list identity is
            // enough to tell that this step belongs to an older chain.
            if (_list != parent._chainDisps) {
                return; // a newer chain lays out the tiles now
            }
            if (result != null) {
                parent._mainLayout.addView(result);
            }
            // Only a step at a negative index ends the chain; every other step starts the next one
            // two places down. With four photos: 3 adds tiles 3 and 2, 1 adds tiles 1 and 0, then
            // -1 adds nothing and hides the progress.
            if (_idx < 0) {
                parent.hideProgress();
            }
            else {
                new ImagePairLoadingTask(parent).execute(_idx - 2);
            }
        }
    }    
     

    //-----------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_photos);
        _li = getLayoutInflater();
        _mainLayout    = (LinearLayout)findViewById(R.id.album_photos_layout);
        _controlsScrollView = (HorizontalSlider)findViewById(R.id.album_photos_controls);
        _optionsScrollView = (HorizontalSlider)findViewById(R.id.options_layout);
        tagSummaryTextView = (TextView)findViewById(R.id.tag_summary);
        
        try {
        	// getMethod finds only public methods, so onButtonTag must stay public with a single
        	// ButtonEx parameter; if the lookup fails the stack trace is printed and
        	// _tagClickListener stays null, and that null is what showTags later hands to the
        	// slider.
        	Method mt = this.getClass().getMethod("onButtonTag", new Class[] { ButtonEx.class });
        	_tagClickListener = new TagButtonClickListener(this,mt);
        } catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}         
        // The progress stays up until the last step of a tile chain hides it.
        initProgress("Loading Photos", "Please Wait...");
    }
    //-----------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // Drops every tile from the layout before the base class tears the activity down.
        _mainLayout.removeAllViews();
        int viewCount = _mainLayout.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View  v = _mainLayout.getChildAt(i);
            if ((v != null) && (v instanceof ImageView)){
                ((ImageView)v).destroyDrawingCache();
            }
        }
        super.onDestroy();
    }
    //-----------------------------------------------------------------------
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    //-----------------------------------------------------------------------
    private void createViews() {
        
        // Tiles of an earlier chain are removed; any step of that chain still in flight stops at
        // its onPostExecute check once _chainDisps is replaced below.
        _mainLayout.removeAllViews();
        // a tile opens PhotoView at its list place, which shifts after a delete or move
        for (int i = 0; (_disps != null) && (i < _disps.size()); i++) {
            ((PhotoAction)_disps.get(i)).setIndex(i);
        }
        _chainDisps = (_disps != null) ? new ArrayList(_disps) : null;
        if ((_disps != null) && (_disps.size() > 0)) {
            // The chain starts at the last entry and works down to the first; an empty or null
            // list starts no chain.
            new ImagePairLoadingTask(this).execute( _disps.size() - 1);
        }
    }
    
    
    //-----------------------------------------------------------------------
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
    
    //-----------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Auto-repeat events of a held menu key are consumed, so only the first press reaches the
        // base class.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() > 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //-----------------------------------------------------------------------
    final void addSingleView(LayoutInflater li, VerticalPairView vp, Displayable d) {
        // Runs inside each chain step's background work, once per tile. Status 0 means no status
        // icon; one is picked only when the path has a PictureInfo in _pictureInfoMap, which
        // loadPhotosToMemory fills together with _disps.
        int status = 0;          
        AlbumView av   = (AlbumView)li.inflate(R.layout.album_view,null);            
            
        String imageLocation = ((PhotoAction)d).getImageLocation();
        if (imageLocation != null) {
            if (_pictureInfoMap.containsKey(imageLocation)) {
                status = getFacebookStatusIcon(status, imageLocation);
            }
        }
        // This activity handles both gestures: a long press enters edit mode, and a tap opens or
        // toggles the photo.
        av.setLongClickable(true);
        av.initAll(d, R.drawable.corner_selector, status, 0, getTileWidth(), getTileHeight(), 0);
        av.setOnLongClickListener(this);
        av.setOnClickListener(this);
        TextView uploadCount = (TextView)av.findViewById(R.id.upload_count);
        // The upload count badge of the shared tile layout is hidden for photo tiles.
        uploadCount.setVisibility(View.INVISIBLE);
        vp.addView(av, getTileWidth(), getTileHeight());
        av.invalidate();            
    }
    //-----------------------------------------------------------------------
    public int getTileHeight() {
        // Density-scaled pixels: at density 1.5 the 140 becomes 210, at 2.0 it becomes 280; the
        // cast drops any fraction.
        return (int)(getResources().getDisplayMetrics().density * IMG_HEIGHT);
    }
    //-----------------------------------------------------------------------
    public int getTileWidth() {
        return (int)(getResources().getDisplayMetrics().density * IMG_WIDTH);
    }
    //-----------------------------------------------------------------------
    private void setFadeoutAnimation(final View v) {
        // Alpha runs from 0.1 to full on the tapped tile, and only when it ends is the photo
        // opened; the tile's index, assigned by createViews, becomes _currentImage.
        AlphaAnimation animation;
        animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(Define.FADE_OUT_DURATION_MS);  // animation duration
        animation.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                PhotoAction d = (PhotoAction)((AlbumView)v).getDisplayable();
                _currentImage = d.getIndex();
                displayPhoto(d.getImageLocation());
            }
//--------------------------------------- 
            public void onAnimationRepeat(Animation animation) {
            }

//---------------------------------------
            public void onAnimationStart(Animation animation) {
            }
        });
        v.startAnimation(animation);        
    }

    //-----------------------------------------------------------------------
    public void displayPhoto(Object photo) {
        Log.d(getClass().getName(), "about to display " + photo);
        // PhotoView is set up through static fields before it starts; this activity becomes its
        // image provider, whose getNextImage, getPrevImage and currentImageDeleted move
        // _currentImage from the tapped tile's place.
        PhotoView.photoPath = (String)photo;
        PhotoView.albumName = albumInfo.get_name();
        PhotoView.ImageProvider = this;
        PhotoView.setParentHandler(_albumsBaseHandler);
        startActivity(new Intent(this, PhotoView.class));
    }

    //-----------------------------------------------------------------------
    @Override
    protected void doSetSelected(View v, boolean selected) {
        // Tiles whose left-image visibility is null have no selection marker and are left
        // unchanged. Otherwise the marker, the PhotoAction flag and _selectedCnt change together,
        // and the count cannot drop below zero.
        if (((AlbumView)v).getVisibilityLeftImage() != null) {
            if (selected) {
                ((AlbumView)v).setVisibilityLeftImage(View.VISIBLE);
                ((PhotoAction)((AlbumView)v).getDisplayable()).select(true);
                _selectedCnt++;
            }
            else {
                ((AlbumView)v).setVisibilityLeftImage(View.INVISIBLE);
                ((PhotoAction)((AlbumView)v).getDisplayable()).select(false);
                _selectedCnt--;
                if (_selectedCnt < 0) {
                    _selectedCnt = 0;
                }
            }
        }
    }

    //-----------------------------------------------------------------------
    public void onClick(View v) {        
        // In edit mode a tap flips the tile's marker and selection; otherwise it plays the fade
        // and then opens the photo.
        if (_editMode) {
            Integer visibility = ((AlbumView)v).getVisibilityLeftImage();
            if (visibility != null) {
                if (visibility != View.VISIBLE) {
                    ((AlbumView)v).setVisibilityLeftImage(View.VISIBLE);
                    ((PhotoAction)((AlbumView)v).getDisplayable()).select(true);
                    _selectedCnt++;
                }
                else {
                    ((AlbumView)v).setVisibilityLeftImage(View.INVISIBLE);
                    ((PhotoAction)((AlbumView)v).getDisplayable()).select(false);
                    _selectedCnt--;
                    if (_selectedCnt < 0) {
                        _selectedCnt = 0;
                    }
                }
                if (_selectedCnt > 1) {
                    enableButtonsForSingleItem(false);
                }
                else {
                    enableButtonsForSingleItem(true);
                }
            }
        }
        else {
            setFadeoutAnimation(v);
        }
    }
    
    //-----------------------------------------------------------------------
    public boolean onLongClick(View v) {        
        // Only the long press that enters edit mode toggles its tile; later long presses keep the
        // selection and just show the controls again.
        if (!_editMode) {
            _editMode = true;
            Integer visibility = ((AlbumView)v).getVisibilityLeftImage();
            if (visibility != null) {
                if (visibility != View.VISIBLE) {
                    ((AlbumView)v).setVisibilityLeftImage(View.VISIBLE);
                    ((PhotoAction)((AlbumView)v).getDisplayable()).select(true);
                    _selectedCnt++;
                }
                else {
                    ((AlbumView)v).setVisibilityLeftImage(View.INVISIBLE);
                    ((PhotoAction)((AlbumView)v).getDisplayable()).select(false);
                    _selectedCnt--;
                    if (_selectedCnt < 0) {
                        _selectedCnt = 0;
                    }
                }
            }                            
        }

            // Control buttons are built once, on the first long press, from the album-photos
            // control properties; later long presses reuse them.
            if(_controlsScrollView.getButtonsCount() == 0){
            	
            	initControlButtons(UIParams.getInstance().get_controlAlbumPhotosProperties(),
            			_controlsScrollView, _albumPhotosButtonListener,R.layout.imagebutton_layout);
            }
            if (_selectedCnt > 1) {
                enableButtonsForSingleItem(false);
            }
            else {
                enableButtonsForSingleItem(true);
            }
            
            _controlsScrollView.setVisibility(View.VISIBLE);
        return true;
    }
    
    //-----------------------------------------------------------------------
    @Override
    protected void onRefreshView() {
        createViews();
    }
    //-----------------------------------------------------------------------
    @Override
    public void onImagesLoaded() {
        // Called after loadImages has filled _disps, so the tile chain lays out the fresh list.
        createViews();
    }
    //-----------------------------------------------------------------------
    @Override
    public List loadImages() {
        // Rebuilds _disps and _pictureInfoMap from storage and returns the new list; the tiles are
        // rebuilt separately through onImagesLoaded.
        loadPhotosToMemory();
        return _disps;
    }
    //-----------------------------------------------------------------------
    public void loadPhotosToMemory() {
        Log.d("AlbumPhotos", "+loadPhotosToMemory()");
        // The old list is emptied before the new one replaces it; a running tile chain is
        // unaffected because it reads its own copy.
        if (_disps != null) {
            _disps.clear();
        }
        _pictureInfoMap.clear();
        _disps = new ArrayList();
        long albumId = albumInfo.get_id();
        // Only rows whose ALBUM_ID equals this album's id are read. Each non-null row becomes one
        // PhotoAction indexed by its place in _disps, and its path keys the PictureInfo map; null
        // rows take no place.
        List list = PersistManager.getInstance().retrieveAllWithQuery(PictureInfo.class, "ALBUM_ID = ?",
                new String[] { Long.toString(albumId) }, null, null, "CREATED", null);
        if (list != null) {
            for (Iterator i = list.iterator(); i.hasNext();) {
                Persistable p = (Persistable)i.next();
                if (p != null) {
                    String path = ((PictureInfo)p).get_pictPath();
                    _pictureInfoMap.put(path, (PictureInfo)p);
                    PhotoAction d = new PhotoAction(path);
                    d.setIndex(_disps.size());
                    _disps.add(d);
                }
            }
        }
        Log.d("AlbumPhotos", "-loadPhotosToMemory()");
    }
    //-----------------------------------------------------------------------
    public void loadPicturesInfo() {
        // Refreshes only the path-to-PictureInfo map, leaving _disps and the tiles as they are, so
        // status icons change only when the tiles are next rebuilt.
        _pictureInfoMap.clear();
        List list = PersistManager.getInstance().retrieveAllWithQuery(PictureInfo.class, "ALBUM_ID = ?",
                new String[] { String.valueOf(albumInfo.get_id()) }, null, null, null, null);
        if (list != null) {
            for (Iterator i = list.iterator(); i.hasNext();) {
                Persistable p = (Persistable)i.next();
                if (p != null) {
                    _pictureInfoMap.put(((PictureInfo)p).get_pictPath(), (PictureInfo)p);
                }
            }
        }
    }
    //-----------------------------------------------------------------------
    @Override
    public Long getImagesCount() {
        return PersistManager.getInstance().getSize(AlbumInfo.class);
    }
    //-----------------------------------------------------------------------
    @Override
    public Displayable getNextImage() {
        // Returns null when the last photo is already shown. Index -1 (left by deleting the first
        // photo) gives the first photo. The index is moved only when a photo is returned.
        if ((_currentImage >= -1) && (_currentImage < (_disps.size() - 1))) {
            _currentImage++;
            return (PhotoAction)_disps.get(_currentImage);
        }
        return null;
    }
    //-----------------------------------------------------------------------
    @Override
    public Displayable getPrevImage() {
        // Null at the first photo or at -1; otherwise the index moves back one, so from index 3 it
        // returns entry 2.
        if (_currentImage <= 0) {
            return null;
        }
        _currentImage--;
        return (PhotoAction)_disps.get(_currentImage);
    }
    //-----------------------------------------------------------------------
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	
    	// Request codes match the pickers started by onButtonTag: 2 where, 3 what, 4 who; code 1
    	// builds a who tag from a cursor on the returned contact URI. A result other than
    	// RESULT_OK clears that kind of tag, and every result ends by refreshing the summary text.
    	if (requestCode == 1) { 
  	    	if (resultCode == Activity.RESULT_OK) { 
  	    	    if (data != null) {
	    	      Uri contactData = data.getData();
	    	      Cursor c =  managedQuery(contactData, null, null, null, null);
	    	      TagManager.getInstance().createWhoTagFromCursor(c);
  	    	    }
  	    	}
	    	else {
	            TagManager.getInstance().setWhoTag(null);
	    	}
    	}
	    else if (requestCode == 2) {
	    	if (resultCode == Activity.RESULT_OK) {
            TagManager.getInstance().setWhereTag((WhereTag) data.getExtras().getSerializable("whereTag")); 
	    		
	    	}
	    	else {
	            TagManager.getInstance().setWhereTag(null);
	    	}    		
	    }
	    else if (requestCode == 3) {
	    	if (resultCode == Activity.RESULT_OK) {
	            TagManager.getInstance().setWhatTag((WhatTag) data.getExtras().getSerializable("whatTag"));
	    	}
	    	else {
	            TagManager.getInstance().setWhatTag(null);
	    	}
	    }
	    else if (requestCode == 4) {
	    	if (resultCode == Activity.RESULT_OK) {	    		
	    		TagManager.getInstance().setWhoTag((WhoTag) data.getExtras().getSerializable("who_tag"));	    		
	    	}
	    	else {
	    		TagManager.getInstance().setWhoTag(null);
	    	}
	    }
	    updateTagText();
    } 
    //-----------------------------------------------------------------------
    void enableButtonsForSingleItem(boolean enabled) {
    }
    
    //--------------------------------------------------------------------------
    private int getFacebookStatusIcon(int status, String imageLocation) {
        // A remote location wins over any send status. Queued, failed and staged each pick their
        // own icon, and any other send status or none keeps the passed-in status. Callers must
        // first check that the path is in _pictureInfoMap, as addSingleView does.
        int statusIcon = status;
        PictureInfo pictInfo = (PictureInfo)_pictureInfoMap.get(imageLocation);
        
        if (pictInfo.get_remoteLocation() != null) {
            statusIcon = R.drawable.status_facebook;
        }
        else if (pictInfo.get_sendStatus() != null) {
            if (pictInfo.get_sendStatus() == Define.SEND_STATUS_QUEUED) {
                statusIcon = R.drawable.status_uploading;
            }
            else if (pictInfo.get_sendStatus() == Define.SEND_STATUS_FAILED) {
                statusIcon = R.drawable.status_failed;
            }
            else if (pictInfo.get_sendStatus() == Define.SEND_STATUS_STAGED) {
                statusIcon = R.drawable.status_scheduled;
            }                
        }
        return statusIcon;
    }

    //-----------------------------------------------------------------------
    private void saveTag() {
		// Nothing is saved when the summary text is null.
		CharSequence cs = tagSummaryTextView.getText();

		if (cs != null) {		
            // Each selected photo gets the current TagManager tags saved by its path. Only photos
            // whose send status is set and is neither NOT_REQUESTED nor FAILED also get remote
            // caption and who-tag updates; the rest only log a warning.
            for (int i = _disps.size() - 1; i >= 0; i--) {
                PhotoAction d = (PhotoAction)_disps.get(i);
                if (d.isSelected()) {
                    String name = d.getImageLocation();
                	WhoTag who = TagManager.getInstance().getWhoTag();
                    PictureInfo pi = TagManager.getInstance().saveTag(name, true);
                    if (pi.get_sendStatus() == null || (pi.get_sendStatus() == Define.SEND_STATUS_NOT_REQUESTED || pi.get_sendStatus() == Define.SEND_STATUS_FAILED)) {
                        Log.w(TAG, "Can not synchronize picture");
                    }
                    else {
                    	scheduleRemoteUpdate(who, pi);
                    }
                }
            }
		}
    }
    
    //-----------------------------------------------------------------------
	private void scheduleRemoteUpdate(WhoTag who,  PictureInfo pi) {
	
	    // A STAGED photo gets a delayed post keyed processCaption that carries the summary text;
	    // any other status goes straight onto the message queue with the picture id and the text's
	    // bytes.
	    if (pi.get_sendStatus() == Define.SEND_STATUS_STAGED) {
	        DurableTimerService.delayedPost("processCaption",
	                tagSummaryTextView.getText().toString() , pi);
	    } else {
	        // 103: caption update task
	        MessageQueue.getQueue().addMessage(Define.MSG_QUEUE_TYPE_ADD_CAPTION,
	                pi.get_id().toString(),
	                tagSummaryTextView.getText().toString().getBytes());
	    }
	
	    // A who tag is sent only when it has a display name; it is serialized to JSON together
	    // with its user id and then routed by the same STAGED test as the caption.
	    if (who != null && who.get_displayName() != null) {
	    	String tagString = JSONSerializer.serialize(new WhoTagInfo(who.get_displayName(), who.getFacebookUserId()));
	
	        if (pi.get_sendStatus() == Define.SEND_STATUS_STAGED) {
	            DurableTimerService.delayedPost("processFacebookTag",
	            		tagString , pi);
	        } else {
	            // 104: Facebook tag update task
	            MessageQueue.getQueue().addMessage(Define.MSG_QUEUE_TYPE_ADD_FACEBOOK_TAG,
	                    pi.get_id().toString(), tagString.getBytes());
	        }
	    }
	
	    // The toast appears once for each photo that reaches this method.
	    Toast.makeText(getApplicationContext(), R.string.photo_tag_saved, Toast.LENGTH_SHORT).show();
	}

	//-----------------------------------------------------------------------
    static public void setParentHandler(Handler parentMsgHandler) {
        _parentMsgHandler = parentMsgHandler;
    }
    
    //-----------------------------------------------------------------------
    private void clearTag() {
    	// Hides the tag options and summary, clears TagManager, then refreshes the summary text so
    	// it already shows the cleared tags when it is next made visible.
    	_optionsScrollView.setVisibility(View.INVISIBLE);
    	tagSummaryTextView.setVisibility(View.GONE);
    	TagManager.getInstance().clearTag();
		updateTagText();
    }
    //------------------------------------------------------------------------------
    @Override
    public void currentImageDeleted(int delta) {
        
        // Only a valid current index removes an entry. A nonzero delta moves the index after
        // removal and clamps it: with five photos, deleting index 4 with delta 1 gives 5, clamped
        // to 3; deleting index 0 with delta -1 gives -1, clamped to 0.
        if ((_currentImage >= 0) && (_currentImage < _disps.size())) {
            _disps.remove(_currentImage);
            // With delta 0 and index 2 of five, the list shrinks to four and the index drops to 1,
            // so getNextImage returns the photo that moved into place 2; deleting the last one
            // leaves the index past the end, so getNextImage returns null.
            _currentImage+=delta;
            if (delta != 0) {
                if (_currentImage < 0) {
                    _currentImage = 0;
                }
                else if (_currentImage >= _disps.size()){
                    _currentImage = (_disps.size() - 1);
                }
            }
            else if (_currentImage < _disps.size()) {
                // the next photo slid into this place: getNextImage must return it
                _currentImage--;
            }
        }
    }
    //-----------------------------------------------------------------------
    public void deletePhoto() {
        int deletedCount = 0;
        
        // Walks backward so removing entry i leaves the lower places still to be visited
        // unchanged.
        for (int i = _disps.size() - 1; i >= 0; i--) {
            PhotoAction d = (PhotoAction)_disps.get(i);
            if (d.isSelected()) {
                String name = d.getImageLocation();
                // Single quotes in the path are doubled so it stays one SQL string literal in the
                // delete condition; the row goes first, then the file, then the list entry.
                PersistManager.getInstance().deletePersistable(PictureInfo.class, "PICT_PATH = '"+name.replace("'", "''")+"'");
                File f = new File(name);
                f.delete();
                _disps.remove(i);
                deletedCount++;
                _selectedCnt--;
            }
        }
        // The parent is asked to refresh this album only when something was deleted, a handler is
        // set and AlbumsReview.dirtyFlag is false.
        if ((deletedCount > 0) && (_parentMsgHandler != null) && !AlbumsReview.dirtyFlag) {
            Message m = Message.obtain();
            m.what = Define.ACTIVITY_RESULTS_REFRESH_ALBUM;
            m.arg1 = albumIdx;
            _parentMsgHandler.sendMessage(m);
        }
        
        if (_selectedCnt > 1) {
            enableButtonsForSingleItem(false);
        }
        else {
            enableButtonsForSingleItem(true);
        }
        
        // Rebuilding reassigns tile indexes from the shortened list and starts a new tile chain.
        _mainLayout.removeAllViews();
        createViews();        
    }
    //-----------------------------------------------------------------------
    public void doDelete() {
        // Does nothing with no selection. The confirmDeletePhoto preference, true when absent, can
        // skip the dialog only for a single photo; two or more always get the dialog, and only Yes
        // deletes.
        if (_selectedCnt != 0) {
            
            SharedPreferences sharedPreferences = Cometo.getGlobalApplicationContext()
                    .getSharedPreferences("Cometo", Context.MODE_PRIVATE);
            
            boolean isAsk = sharedPreferences.getBoolean("confirmDeletePhoto", true);
            
            if ((_selectedCnt <= 1) && !isAsk) {
                deletePhoto();
            }
            else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(R.string.warning_title);
                if (_selectedCnt > 1) {
                    alert.setMessage(getString(R.string.msg_photos_will_be_deleted));
                }
                else {
                    alert.setMessage(getString(R.string.msg_photo_will_be_deleted));
                }                
                
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhoto();             
                    }
                });
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                alert.show();        
            }
        }
    }    
    
    //-----------------------------------------------------------------------
    public void doEdit () {
        for (int i=0; i < _disps.size(); i++) {
            AlbumAction d = (AlbumAction)_disps.get(i);
            if (d.isSelected()) {
                AlbumInfo ai = d.get_info();
                AlbumSetup.setParentHandler(_albumsBaseHandler);
                AlbumSetup.albumId = ai.get_id();
                AlbumSetup.albumIdx = i;
                startActivity(new Intent(this, AlbumSetup.class));
                break;
            }
        }
    }
    //-----------------------------------------------------------------------
    void movePhoto () {
        // _selectedAlbumIdx must be a position stored by the latest showAlbumsMenu; the map turns
        // it into a place in the parent's list. The shared album entry maps to -1, so for it
        // toAlbum stays the empty string.
        int index = ((Integer)_albumsListMap.get(_selectedAlbumIdx)).intValue();
        List albumsList = ParentActivity.getDisplayableList();
        String toAlbum = "";
        
        if (index >= 0) {
            AlbumAction aDisp = (AlbumAction)albumsList.get(index);
            toAlbum = aDisp.get_info().get_localPath();
        }
        
        int cnt = 0;
        for (int i = _disps.size() - 1; i >= 0; i--) {
            PhotoAction d = (PhotoAction)_disps.get(i);
            if (d.isSelected()) {
                String fromPhoto = d.getImageLocation();
                
                // A photo counts as moved only when AlbumManager returns a path that differs from
                // the source, ignoring case; otherwise it stays in the list.
                String fPhoto = AlbumManager.movePhoto(fromPhoto, toAlbum);
                if (fPhoto != null && !fPhoto.equalsIgnoreCase(fromPhoto)) {
                    _disps.remove(i);                        
                    cnt++;
                }
            }
        }        
        // Two refreshes are sent: one for this album by albumIdx and one for the target by its
        // place in the parent's list, which is -1 for the shared album.
        if (cnt > 0) {
            if (_parentMsgHandler != null) {
                Message m = Message.obtain();
                m.what = Define.ACTIVITY_RESULTS_REFRESH_ALBUM;
                m.arg1 = albumIdx;
                _parentMsgHandler.sendMessage(m);
                m = Message.obtain();
                m.what = Define.ACTIVITY_RESULTS_REFRESH_ALBUM;
                m.arg1 = index;
                _parentMsgHandler.sendMessage(m);
            }
            
            // With no photos left the activity closes instead of showing an empty grid.
            if (_disps.size() > 0) {
                _mainLayout.removeAllViews();
                createViews();
            }
            else {
                Log.d("AlbumPhotos", "Leaving AlbumPhotos as there are no photos left.");
                finish();
            }
        }
    }
    //-----------------------------------------------------------------------
    public void showAlbumsMenu () {
        BitmapFactory.Options options = new BitmapFactory.Options();        
        // inSampleSize 16 decodes covers at one sixteenth of each side, so a 3200 by 2400 image
        // becomes 200 by 150.
        options.inSampleSize = 16;
        int cnt = 0;
        List albumsList = ParentActivity.getDisplayableList();
        _albumsListMap.clear();
        
        int albumsListSize = 0;
        if (albumsList != null) {
            albumsListSize = albumsList.size();
        }
        if (albumsListSize != 0) {
            cnt = 0;
            // One slot per album in the parent list: the shared album entry, when shown, takes
            // slot 0 and the current album is skipped, so with three albums the slots hold the
            // shared entry and the two other albums.
            ImageMenuOption[] list = new ImageMenuOption[albumsListSize];
            // ----------------------------------------------------------------------------------
            if (albumInfo.get_id() > 0) {
            	int SHARED_ALBUM_ICON = cnt;
            	Bitmap b = ImageUtils.getTempBitmapFromResource( getApplicationContext(), R.drawable.ic_album, 1);
                String menuItemName = getString(R.string.shared_album_name);
                list[SHARED_ALBUM_ICON] = new ImageMenuOption(b, menuItemName);
                _albumsListMap.put(cnt, -1);
                cnt++;
            }
            // ----------------------------------------------------------------------------------
            
            Bitmap b = null;
            
            int displayableIdx = 0;
            for (int i=0; i < albumsListSize; i++) {                
                AlbumAction aDisp = (AlbumAction)albumsList.get(i);
                // The current album is matched by name ignoring case and left out of the menu, but
                // its place still counts, so displayableIdx stays equal to i.
                if (aDisp.get_info().get_name().equalsIgnoreCase(albumInfo.get_name())) {
                    _currentAlbumIdx = displayableIdx;
                    displayableIdx++;
                    continue;
                }
                else {
                    String imageLocation = aDisp.getImageLocation();
                    if (imageLocation == null) {
                    	Log.w(TAG, "Album path is NULL");
                        b = ImageUtils.getDefaultAlbumBitmapFromResource(
                                getApplicationContext(),
                                options.inSampleSize);
                    }
                    else {                    
                        b = BitmapFactory.decodeFile(imageLocation, options);
                    }
                    String menuItemName = aDisp.getDescription();
                    list[cnt] = new ImageMenuOption(b, menuItemName);
                    // Slot cnt records its album's place in the parent list; with albums A, B and
                    // C, B current and the shared entry shown, the map becomes 0 to -1, 1 to 0 and
                    // 2 to 2.
                    _albumsListMap.put(cnt,displayableIdx);
                    cnt++;
                    displayableIdx++;
                }
            }

            // ----------------------------------------------------------------------------------
            
            
            ImageMenuAdapter adapter = new ImageMenuAdapter(this, list);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.move_photos);
            // No item is preselected; choosing one dismisses the dialog and moves the selected
            // photos at once.
            builder.setSingleChoiceItems
            (adapter, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int idx) {
                    dialog.dismiss();
                    _selectedAlbumIdx = idx;
                    movePhoto();
                }
            });
            
            builder.show();
        }
        else {
            // An empty parent album list gives only a warning dialog.
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(R.string.warning_title);
            alert.setMessage(getString(R.string.msg_album_empty));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   return;                  
                }
            });
            alert.show();
        }
    }
    
    //-----------------------------------------------------------------------
    @Override
    public void showTags(View v) {
    	// Toggles the options slider: if it is showing it is hidden and the button unpressed;
    	// otherwise the button is pressed and the slider rebuilt from scratch.
    	if (_optionsScrollView.isShown())
    	{
    		_optionsScrollView.setVisibility(View.INVISIBLE);
    		if ( v != null ) {
    			v.setPressed(false);
    			v.invalidate();
    		}
    	} else {
    		if ( v != null ) {
    			v.setPressed(true);
    			v.invalidate();
    		}
    		_optionsScrollView.removeChildViews();
	        // The clicked button's image resource name becomes the icon of every stored tag option
	        // below, so v is cast to ButtonEx here.
	        String optionIcon = getResources().getResourceName(((ButtonEx)v).get_image());
            List list = PictureTagManager.getInstance().getTagToShow();
            
	        ControlProperties property = new ControlProperties("new", "new", null);
	        property.set_imageRes(optionIcon);
	
	        try {
	        	
	        	// The five fixed options come first, in the order What, Who, Where, Remove, Save;
	        	// they share one try, so a failure to add one is logged and skips the fixed
	        	// options after it.
	        	_optionsScrollView.addControl(new ControlProperties(this.getString(R.string.album_photos_edit_tag_what_name), 
	        			this.getString(R.string.album_photos_edit_tag_what_name), 
	        			"com.dravonex:drawable/tag_what"), _tagClickListener,2130903092);
	        	
	        	_optionsScrollView.addControl(new ControlProperties(this.getString(R.string.album_photos_edit_tag_who_name), 
	        			this.getString(R.string.album_photos_edit_tag_who_name), 
	        			"com.dravonex:drawable/tag_who"), _tagClickListener,2130903092);
	        	
	        	_optionsScrollView.addControl(new ControlProperties(this.getString(R.string.album_photos_edit_tag_where_name),
	        			this.getString(R.string.album_photos_edit_tag_where_name), 
	        			"com.dravonex:drawable/tag_where"), _tagClickListener,2130903092);
	        	
	        	_optionsScrollView.addControl(new ControlProperties(this.getString(R.string.album_photos_edit_remove_name), 
	        			this.getString(R.string.album_photos_edit_remove_name),
	        			"com.dravonex:drawable/recyclebin"), _tagClickListener,2130903092);
	        	
	        	_optionsScrollView.addControl(new ControlProperties(this.getString(R.string.album_photos_edit_save_name), 
	        			this.getString(2131296289), 
	        			"com.dravonex:drawable/check"), _tagClickListener,2130903092);
	        	
	        } catch (HorizontalSliderException e) {
				Log.e("Photo.showTags()", e.getMessage());
			}
            
            //loop through list and add options to the option scrollview
            if(list != null) {
            	// Each tag from PictureTagManager becomes an option whose tag is its own name and
            	// whose icon is the clicked button's; each has its own try, so a failure skips
            	// only that option.
            	for(Iterator i = list.iterator(); i.hasNext();){
	            	Displayable d = (Displayable)i.next();
	    			ControlProperties cp = Cometo.DisplayableToControlProperty(d);   			

                    cp.set_imageRes(optionIcon);
                    cp.set_tag(cp.get_name());

                    if ( cp != null){
                    	try {
        	        		_optionsScrollView.addControl(cp, _tagClickListener,2130903092 );
        	        	} catch (HorizontalSliderException e) {
        					Log.e("Photo.showTags()", e.getMessage());
        				}
                    } 
            	}
	        }
	        _optionsScrollView.setFadingEdgeLength(200);
	        _optionsScrollView.setVisibility(View.VISIBLE);
	        // The summary shows the current TagManager text whenever the slider opens.
	        showTagSummary();
    	}
    }
    
    private void showTagSummary() {
		tagSummaryTextView.setText(TagManager.getInstance().getTagText());
		tagSummaryTextView.setVisibility(View.VISIBLE);
		
    }
    
    //-----------------------------------------------------------------------
    //method is called by the clicklistener attached to the control buttons on
    //the photo activity
    public void onButtonTag(ButtonEx button){
    	Log.i("onButtonTag", "Executed");	
    	
    	// Compares the button tag with each constant, ignoring case. Who, Where and What open
    	// their picker with request code 4, 2 or 3, answered in onActivityResult; Save saves to
    	// the selected photos and then clears the tags, Pin saves and keeps them, Remove only
    	// clears. A tag matching none of them does nothing.
    	if(((String)button.getTag()).equalsIgnoreCase(WHO)){
	     	Intent tagIntent = new Intent(getApplicationContext(), WhoTagActivity.class);
	    	startActivityForResult(tagIntent, 4);
	
    	}
    	if(((String)button.getTag()).equalsIgnoreCase(WHERE)){
    		Intent tagIntent = new Intent(getApplicationContext(), WhereTagActivity.class);
    		startActivityForResult(tagIntent, 2);
    	}
    	if(((String)button.getTag()).equalsIgnoreCase(WHAT)){
    		Intent tagIntent = new Intent(getApplicationContext(), WhatTagActivity.class);
    		startActivityForResult(tagIntent, 3);
    	}
    	if(((String)button.getTag()).equalsIgnoreCase(SAVE)){
    		saveTag();
    		clearTag();
      	}
    	if(((String)button.getTag()).equalsIgnoreCase( REMOVE) ) {
    		clearTag();
    	}
    	if(((String)button.getTag()).equalsIgnoreCase(PIN)){
    		saveTag();
    	}
    	
    }
    
    //-----------------------------------------------------------------------
    protected void updateTagText() {
    	
		tagSummaryTextView.setText(TagManager.getInstance().getTagText());
    }
    
    
    
    
  //-----------------------------------------------------------------------
  OnClickListener _albumPhotosButtonListener = new OnClickListener () {
      @SuppressLint("DefaultLocale")
      //-----------------------------------------------------------------------
      public void onClick(View v) {
          try {
              
              // Dispatches on the control button's tag, ignoring case; an unmatched tag shows a
              // toast, and any exception thrown by an action is caught and logged with its
              // message.
              String tag = v.getTag().toString();
              
              if (tag.compareToIgnoreCase("move") == 0) {
                  showAlbumsMenu();
              }
              else if (tag.compareToIgnoreCase("delete") == 0) {
                  doDelete();
              }
              else if (tag.compareToIgnoreCase("share") == 0) {
                  shareAlbums();
              }
              else if (tag.compareToIgnoreCase("sendto") == 0) {
                  sendPhotos();
              }
              else if (tag.compareToIgnoreCase("tags") == 0) {
            	  showTags(v);            	  
              }
              else if (tag.compareToIgnoreCase("hide") == 0) {
                  // Hide leaves edit mode, hides the controls, the summary and the options slider,
                  // and clears the selection marks on the tiles.
                  _editMode = false;
                  _controlsScrollView.setVisibility(View.INVISIBLE);
                  tagSummaryTextView.setVisibility(View.INVISIBLE);
                  _optionsScrollView.setVisibility(View.INVISIBLE);
                  clearSelectionMarks(_mainLayout, false, 0);
              }
              else {
                  Toast.makeText(getApplicationContext(), "UNKNOWN OPTION: "+ tag,
                          Toast.LENGTH_SHORT).show();                  
              }
          }
          catch (Exception e) {
              Log.e("AlbumsReview._albumsReviewButtonListener.onClick()", e.getMessage());
          }
      }
  };    
    
    //-----------------------------------------------------------------------
    void sendPhotos() {
        List photos = new ArrayList();
        // Collects the selected paths from the last list entry to the first, so they are sent in
        // reverse list order.
        for (int i = _disps.size() - 1; i >= 0; i--) {
            PhotoAction d = (PhotoAction)_disps.get(i);
            if (d.isSelected()) {
                String name = d.getImageLocation();
                photos.add(name);
            }
        }
        // Each path becomes a file URI, and all of them are offered through a chooser as one
        // multi-item send of type image/jpg; with no selection nothing starts.
        if (photos.size() > 0) {
            ArrayList uris = new ArrayList();
            for (Iterator i = photos.iterator();i.hasNext();) {
                String path = (String)i.next();
                uris.add(Uri.fromFile(new File(path)));
            }
            
            Intent share = new Intent();
            
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setType("image/jpg");
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            
            Intent shareIntent = Intent.createChooser(share, getString(R.string.send_photos_title));
            
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
        }
    }    
    //-----------------------------------------------------------------------
    void shareAlbums() {
        // Without a set-up user the setup flow starts and nothing is sent. Otherwise each selected
        // photo is passed to PreviewLayout.PecanSend, and a toast reports how many it accepted,
        // shown only when at least one was.
        if (FacebookProcessor.isUserSetup(getApplicationContext())) {
            int sentPhotos = 0;
            for (int i = _disps.size() - 1; i >= 0; i--) {
                PhotoAction d = (PhotoAction)_disps.get(i);
                if (d.isSelected()) {
                    String name = d.getImageLocation();
                    
                    if (PreviewLayout.PecanSend(name)) {
                        
                        sentPhotos++;
                    }
                }
            }
            if (sentPhotos > 0) {
                Toast.makeText(getBaseContext(), String.format(getString(R.string.send_photos_msg), sentPhotos), Toast.LENGTH_LONG).show();
            }
        }
        else {
            UserSetupResolver.getInstance().setupUser(this);
        }
    }
   
    
}
