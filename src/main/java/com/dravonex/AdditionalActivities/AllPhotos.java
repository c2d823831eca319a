/*
 * Shows every stored photo as a grid of thumbnail tiles and lets the user select, delete, move,
 * share, send and tag them, or open one in PhotoView. loadImages reads all PictureInfo rows into
 * _disps (one PhotoAction per row) and _pictureInfoMap (keyed by path), and onImagesLoaded then
 * runs createViews, which starts a chain of ImagePairLoadingTask instances that append blocks of
 * up to three tiles, from the last list entry back to the first. A long click turns on edit mode
 * and shows the control bar, whose buttons go through _albumPhotosButtonListener to the delete,
 * move, share, send and tag actions. Edits that change album contents post
 * ACTIVITY_RESULTS_REFRESH_ALBUM messages to the static parent handler. While PhotoView is open,
 * this activity serves as its image source through _currentImage and the prev/next/deleted
 * callbacks.
 */
package com.dravonex.AdditionalActivities;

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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonex.API.Displayable;
import com.dravonex.API.Persistable;
import com.dravonex.Cometo;
import com.dravonex.Define;
import com.dravonex.R;
import com.dravonex.communication.MessageQueue;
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
import com.dravonex.subviews.PreviewLayout;
import com.dravonex.utils.ImageUtils;
import com.dravonex.widgets.AlbumView;
import com.dravonex.widgets.ButtonEx;
import com.dravonex.widgets.HorizontalSlider;
import com.dravonex.widgets.ImageMenuAdapter;
import com.dravonex.widgets.VerticalTripleView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the click and long-click listener of every tile, so one pair of handlers
 * serves the whole grid, and the running edit state (_editMode, _selectedCnt) decides what a tap
 * does.
 */
public class AllPhotos extends ImageLoadingActivity implements View.OnClickListener, View.OnKeyListener,
		View.OnLongClickListener{

	final private static String TAG = "Pecan.AllPhotos";

	/**
	 * These values are matched case-insensitively against the tag string of a tag-bar button in
	 * onButtonTag to decide which tag action runs.
	 */
	public static final String WHO = "Who";
	public static final String WHERE = "Where";
	public static final String WHAT = "What";
	public static final String SAVE = "Save";
	public static final String REMOVE = "Remove";
	public static final String PIN = "Pin";

    /**
     * Built in onCreate around the public onButtonTag method found by reflection, and given to
     * every tag-bar button; it stays null if that lookup fails.
     */
    private TagButtonClickListener _tagClickListener;

    /**
     * Source of the album list for moves: showAlbumsMenu builds its choices from
     * getDisplayableList(), and movePhotos uses the same list to find the target folder and the
     * source album indexes, so it must be set before the move action is used.
     */
    public static ImageLoadingActivity ParentActivity = null;
    /**
	 * Pixels dimension of main preview image
	 */
	private final int IMG_WIDTH = 85;
	private final int IMG_HEIGHT = 85;

	/**
	 * List of Displayables for either:
	 * tiles of AlbumAction for Albums or 
	 * photos of PhotoAction for Photos
	 */
	List _disps = null;
	
	/**
	 * The copy of _disps that the running tile chain lays out. createViews starts each chain on a
	 * new copy, so a delete or move does not shift the places a chain reads, and an older chain
	 * stops.
	 */
	List _chainDisps = null;
	
	/**
	 * Index of selected Album in the full Displayables
	 */
	int _selectedAlbumIdx = -1;

	HashMap _albumsListMap = new HashMap();

	LayoutInflater _li = null;
	LinearLayout _mainLayout = null;
	/**
	 * Array of control buttons
	 */
	HorizontalSlider _controlsScrollView = null;

	TextView tagSummaryTextView;

	HorizontalSlider _optionsScrollView = null;

	/**
	 * Map of all photos (linked to album).
	 * key = path + file name
	 * value = PictureInfo object
	 */
	HashMap _pictureInfoMap = new HashMap();

	/**
	 * Count of currently selected photos
	 */
	int _selectedCnt = 0;

	/**
	 * True when some photo is selected and so all menu options should be enabled
	 */
	boolean _editMode = false;

	/**
	 * Used for Activity that displays a single image (currently PhotoView) as ImageProvider
	 * interface. Current image idx being displayed.
	 */
	int _currentImage = -1;
	
	/**
	 * Static, so it is shared by every instance of this activity and must be set through
	 * setParentHandler before a delete or move happens, or no refresh messages go out.
	 */
	static Handler _parentMsgHandler = null;
	
	public static void setParentHandler(Handler parentMsgHandler)
	{
		_parentMsgHandler = parentMsgHandler;
	}
	
	// Escapes single quotes for use inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		// Doubling each quote keeps a path inside the quoted literal, for example it's.jpg becomes
		// it''s.jpg, and null passes through unchanged.
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
	 * Opens PhotoView on one photo by filling its static fields before starting it: the path from
	 * key, the album name looked up through two queries, this activity as image source and the
	 * base handler for replies.
	 */
	public void displayPhoto(Object key)
	{
		
		String path = (String)key;
		
		Log.d(getClass().getName(), "about to display " + path);
		PhotoView.photoPath = path;
		PhotoView.albumName = "";
		List plist;

		String query;
		PictureInfo pinfo;
		AlbumInfo ainfo;
		
		// First finds the photo's row by path, then uses its album id to find the album row; if
		// either query returns null the album name stays the empty string set above.
		query = "PICT_PATH='" + escapeSql(PhotoView.photoPath) + "'";
		plist = PersistManager.getInstance().retrieveAllWithQuery(PictureInfo.class, query,null,null,null,null,null);
		if (plist != null) {
			pinfo = (PictureInfo) plist.get(0);
			query = String.format("ALBUM_ID=%d", pinfo.get_albumID());
			plist =
				PersistManager.getInstance().retrieveAllWithQuery(AlbumInfo.class, query,null,null,null,null,null);
			
			if (plist != null) {
				ainfo = (AlbumInfo)plist.get(0);
				PhotoView.albumName = ainfo.get_name();
			}
		}		
		
		// These statics must be set before startActivity, because PhotoView reads them when it
		// starts instead of getting them through the intent.
		PhotoView.ImageProvider = this;
		PhotoView.setParentHandler(_albumsBaseHandler);
		Intent intent = new Intent(AllPhotos.this, PhotoView.class);
		startActivity(intent);
	}
	
	void enableButtonsForSingleItem(boolean enable) {
	}

	/**
	 * Opens AlbumSetup for the first selected entry only, passing the album id and its index in
	 * _disps through AlbumSetup's static fields before the start; the loop stops after one match.
	 */
	public void doEdit() {
		int	i;
		AlbumInfo ainfo;
		AlbumAction disp;
		
		for (i = 0; i < _disps.size(); i++) {
			disp = (AlbumAction) _disps.get(i);
			if (disp.isSelected()) {
				ainfo = disp.get_info();
				Intent intent = new Intent(AllPhotos.this, AlbumSetup.class);
				AlbumSetup.setParentHandler(_albumsBaseHandler);
				AlbumSetup.albumId = ainfo.get_id();
				AlbumSetup.albumIdx = i;
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Does nothing with no selection; otherwise it asks for confirmation before deletePhoto runs,
	 * unless exactly one photo is selected and the confirmDeletePhoto preference (default true) is
	 * turned off.
	 */
	public void doDelete() {
		SharedPreferences settings;
		
		boolean confirmDelete;
		
		if (_selectedCnt == 0) {
			return;
		}
		
		settings = Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", MODE_PRIVATE);
		confirmDelete = settings.getBoolean("confirmDeletePhoto", true);
		
		// For example, with two selected photos the dialog always appears, with the plural
		// message; with one photo it appears only when the preference is on.
		if (_selectedCnt > 1 || confirmDelete ) {
		
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    alertDialog.setTitle(R.string.alert_title_app);
		    if (_selectedCnt > 1) {
		    	alertDialog.setMessage(getString(R.string.photos_delete_confirm));
		    }
		    else {
		    	alertDialog.setMessage(getString(R.string.photo_delete_confirm));
		    }
		    
		    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      
		    	  deletePhoto();
		      }
		    });     
		    
		    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
			  }
			});
		    alertDialog.show();	
		}
		else {
			deletePhoto();			
		}
	}
	
	/**
	 * Removes each selected photo from the database, from disk and from _disps, then tells the
	 * parent to refresh and rebuilds the grid, since tile positions shift after removals.
	 */
	public void deletePhoto(){
		String path;	
		PhotoAction disp;
		int	i;
		int cnt = 0;
		File oFile;
		
		// Walking from the end means removing index i never shifts the entries still to be
		// visited, which all have smaller indexes.
		for (i = _disps.size()-1; i >= 0; i--) {
			disp = (PhotoAction) _disps.get(i);
			if (disp.isSelected()) {
				path = disp.getImageLocation();		
				PersistManager.getInstance().deletePersistable(PictureInfo.class, "PICT_PATH = '" + escapeSql(path) + "'");
				oFile = new File(path);
				oFile.delete();
				_disps.remove(i);
				cnt++;
				_selectedCnt--;
			}
		}
		
		// The refresh goes out only when something was deleted, a handler is set and AlbumsReview
		// has not already raised dirtyFlag.
		if (cnt > 0 && _parentMsgHandler != null && AlbumsReview.dirtyFlag == false) {
			Message msg = Message.obtain();
			msg.what = Define.ACTIVITY_RESULTS_REFRESH_ALBUM;
			// the photos may come from any album: -1 lets AlbumsReview rebuild every tile
			msg.arg1 = -1;
			_parentMsgHandler.sendMessage(msg);
		}
		
		//select one item at a time
		if (_selectedCnt > 1){
			enableButtonsForSingleItem(false);
		}
		else{
			enableButtonsForSingleItem(true);
		}
		
		// createViews reindexes the remaining entries and starts a new tile chain on a fresh copy
		// of the list, so any chain still running for the old list stops.
		_mainLayout.removeAllViews();
		createViews();
	}

	/**
	 * Same toggle as the edit-mode branch of onClick, but the caller chooses the state; a tile
	 * without a selection image is ignored, and the count never drops below zero.
	 */
	@Override
	protected void doSetSelected(View pressed, boolean selected) {
		if (((AlbumView)pressed).getVisibilityLeftImage() == null)
			return;
		if (selected == true) {
			((AlbumView)pressed).setVisibilityLeftImage(View.VISIBLE);
			((PhotoAction) ((AlbumView)pressed).getDisplayable()).select(true);
			_selectedCnt++;			
		}
		else{
			((AlbumView)pressed).setVisibilityLeftImage(View.INVISIBLE);
			((PhotoAction) ((AlbumView)pressed).getDisplayable()).select(false);
			_selectedCnt--;
			if (_selectedCnt < 0) {
				_selectedCnt = 0;
			}
		}		
	}
	
	/**
	 * Move selected photos to a given Album  
	 */
	void movePhotos() {
		int i;
		String path, oldpath, folder;
		AlbumAction adisp;
		PhotoAction pdisp;
		long oldAlbumID = -1;
		
		// The target is the album at _selectedAlbumIdx in the parent's list, which showAlbumsMenu
		// sets from the chosen row just before calling this.
		adisp = (AlbumAction) ParentActivity.getDisplayableList().get(_selectedAlbumIdx);
		folder = adisp.get_info().get_localPath();
		PictureInfo pinfo;
		
		int movedCount = 0;
		// Walking backwards matches deletePhoto; entries are not removed here (the list is reloaded
		// after the loop), so the order only affects the message order.
		for (i = _disps.size()-1; i >= 0; i--) {
			pdisp = (PhotoAction) _disps.get(i);
			if (pdisp.isSelected()) {
				oldpath = pdisp.getImageLocation();
				pinfo = (PictureInfo)PersistManager.getInstance().findPersistable(PictureInfo.class, "PICT_PATH = ?", 
						new String[]{oldpath},null,null,null,null);
				if (pinfo != null)
					oldAlbumID = pinfo.get_albumID();
				else
					oldAlbumID = -1;
					
				// A photo counts as moved only when a non-null path is returned that differs from
				// the old one ignoring case; a null or identical path sends no message for it.
				path = AlbumManager.movePhoto(oldpath, folder);
				
				if (path != null && !path.equalsIgnoreCase(oldpath)) {
					movedCount++;
					if (_parentMsgHandler != null) {
						Message msg = Message.obtain();
						msg.what = Define.ACTIVITY_RESULTS_REFRESH_ALBUM;
						// One message is sent per moved photo with the source album's index in the
						// parent's list (-1 when not listed), followed by one final message for the
						// target index.
						msg.arg1 = -1;
						List albums = ParentActivity.getDisplayableList();
						// The scan does not stop at a match, so if two listed albums had the same
						// id the later index would be sent.
						for (int k = 0; albums != null && k < albums.size(); k++)
							if (((AlbumAction)albums.get(k)).get_info().get_id() == oldAlbumID)
								msg.arg1 = k;
						_parentMsgHandler.sendMessage(msg);
					}
				}
			}
		}
		
		if (movedCount >0 && _parentMsgHandler != null){
				Message msg = Message.obtain();
				msg.what = Define.ACTIVITY_RESULTS_REFRESH_ALBUM;
				msg.arg1 = _selectedAlbumIdx;
				_parentMsgHandler.sendMessage(msg);
		}
		if (movedCount > 0) {
			// the moved photos have new paths: reload them and redraw without marks
			loadImages();
			_selectedCnt = 0;
			createViews();
		}
	}
	
	/**
	 * Collects the paths of selected photos, last list entry first, and hands them as file URIs to
	 * a system chooser for ACTION_SEND_MULTIPLE; nothing opens when none are selected.
	 */
	void sendPhotos() {
		int i;
		List mediaUris;
		ArrayList<Uri> uris;
		Uri uri;
		String path;
		PhotoAction pdisp;
		
		mediaUris = new ArrayList();
		
		for (i = _disps.size()-1; i >= 0; i--) {
			pdisp = (PhotoAction) _disps.get(i);
			if (pdisp.isSelected()) {
				path = pdisp.getImageLocation();
				mediaUris.add(path);
			}
		}
		
		if (mediaUris.size() > 0) {
		
		  uris = new ArrayList();
		  
		  for ( String file : (List<String>) mediaUris )
		    {
		     uri = Uri.fromFile(new File(file));
		     uris.add(uri);
		    }
		  
		  Intent intent = new Intent();
		  intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  // The MIME type is fixed at image/jpg for every file, whatever its actual format.
		  intent.setType("image/jpg");
		  
		  intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		  Intent chooserIntent = Intent.createChooser(intent, getString(R.string.chooser_title));
		  chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  startActivity(chooserIntent);
		}
	   }

	/**
	 * Stages each selected photo through PreviewLayout.PecanSend and reports how many were staged;
	 * when the user is not set up with Facebook it starts that setup and stages nothing.
	 */
	void shareAlbums() {
		PhotoAction disp;
		int i;
		int cnt = 0;
		
		if (FacebookProcessor.isUserSetup(getApplicationContext()) == false)
		{
			UserSetupResolver.getInstance().setupUser(AllPhotos.this);
			return;
		}
			
		for (i = _disps.size()-1; i >= 0; i--) {
			disp = (PhotoAction) _disps.get(i);
			if (disp.isSelected()) {
				// Only photos for which PecanSend returns true are counted, so the toast can
				// report fewer than were selected.
				if (PreviewLayout.PecanSend(disp.getImageLocation()))
					cnt++;
			}
		}
		
		if (cnt > 0) {
			Toast.makeText(getBaseContext(), String.format(getString(R.string.photos_staged), cnt), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds a single-choice dialog with one row per album in the parent's list, each with a small
	 * preview and its description; choosing a row moves the selected photos there.
	 */
	public void showAlbumsMenu() {
		AlertDialog alertDialog;
		BitmapFactory.Options bmoptions;
		List albumsList;
		ImageMenuOption[] opArray;
		int idx, opIdx, i; 
		AlbumAction adisp;
		Bitmap bmp;

		bmoptions = new BitmapFactory.Options();
		// A sample size of 16 decodes each preview at 1/16 of the width and height, so a 1600x1200
		// cover loads as 100x75.
		bmoptions.inSampleSize = 16;
		
		albumsList = this.ParentActivity.getDisplayableList();
        if (albumsList != null)
        	i = albumsList.size();
        else
        	i = 0;
		
		if (i == 0) {
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.alert_title_app);
			alertDialog.setMessage(getString(R.string.no_albums_found));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			      return;
			   }
			}); 
			alertDialog.show();
			return;
		}

		opArray = new ImageMenuOption[albumsList.size()];
		
		idx = opIdx = 0;
		// One option is added for every album, in the parent's list order, which keeps a dialog
		// row position equal to the album's index in that list.
		while (idx < albumsList.size()) {
			// set the option image and name
			adisp = (AlbumAction) albumsList.get(idx);
			String imageLocation = adisp.getImageLocation();
			
			if (imageLocation == null) {
				Log.w("AllPictures.showAlbumsMenu()", "Album path is NULL");
				bmp = ImageUtils.getDefaultAlbumBitmapFromResource(getApplicationContext(), 16);
			}
			else
				bmp = BitmapFactory.decodeFile(imageLocation, bmoptions);
			opArray[opIdx++] = new ImageMenuOption(bmp, adisp.getDescription());
			idx++;
		}
		
		if (opIdx == 0) {
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.alert_title_app);
			alertDialog.setMessage("No Albums found");
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			      return;
			   }
			}); 
			alertDialog.show();
			return;
		}
		
		// show the menu window
		ImageMenuAdapter adapter = new ImageMenuAdapter(this, opArray);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Album");
		// -1 means no row starts checked, so the first tap is always a new choice.
		builder.setSingleChoiceItems(adapter, 
				-1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						// The row position is used directly as the index into ParentActivity's
						// list; this holds only while that list is unchanged since the dialog was
						// built.
						_selectedAlbumIdx = item;
						movePhotos();
					}
				}
		); 
		
		builder.show();		
		return;			
	}

	@Override
	protected void onDestroy() {
		_mainLayout.removeAllViews();
		int count = _mainLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = _mainLayout.getChildAt(i);
			if (v != null && v instanceof ImageView)
				((ImageView)v).destroyDrawingCache();
		}
        super.onDestroy();
	}
    
    /**
	*Receive Activity Result
	*
	*/
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request codes 2, 3 and 4 come from onButtonTag (Where, What, Who); any non-OK result
		// clears that tag in TagManager, and the summary text is refreshed after every result,
		// including unknown codes.
		if(requestCode == 1){
			if(resultCode == Activity.RESULT_OK){
				// For code 1, an OK result with no data leaves the who-tag as it was, while a
				// returned URI is queried and turned into a who-tag from the cursor.
				if(data == null){// Manual
										
				}else{
					//AutoContact
					Cursor cursor = managedQuery(data.getData(), null, null, null, null);
					TagManager.getInstance().createWhoTagFromCursor(cursor);
				}
			}else{
				TagManager.getInstance().setWhoTag(null);//write null if nothing was returned
			}
		}
		if(requestCode == 2){
			if(resultCode == Activity.RESULT_OK){
				WhereTag whereTag = (WhereTag)data.getExtras().getSerializable("whereTag");
				TagManager.getInstance().setWhereTag(whereTag);
			}else{
				TagManager.getInstance().setWhereTag(null);
			}
		}
		if(requestCode == 3){
			if(resultCode == Activity.RESULT_OK){
				WhatTag whatTag = (WhatTag)data.getExtras().getSerializable("whatTag");
				TagManager.getInstance().setWhatTag(whatTag);
			}else{
				TagManager.getInstance().setWhatTag(null);
			}
		}
		if(requestCode == 4){
			if(resultCode == Activity.RESULT_OK){
				WhoTag whoTag = (WhoTag)data.getExtras().getSerializable("who_tag");
				TagManager.getInstance().setWhoTag(whoTag);
			}else{
				TagManager.getInstance().setWhoTag(null);
			}
		}
		updateTagText();
	}
	
	/**
	 * Called through TagButtonClickListener by reflection, so it must stay public with this exact
	 * signature or onCreate cannot find it; more than one branch can run if a tag matches several
	 * constants.
	 */
	public void onButtonTag(ButtonEx button){
		Log.i("onButtonTag", "Executed");
		if(((String)button.getTag()).equalsIgnoreCase(WHO)){
			startActivityForResult(new Intent(getApplicationContext(), WhoTagActivity.class), 4);
		}		
		if(((String)button.getTag()).equalsIgnoreCase(WHERE)){
			startActivityForResult(new Intent(getApplicationContext(), WhereTagActivity.class), 2);
		}
		if(((String)button.getTag()).equalsIgnoreCase(WHAT)){
			startActivityForResult(new Intent(getApplicationContext(), WhatTagActivity.class), 3);
		}
	
		// Save stores the tag on the selected photos and then clears it, while Pin below stores it
		// and keeps it, so the same tag can be applied to further photos.
		if(((String)button.getTag()).equalsIgnoreCase(SAVE)){
			saveTag();
			clearTag();
		}
		if(((String)button.getTag()).equalsIgnoreCase(REMOVE)){
			clearTag();
		}
		if(((String)button.getTag()).equalsIgnoreCase(PIN)){
			saveTag();
		}
	}
	
	/**
	 * In edit mode a tap toggles the tile's selection mark and the count; outside edit mode it
	 * plays an animation and then opens the photo.
	 */
	@Override
	public void onClick(View v) {
		
		if (_editMode) {
		
			Integer vis = ((AlbumView)v).getVisibilityLeftImage();
			
			// A tile without a selection image returns null here and cannot be selected.
			if (vis == null) {
				return;
			}
			
			if (vis != View.VISIBLE) {
				((AlbumView)v).setVisibilityLeftImage(View.VISIBLE);
				((PhotoAction) ((AlbumView)v).getDisplayable()).select(true);
				_selectedCnt++;			
			}
			else{
				((AlbumView)v).setVisibilityLeftImage(View.INVISIBLE);
				((PhotoAction) ((AlbumView)v).getDisplayable()).select(false);
				_selectedCnt--;
				if (_selectedCnt < 0) {
					_selectedCnt = 0;
				}
			}
			
			if (_selectedCnt > 1){
				enableButtonsForSingleItem(false);
			}
			else{
				enableButtonsForSingleItem(true);
			}
		}
		else {
			setFadeoutAnimation(v);
		}
	}
	
	/**
	 * Opens the photo only when the animation ends, in onAnimationEnd, so the tile's alpha change
	 * from 0.1 to 1.0 is shown before PhotoView starts.
	 */
	private void setFadeoutAnimation(final View v) {
		Animation anim = new AlphaAnimation(0.1f, 1.0f);
		anim.setDuration(Define.FADE_OUT_DURATION_MS);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				PhotoAction disp = (PhotoAction) ((AlbumView)v).getDisplayable();
				// The tile's index becomes the cursor that getPrevImage and getNextImage move from
				// while PhotoView is open.
				_currentImage = disp.getIndex();
				displayPhoto(disp.getImageLocation());
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		v.startAnimation(anim);
	}
	
	/**
	 * Finds the layout parts and looks up onButtonTag by reflection; getMethod only finds public
	 * methods, and failures are printed and leave the tag listener null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.all_photos);
		_li = getLayoutInflater();
		_mainLayout = (LinearLayout)findViewById(R.id.photos_mainlayout);
		_controlsScrollView = (HorizontalSlider)findViewById(R.id.photos_controllayout);
		_optionsScrollView = (HorizontalSlider)findViewById(R.id.tag_options_scroll_view);	
		tagSummaryTextView = (TextView)findViewById(R.id.tag_summary_textview);
	
		try {
			Method method=this.getClass().getMethod("onButtonTag", ButtonEx.class);		
			_tagClickListener = new TagButtonClickListener(this, method);	
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		// The progress shown here is hidden by the final task of the tile chain in
		// ImagePairLoadingTask.onPostExecute.
		initProgress("Loading Photos", "Please Wait...");
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats of a held menu key are consumed, so only the first press reaches the base class.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			if(event.getRepeatCount() > 0)
	           return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The first long click turns on edit mode and toggles the pressed tile; later long clicks in
	 * edit mode toggle nothing and only make sure the control bar is shown.
	 */
	@Override
	public boolean onLongClick(View v) {

		if (_editMode == false) {
			
			_editMode = true;
			
			{
				Integer vis = ((AlbumView)v).getVisibilityLeftImage();
				
				if (vis != null) {
					if (vis != View.VISIBLE) {
						((AlbumView)v).setVisibilityLeftImage(View.VISIBLE);
						((PhotoAction) ((AlbumView)v).getDisplayable()).select(true);
						_selectedCnt++;			
					}
					else{
						((AlbumView)v).setVisibilityLeftImage(View.INVISIBLE);
						((PhotoAction) ((AlbumView)v).getDisplayable()).select(false);
						_selectedCnt--;
						if (_selectedCnt < 0) {
							_selectedCnt = 0;
						}
					}
				}
			}
		}

		// The control buttons are created once, the first time the bar is found empty, and reused
		// after that.
		if (_controlsScrollView.getButtonsCount() == 0) {
			initControlButtons(UIParams.getInstance().get_controlAlbumPhotosProperties(), _controlsScrollView, _albumPhotosButtonListener, R.layout.button_image_layout);
		}
		
		if (_selectedCnt > 1){
			enableButtonsForSingleItem(false);
		}
		else {
			enableButtonsForSingleItem(true);					
		}
		
		_controlsScrollView.setVisibility(View.VISIBLE);
		
		// Returning true consumes the long click, so Android does not also deliver a click to
		// onClick for the same press.
		return true;
	}	

	/**
	 * Dispatches a control-bar button by its tag string, compared ignoring case; any exception is
	 * caught and logged so that a failing action does not close the activity.
	 */
	View.OnClickListener _albumPhotosButtonListener = new View.OnClickListener() {
		public void onClick(View v) {

			String id;

			try {
				id = v.getTag().toString();
				if (id.compareToIgnoreCase("move") == 0){
					showAlbumsMenu();
				}
				else if (id.compareToIgnoreCase("delete") == 0) 
				{
					doDelete();
				}
				else if (id.compareToIgnoreCase("share") == 0) 
				{
					shareAlbums();
				}
				else if (id.compareToIgnoreCase("sendto") == 0)
				{
					//Sends the photo(s) to a desired application chosen dynamically by the OS. 
					sendPhotos();
				}
				else if (id.compareToIgnoreCase("tags") == 0)
				{
					showTags(v);				
				}
				else if (id.compareToIgnoreCase("hide") == 0)
				{
					// Hide leaves edit mode, hides the control, tag and summary bars, and clears
					// the selection marks of the tiles in _mainLayout.
					_editMode = false;
					_controlsScrollView.setVisibility(View.INVISIBLE);
					tagSummaryTextView.setVisibility(View.INVISIBLE);
					_optionsScrollView.setVisibility(View.INVISIBLE);
	                clearSelectionMarks(_mainLayout, false, 0);
				}
				else //Should NOT happen
				{
					Toast.makeText(getApplicationContext(), "UNKNOWN OPTION: " + id, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e("AlbumsReview._albumsReviewButtonListener.onClick()", e.getMessage());
			}
		}
	};


	/**
	 * Toggles the tag bar: hiding it releases the pressed look of v, and showing it refills the
	 * bar from fillTagBar, so its list of stored tags is rebuilt each time it opens.
	 */
	@Override
	public void showTags(View v)
	{
		if (_optionsScrollView.isShown()){
			_optionsScrollView.setVisibility(View.INVISIBLE);
			if(v != null)
			{
				v.setPressed(false);
				v.invalidate();
			}			
		}
		else{
			if(v != null)
			{
				v.setPressed(true);
				v.invalidate();
			}
			fillTagBar(this, _optionsScrollView, _tagClickListener, v);
			
			// A 200 pixel fading edge marks that the bar scrolls when more tags exist than fit.
			_optionsScrollView.setFadingEdgeLength(200);
			_optionsScrollView.setVisibility(View.VISIBLE);
			showTagSummary();
		}	
	}
	/**
	 * Fills a tag bar: What, Who, Where, Remove, Save (tagged Pin), then the stored tags with the
	 * icon of v, the button that opened it. AllPictures shows the same bar.
	 */
	static void fillTagBar(Context context, HorizontalSlider slider, TagButtonClickListener listener, View v)
	{
		// Clears the slider first, so each call rebuilds it from scratch instead of adding to what
		// is there.
		slider.removeChildViews();
		List tagsToShow;

		// v is cast to ButtonEx here even though showTags null-checks it, so a null v fails
		// at this point.
		String resourcename = context.getResources().getResourceName(((ButtonEx)v).get_image());
		// Every stored tag is drawn with the image of v, the button that opened the bar, looked up
		// by resource name.
		tagsToShow = PictureTagManager.getInstance().getTagToShow();
		ControlProperties cp = new ControlProperties("new", "new", null);
		cp.set_imageRes(resourcename);
		// All five fixed buttons share one try, so a failure on one skips the fixed buttons after
		// it, while each stored tag below has its own try and a failure skips only that tag.
		try {
			slider.addControl(new ControlProperties(context.getString(R.string.static_tag_what), 
					context.getString(R.string.static_tag_what), "com.dravonex:drawable/tag_what"), 
					listener, R.layout.button_image_text_layout);
			slider.addControl(new ControlProperties(context.getString(R.string.static_tag_who), 
					context.getString(R.string.static_tag_who), "com.dravonex:drawable/tag_who"), 
					listener, R.layout.button_image_text_layout);
			slider.addControl(new ControlProperties(context.getString(R.string.static_tag_where), 
					context.getString(R.string.static_tag_where), "com.dravonex:drawable/tag_where"), 
					listener, R.layout.button_image_text_layout);
			slider.addControl(new ControlProperties(context.getString(R.string.static_tag_remove), 
					context.getString(R.string.static_tag_remove), "com.dravonex:drawable/recyclebin"), 
					listener, R.layout.button_image_text_layout);
			slider.addControl(new ControlProperties(context.getString(R.string.static_tag_save), 
					context.getString(R.string.static_tag_pin), "com.dravonex:drawable/check"), 
					listener, R.layout.button_image_text_layout);
		} catch (HorizontalSliderException e1) {
			Log.e("Photo.showTags()", e1.getMessage());
		}
		// Each stored tag's button tag is set to its name, so onButtonTag runs its branches only
		// when that name matches one of the fixed constants.
		if(tagsToShow!=null){
			for(Displayable tagChoice : (List<Displayable>)tagsToShow ){
				ControlProperties dbtag = Cometo.DisplayableToControlProperty(tagChoice);
				dbtag.set_imageRes(resourcename);
				dbtag.set_tag(dbtag.get_name());
				if (dbtag != null) {
					try {
						slider.addControl(dbtag, listener, R.layout.button_image_text_layout);
					} catch (HorizontalSliderException e) {
						Log.e("Photo.showTags()", e.getMessage());
					}
				}
			}
		}
	}
	/**
	 * Shows the current tag text from TagManager under the tag bar.
	 */
	private void showTagSummary(){
		
		tagSummaryTextView.setText(TagManager.getInstance().getTagText());
		tagSummaryTextView.setVisibility(View.VISIBLE);

	}

	/**
	 * Refreshes only the text, leaving visibility as it is; it runs after every activity result
	 * and after clearTag.
	 */
	protected void updateTagText(){
		tagSummaryTextView.setText(TagManager.getInstance().getTagText());
		
	}
	/**
	 * Hides the tag bar and summary and empties the current tag in TagManager; the summary uses
	 * GONE here, so it also gives up its layout space.
	 */
	private void clearTag(){
		_optionsScrollView.setVisibility(View.INVISIBLE);
		tagSummaryTextView.setVisibility(View.GONE);
		TagManager.getInstance().clearTag();
		updateTagText();
	}
	/**
	 * Applies the current tag to every selected photo through TagManager, then queues an
	 * add-caption message with the summary text for each photo whose send status calls for it.
	 */
	private void saveTag(){
		
		String picPath;

		if(tagSummaryTextView.getText() != null){
			for (int i = _disps.size()-1; i >= 0; i--){
				PhotoAction disp = (PhotoAction)_disps.get(i);
				if (disp.isSelected()){
					picPath = disp.getImageLocation();
					PictureInfo pi = TagManager.getInstance().saveTag(picPath,true);	
					// A caption is queued only when the send status is set and is neither
					// SEND_STATUS_NOT_REQUESTED nor SEND_STATUS_FAILED; photos never sent or whose
					// send failed get the tag stored locally only.
					if(pi.get_sendStatus() != null && (pi.get_sendStatus() != Define.SEND_STATUS_NOT_REQUESTED
							&& pi.get_sendStatus() != Define.SEND_STATUS_FAILED )){
						// The message carries the picture id as text and the summary text encoded
						// with the platform default charset.
						MessageQueue.getQueue().addMessage(Define.MSG_QUEUE_TYPE_ADD_CAPTION, pi.get_id().toString(), tagSummaryTextView.getText().toString().getBytes());
					}	

				}
			}

		}
	}
	
	/**
	 * Rebuilds the grid from the current _disps without reloading from the database.
	 */
	@Override
	protected void onRefreshView() {
		createViews();
	}
	
	/**
	 * Builds one block of up to three tiles in the background, adds it on the UI thread, and then
	 * starts the next task three indexes lower, so blocks appear one after another instead of all
	 * at once.
	 */
	class ImagePairLoadingTask extends AsyncTask<Integer, Void, VerticalTripleView> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs those in order, so
		 * the value is visible there.
		 */
		Integer _idx = 0;
		// the list of this task's chain, taken on the UI thread when the task is made
		final List _list = _chainDisps;
				
		/**
		 * Adding the block, hiding progress and starting the next task all happen here, on the UI
		 * thread.
		 */
		@Override
		protected void onPostExecute(VerticalTripleView vv) {
			if (_list != _chainDisps) {
				return; // a newer chain lays out the tiles now
			}
			if (vv != null) {
				_mainLayout.addView(vv);
			}
			
			// A negative index marks the end of the chain: that task built nothing, so progress is
			// hidden instead of starting another task.
			if (_idx < 0){
				hideProgress();
			}
			else {
				// For example, with 7 photos the chain builds blocks for indexes 6, 5, 4, then 3,
				// 2, 1, then 0 alone, and the task at -3 ends it.
				new ImagePairLoadingTask().execute(_idx-3);
			}
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected VerticalTripleView doInBackground(Integer... params) {
			
			_idx = params[0];
			
			if (_idx < 0) {
				return null;
			}
			
			// Each block is a fresh view from the albums_double_template layout, with 1 pixel side
			// padding and 5 pixels above and below.
			VerticalTripleView v = VerticalTripleView.getVerticalTripleView(_li, R.layout.albums_double_template, null);
			v.setPadding(1, 5, 1, 5);
			
			// A block holds _list[_idx], then _idx-1 and _idx-2 only when they are non-negative,
			// so the last block can hold just one or two tiles.
			addSingleView(_li, v, (Displayable)_list.get(_idx));
			if (_idx-1 >= 0) {
				addSingleView(_li, v, (Displayable)_list.get(_idx-1));
			}
			if (_idx-2 >= 0) {
				addSingleView(_li, v, (Displayable)_list.get(_idx-2));
			}
																
			return v;
		}
		
	}
	
	/**
	 * Rebuilds _disps and _pictureInfoMap from every stored PictureInfo, dropping any selection
	 * held by the previous list; a null result from the database leaves both empty.
	 */
	@Override
	public List loadImages() {
		
		String path;
		PictureInfo pinfo;
		List plist;
		PhotoAction disp;
		
		Log.d("AllPhotos", "+loadImages()");
		
		_disps = new ArrayList();
		_pictureInfoMap.clear();
		
		plist = PersistManager.getInstance().retrieveAll(PictureInfo.class);
		
		if (plist != null) {
			Iterator<Persistable> it = plist.iterator();
			while (it.hasNext()) {
				pinfo = (PictureInfo)it.next();
				
				if (pinfo != null) {
					path = pinfo.get_pictPath();
					
					// If two rows share a path, the map keeps the later one while the list holds
					// an entry for each.
					_pictureInfoMap.put(path, pinfo);
			
					disp = new PhotoAction(path);
					// Each entry's index starts as its list position, which createViews resets
					// again before every layout.
					disp.setIndex(_disps.size());
					_disps.add(disp);
				}
			}
		}
		return _disps;
	}	
	
	/**
	 * Runs after loadImages has filled _disps and starts the first layout of the grid.
	 */
	@Override
	public void onImagesLoaded()
	{
		createViews();
	}
	
	/**
	 * Create visual blocks of up to 3 scaled images in each block.
	 * Display them inside _mainLayout
	 */
	private void createViews()
	{
		// Clearing the layout first keeps old blocks from staying beside the new ones.
		_mainLayout.removeAllViews();
		// a tile opens PhotoView at its list place, which shifts after a delete
		for (int i = 0; (_disps != null) && (i < _disps.size()); i++) {
			((PhotoAction)_disps.get(i)).setIndex(i);
		}
		// The copy is made before the first task, so that task's field initializer captures this
		// list and any older chain sees a different list and stops.
		_chainDisps = (_disps != null) ? new ArrayList(_disps) : null;
		if ((_disps != null) && _disps.size() >  0) {
			// The chain starts at the last index and works toward 0; with an empty or null list no
			// task starts and the grid stays empty.
			new ImagePairLoadingTask().execute(_disps.size()-1);
		}
	
	}
	
	/**
	 * Converts the 85 dp tile size to pixels, truncating; at density 1.5 that is 127 pixels (127.5
	 * truncated).
	 */
	public int getTileWidth() {
		float density = getResources().getDisplayMetrics().density;
		return  (int) (IMG_WIDTH * density);
	}
	
	public int getTileHeight() {
		float density = getResources().getDisplayMetrics().density;
		return (int) (IMG_HEIGHT * density);
	}
	
	/**
	 * Chooses the right-hand status icon for a tile: an uploaded photo (remote location set) shows
	 * the me icon first; otherwise a queued, staged or failed send status picks its icon, and any
	 * other status keeps iconID.
	 */
	private int getFacebookStatusIcon(int iconID, String imgLoc){
		int status = iconID;
		PictureInfo pi = (PictureInfo)_pictureInfoMap.get(imgLoc);
		if( pi.get_remoteLocation() != null){//check if there is a remote location
			status = R.drawable.me;
		}
		else if(pi.get_sendStatus() != null){
			if(pi.get_sendStatus() == Define.SEND_STATUS_QUEUED){
				status = R.drawable.master_upload;//upload			
		}
			if(pi.get_sendStatus() == Define.SEND_STATUS_STAGED){
				status = R.drawable.staged; //cloud
			}
			else if(pi.get_sendStatus() == Define.SEND_STATUS_FAILED){
				status = R.drawable.share_status_missing;
			}
		}
		return status;
	}
	/**
	 * Inflates one tile for disp with the default photo image, a status icon only when the photo's
	 * path is in _pictureInfoMap, and this activity as its click and long-click listener, then
	 * adds it to block v at the scaled tile size.
	 */
	final void addSingleView(LayoutInflater li, VerticalTripleView v, Displayable disp) {
		AlbumView av;
		
		av = (AlbumView)li.inflate(R.layout.album_view, null);
		
		// Zero tells initAll to hide that image, so no center icon is shown and no right icon
		// unless getFacebookStatusIcon picks one.
		int centerImgRes = 0;//0 is visibility GONE
		int rightImgRes = 0;

		String path = ((PhotoAction)disp).getImageLocation();
		
		// getFacebookStatusIcon reads the map entry without a null check, so it is only called
		// once the path is known to be in the map.
		if (path !=null && _pictureInfoMap.containsKey(path)) {
			rightImgRes = getFacebookStatusIcon(rightImgRes, path);
		}
		
		av.setLongClickable(true);
		av.initAll(disp, R.drawable.photo_default, rightImgRes, centerImgRes, getTileWidth(), getTileHeight(), 0);
		av.setOnLongClickListener(this);
		av.setOnClickListener(this);
		
		TextView tv = (TextView)av.findViewById(R.id.album_summary_text);
		tv.setVisibility(View.INVISIBLE);
				
		v.addView(av, getTileWidth(), getTileHeight());
		av.invalidate();
	}
	
	/**
	 * Counts the current list, or 0 before the first load.
	 */
	@Override
	public Long getImagesCount() {
		return (_disps != null) ? (long)_disps.size() : 0;
	}
	
	/**
	 * Moves the cursor back one and returns that photo; at index 0 or below it returns null and
	 * leaves the cursor unchanged.
	 */
	@Override
	public Displayable getPrevImage() {
		PhotoAction pa;
		
		if (_currentImage <= 0) {
			return null;
		}
		
		_currentImage--;
		pa = (PhotoAction) _disps.get(_currentImage);
		
		return (pa != null) ? pa: null;
	}

	@Override
	public Displayable getNextImage() {
		PhotoAction pa;
		
		// The cursor stops at the last index, and null is returned when no image is current;
		// index -1 (left by deleting the first image) gives the first image.
		if (_currentImage >= -1) {
			if (_currentImage < _disps.size()-1) {
				_currentImage++;
				pa = (PhotoAction) _disps.get(_currentImage);
			}
			else {
				pa = null;
			}
		}
		else {
			pa = null;
		}
		
		return (pa != null) ? pa: null;
	}

	/**
	 * Removes only the current entry from _disps, leaving storage and the tile views untouched;
	 * nothing happens when the cursor is out of range.
	 */
	@Override
	public void currentImageDeleted(int pos) {
		
		if ((_currentImage < 0) || (_currentImage >= _disps.size()))
			return; 
		
		// After removing the entry, pos shifts the cursor, which is clamped into range only when
		// pos is non-zero; with pos 0 the cursor moves back one, so getNextImage returns the
		// image that slid into the removed place, unless the last image was removed.
		_disps.remove(_currentImage);
		
		// With 5 images and the cursor at 2, pos 0 removes it and sets the cursor to 1, so
		// getNextImage returns what was index 3; with the cursor at 4 and pos 1, the cursor
		// becomes 5 and is clamped to 3.
		_currentImage += pos;
		
		if (pos != 0) {
			if (_currentImage < 0) {
				_currentImage = 0;
			}
			else {
				if (_currentImage >= _disps.size()) {
					_currentImage = _disps.size()-1;
				}
			}
		}
		else if (_currentImage < _disps.size()) {
			_currentImage--;
		}
	}

}
