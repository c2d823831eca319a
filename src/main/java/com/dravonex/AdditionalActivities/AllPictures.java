/*
 * Shows every picture recorded in the PICTURES table in a grid, newest first, and lets the user
 * open one, or select several and delete, move, send, share or tag them. onCreate reads each
 * picture's path and send state into _picturesPaths and _pictureInfoMap, and hands the same path
 * list to ImageAdapter, so removals in the activity change the adapter's count directly.
 * Thumbnails are decoded on a background thread fed through the adapter's mQueue, and the results
 * go back to the UI thread through UpdateImageRunnable and updateImageAtPosition. A long press
 * enters edit mode and shows the control bar, whose buttons act on the selected tiles. A plain tap
 * opens PhotoView with this activity as its image provider, so _currentImage drives next and
 * previous browsing there.
 */
package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonex.API.Displayable;
import com.dravonex.API.ImageProvider;
import com.dravonex.Cometo;
import com.dravonex.Define;
import com.dravonex.R;
import com.dravonex.communication.MessageQueue;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.dataEntities.WhatTag;
import com.dravonex.dataEntities.WhereTag;
import com.dravonex.dataEntities.WhoTag;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.helpers.AlbumAction;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.ControlProperties;
import com.dravonex.helpers.ImageMenuOption;
import com.dravonex.helpers.PhotoAction;
import com.dravonex.helpers.TagButtonClickListener;
import com.dravonex.helpers.TagManager;
import com.dravonex.helpers.UserSetupResolver;
import com.dravonex.management.UIParams;
import com.dravonex.persist.PersistManager;
import com.dravonex.subviews.PreviewLayout;
import com.dravonex.utils.ImageUtils;
import com.dravonex.widgets.ButtonEx;
import com.dravonex.widgets.HorizontalSlider;
import com.dravonex.widgets.ImageMenuAdapter;
import com.dravonex.widgets.ImageThumbView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The AllPictures shows all available pictures from all Albums
 * 
 *
 */
public class AllPictures extends Activity implements View.OnClickListener, View.OnLongClickListener, ImageProvider {

	/**
	 * Tile size in density-independent units; getTileWidth and getTileHeight scale it by the
	 * screen density before use.
	 */
	private static int IMG_WIDTH = 85;
	private static int IMG_HEIGHT = 85;
	/**
	 * Static, so it is shared by every instance; movePhotos posts album refresh messages to it,
	 * and deletePhotos marks AlbumsReview dirty only when it is set.
	 */
	static Handler _parentMsgHandler = null;
	
	public static AlbumInfo albumInfo = null;
	/**
	 * When set, it supplies the album list for the move menu and for movePhotos; when null, both
	 * fall back to AlbumManager's albums, so the menu index and the list movePhotos reads come
	 * from the same source.
	 */
	public static ImageLoadingActivity ParentActivity = null;
	
	/**
	 * Set in onCreate and used by ImageAdapter.getView to inflate new tiles, so the adapter must
	 * not build views before onCreate has run.
	 */
	LayoutInflater _li = null;
	
	/**
	 * The control bar shown on a long press; its buttons are added only once, the first time it is
	 * found empty.
	 */
	HorizontalSlider _controlsScrollView = null;
	/**
	 * The tag bar, filled and toggled by showTags and hidden by clearTag and the hide button.
	 */
	HorizontalSlider _optionsScrollView = null;
	TextView tagSummaryTextView = null;
	TagButtonClickListener _tagClickListener = null;
	
	/**
	 * The number of marked tiles, kept by doSetSelected and toggleSelectedMark; doDelete reads it
	 * to skip or word the confirmation, and a count above one disables the tags button.
	 */
	int _selectedCnt = 0;
	/**
	 * While true, a tap toggles a tile's mark instead of opening the photo; onLongClick sets it
	 * and the hide button clears it.
	 */
	boolean _editMode = false;
	/**
	 * Picture paths in grid order. It is the same list object the adapter holds as mPictures, so
	 * every removal here must be matched by ImageAdapter.removed at the same position to keep the
	 * thumbnail lists aligned.
	 */
	List _picturesPaths = null;
        
        /**
         * The send state of one picture as read from its PICTURES row; getFacebookStatusIcon turns
         * it into the tile's status icon.
         */
        static class FbPictInfo {
            public String mRemoteLocation;
            public Integer mSendStatus;
            
            public FbPictInfo(String rl, Integer ss) {
                mRemoteLocation = rl;
                mSendStatus = ss;
            }
        }
        /**
         * Maps a picture path to its FbPictInfo. Tiles look up their status icon here, and
         * movePhotos copies the entry to the new path, so a moved tile keeps its icon.
         */
        HashMap _pictureInfoMap = new HashMap();
        
	/**
	 * Index into the album list chosen in the move menu; it stays -1 until an album is picked.
	 */
	int _selectedAlbumIdx = -1;
	/**
	 * Static flag set by _albumsHandler when a refresh message arrives; onResume clears it and
	 * redraws the grid.
	 */
	public static boolean dirtyFlag = false;
	
	/**
	 * A tile whose left image visibility is null is left untouched. Otherwise selecting shows the
	 * mark and adds one to the count, while deselecting lowers the count only for a tile that was
	 * selected.
	 */
	protected void doSetSelected(View v, boolean select) {
		Integer visibility = ((ImageThumbView)v).getVisibilityLeftImage();
		if (visibility == null) return;
		
		if (select) {
			((ImageThumbView)v).setVisibilityLeftImage(View.VISIBLE);
			((ImageThumbView)v).select(true);
			_selectedCnt++;
		} else {
			// only a view that was selected lowers the count
			if (((ImageThumbView)v).selected())
				_selectedCnt--;
			((ImageThumbView)v).setVisibilityLeftImage(View.INVISIBLE);
			((ImageThumbView)v).select(false);
			// The count never goes below zero.
			if (_selectedCnt < 0)
				_selectedCnt = 0;
		}
	}
	
	private ImageThumbView addSingleView(LayoutInflater li, String path) {
		ImageThumbView mainLayout = (ImageThumbView)li.inflate(R.layout.single_image_view, null);
                int iconResource = 0;
                if (path != null && _pictureInfoMap.containsKey(path)) {
                    iconResource = getFacebookStatusIcon(iconResource, path);
                }
		
		mainLayout.setLongClickable(true);
		mainLayout.initView(path, R.drawable.album, iconResource, getTileWidth(), getTileHeight());
		
		mainLayout.setOnLongClickListener(this);
		mainLayout.setOnClickListener(this);
		
		return mainLayout;
	}
        
        /**
         * The path must already be a key in _pictureInfoMap, since the entry is read without a
         * null check. A remote location wins over any send status; a status that is set but is
         * neither queued, failed nor staged gives back the icon passed in, which callers pass as
         * 0.
         */
        final int getFacebookStatusIcon(int iconResource, String path) {
            FbPictInfo fbpi = (FbPictInfo)_pictureInfoMap.get(path);
            if (fbpi.mRemoteLocation != null) {
                iconResource = R.drawable.picture_sent;
            } else if (fbpi.mSendStatus != null) {
                if (fbpi.mSendStatus == Define.SEND_STATUS_QUEUED) {
                    iconResource = R.drawable.picture_send_pending; 
                } else if (fbpi.mSendStatus == Define.SEND_STATUS_FAILED) {
                    iconResource = R.drawable.picture_send_failed;
                }
                if (fbpi.mSendStatus == Define.SEND_STATUS_STAGED) {
                    iconResource = R.drawable.picture_staged;
                }
            }
            
            return iconResource;
         }

	/**
	 * Holder for the handler that movePhotos reports album changes to; it is static, so it must be
	 * set before the activity starts and stays set for later instances.
	 */
	public static void setParentHandler(Handler h) {
		_parentMsgHandler = h;
	}
	
	/**
	 * Marks (keepNew true) or unmarks every grid child from startFrom on. These are child indices,
	 * so only tiles on screen are affected, and each one also updates _selectedCnt through
	 * doSetSelected.
	 */
	protected void clearSelectionMarks(boolean keepNew, int startFrom) {
		GridView aView = (GridView)(findViewById(R.id.allPicturesGridView));
		int cntViews = aView.getChildCount();
		
		for (int i = startFrom; i < cntViews; i++) {
			ImageThumbView v = (ImageThumbView)aView.getChildAt(i);
			if (v != null) {
				doSetSelected(v, keepNew);	
			}
		}
	}
	
	// Called if user deletes current image
	@Override
	public void currentImageDeleted(int delta) {
		// With delta 0, the index moves back one, so getNextImage returns the item that slid into
		// the removed slot (unless the last one was removed). A non-zero delta is clamped into the
		// list bounds.
		if (_currentImage >= 0 && _currentImage < _picturesPaths.size()) {
			// The adapter drops the thumbnail at the same position so its lists stay aligned with
			// _picturesPaths.
			_picturesPaths.remove(_currentImage);			
			((ImageAdapter)mGridView.getAdapter()).removed(_currentImage);
			
			// get next/previous if available
			_currentImage += delta;
			// Example: with five pictures and the last one current (index 4), deleting it with
			// delta 0 leaves the size at 4 and the index at 4, so getNextImage returns null and
			// getPrevImage steps back to index 3. With delta -1 at index 0, the index becomes -1
			// and is clamped to 0.
			if (delta != 0) {
				if (_currentImage < 0) {
					_currentImage = 0;
				} else if (_currentImage >= _picturesPaths.size()) {
					_currentImage = _picturesPaths.size() - 1;
				}
			} else if (_currentImage < _picturesPaths.size()) {
				_currentImage--;
			}
		}
	}
		
	@Override
	public void currentImageUpdated(String newImagePath) {
	}
	
	/**
	 * Deletes the selected pictures among the tiles on screen: for each one, the PICTURES row by
	 * path, then the file itself. A picture leaves the list and the adapter only if the file
	 * delete succeeds, while its row is deleted either way; unselected tiles are unmarked as well.
	 */
	public void deletePhotos() {
		GridView aView = (GridView)(findViewById(R.id.allPicturesGridView));
		int cntViews = aView.getChildCount();
		int first = aView.getFirstVisiblePosition();
		int deletedCnt = 0;
		
		// The grid has children only for the rows on screen, child i showing picture first + i.
		// The loop walks backwards so that removing entry first + i from _picturesPaths does not
		// shift the indices still to be visited.
		for (int i = cntViews - 1; i >= 0; i--) {
			Log.d("deletePhotos()", String.format("IDX = %d", i));
			
			ImageThumbView v = (ImageThumbView)aView.getChildAt(i);
			if (v.selected()) {
				Log.d("deletePhotos()", String.format("IDX = %d SELECTED", i));
	
				String imgPath = v.getImageLocation();
	
				// prepare (quotes inside the path are doubled for the SQL literal)
				String strWhere = "PICT_PATH = '" + imgPath.replace("'", "''") + "'";
				
				// delete
				PersistManager.getInstance().deletePersistable(PictureInfo.class, strWhere);
	
				// delete actual picture
				File f = new File(imgPath);
				if (f.delete()) {
					_picturesPaths.remove(first + i);
					((ImageAdapter)aView.getAdapter()).removed(first + i);
					deletedCnt++;
			
					// the tile shows the next picture once the grid redraws: its mark goes too
					doSetSelected(v, false);
				}
			} else {
				this.doSetSelected(v, false);
			}
		}
		
		// Moves the album screen's static flag, but only when a parent handler has been set.
		if (deletedCnt > 0) {
			if (this._parentMsgHandler != null) {
			    AlbumsReview.dirtyFlag = true;
			}
		}
		
		((ImageAdapter)aView.getAdapter()).notifyDataSetChanged();
		
		// After deleting, the tags button is enabled unless more than one mark is still counted.
		if (_selectedCnt > 1) {
			this.enableButtonsForSingleItem(false);
		} else {
			this.enableButtonsForSingleItem(true);
		}
	}
	
	/**
	 * Fills PhotoView's static fields before starting it: the path, and the album name taken from
	 * the album whose id is on the first PICTURES row for that path. The name stays empty when
	 * either query returns null.
	 */
	public void displayPhoto(Object photo) {
		Log.d(this.getClass().getName(), "about to display " + photo);
		PhotoView.photoPath = (String)photo;
		PhotoView.albumName = "";
		
		// quotes inside the path are doubled for the SQL literal
		String strWhere = "PICT_PATH='" + String.valueOf(PhotoView.photoPath).replace("'", "''") + "'";
		List recs = PersistManager.getInstance().retrieveAllWithQuery(PictureInfo.class, strWhere, null, null, null, null, null);
		if (recs != null) {
			String strWhere1 = String.format("ALBUM_ID=%d", ((PictureInfo)recs.get(0)).get_albumID());
			List recs1 = PersistManager.getInstance().retrieveAllWithQuery(AlbumInfo.class, strWhere1, null, null, null, null, null);
			if (recs1 != null)
				PhotoView.albumName = ((AlbumInfo)recs1.get(0)).get_name();
		}	
									
		// PhotoView calls back into this activity for next, previous and deletion, and posts
		// refresh messages to _albumsHandler, which sets dirtyFlag for onResume.
		PhotoView.ImageProvider = this;
		PhotoView.setParentHandler(_albumsHandler);
		Intent intent = new Intent(this, PhotoView.class);
		startActivity(intent);
	}
	
	/**
	 * Only the button tagged "tags" is toggled; tagging is meant for a single selected picture.
	 */
	void enableButtonsForSingleItem(boolean enable) {
		ButtonEx btn = this._controlsScrollView.findButtonByTag("tags");
		if (btn != null) {
			btn.setEnabled(enable);
		}
	}
	
	/**
	 * Adds one button per entry of the configured control list, each wired to onClick and built
	 * from resourceID. If an exception occurs, it is logged and the loop stops, keeping the
	 * buttons added so far.
	 */
	protected void initControlButtons(HorizontalSlider mainView, View.OnClickListener onClick, int resourceID) {
		try {
			List l = UIParams.getInstance().get_controlAllPicturesProperties();

			if (l != null) {
				for(int i = 0; i < l.size(); i++) {			
					ControlProperties cp = (ControlProperties)l.get(i);

					mainView.addControl(cp, onClick, resourceID);
				}	
			}
		} catch (Exception e) {
			Log.e("AllPictures", e.getMessage());
			return;
		}
	}
	
	/**
	 * Moves every selected tile on screen into the album picked in showAlbumsMenu, which must have
	 * set _selectedAlbumIdx. A tile counts as moved only when AlbumManager.movePhoto returns a
	 * path that differs, ignoring case, from the old one.
	 */
	void movePhotos() {
		// started by an Intent there is no parent screen: the albums come from AlbumManager, in
		// the same order as in showAlbumsMenu
		List displayables = ParentActivity != null ? ParentActivity.getDisplayableList() : AlbumManager.getInstance().getAlbumsToShow();
		AlbumAction aa = (AlbumAction)displayables.get(_selectedAlbumIdx);
		String dstDir = aa.get_info().get_localPath();
		
		GridView aView = (GridView)(findViewById(R.id.allPicturesGridView));
		// the children are the rows on screen, child i showing picture first + i
		int cntViews = aView.getChildCount();
		int first = aView.getFirstVisiblePosition();
		int movedCount = 0;
		
		for (int i = cntViews - 1; i >= 0; i--) {
			ImageThumbView v = (ImageThumbView)aView.getChildAt(i);
			if (v.selected()) {		
				String imgPath = v.getImageLocation();
				
				// The old album id is read before the move so the parent can be told which album
				// lost the picture.
				PictureInfo existedPI = (PictureInfo)PersistManager.getInstance().findPersistable(PictureInfo.class, "PICT_PATH = ?", new String[] {imgPath}, null, null, null, null);
				long oldAlbumID = -1;
				if (existedPI != null)
					oldAlbumID = existedPI.get_albumID();
				
				imgPath = AlbumManager.movePhoto(imgPath, dstDir);
				if (imgPath != null && !imgPath.equalsIgnoreCase(v.getImageLocation())) {
					movedCount++;
					// the tile now stands for the photo at its new path
					_pictureInfoMap.put(imgPath, _pictureInfoMap.get(v.getImageLocation()));
					// The list entry keeps its position, so the thumbnail lists need no change;
					// only the path is updated.
					_picturesPaths.set(first + i, imgPath);
					if (_parentMsgHandler != null) {
						Message msg = Message.obtain();
						// album contents changed
						msg.what = Define.ACTIVITY_RESULTS_REFRESH_ALBUM;
						// Each moved picture notifies the parent with code 1007 and the index of
						// the album it left (-1 when not listed). After the loop, one more 1007 is
						// sent carrying the chosen destination index.
						msg.arg1 = -1;
						for (int k = 0; k < displayables.size(); k++)
							if (((AlbumAction)displayables.get(k)).get_info().get_id() == oldAlbumID)
								msg.arg1 = k;

						//Post this message on parent's queue
						_parentMsgHandler.sendMessage(msg);
					}
				}
			}
		}
		
		if (movedCount > 0 && _parentMsgHandler != null) {
			Message msg = Message.obtain();
			msg.what = Define.ACTIVITY_RESULTS_REFRESH_ALBUM;
			msg.arg1 = _selectedAlbumIdx;

			//Post this message on parent's queue
			_parentMsgHandler.sendMessage(msg);
		}
		// After any move, every mark on screen is cleared, which also brings _selectedCnt back
		// down, and the grid redraws with the new paths.
		if (movedCount > 0) {
			clearSelectionMarks(false, 0);
			((ImageAdapter)aView.getAdapter()).notifyDataSetChanged();
		}
	}
	
	public void showAlbumsMenu() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Album covers are decoded at 1/16 of their width and height for the menu, so a 3200x2400
		// cover becomes about 200x150.
		opt.inSampleSize = 16;
		
		List displayables = ParentActivity != null ? ParentActivity.getDisplayableList() : AlbumManager.getInstance().getAlbumsToShow();
		int recsCnt = 0;
		if (displayables != null)
			recsCnt = displayables.size();
		
		// With no albums to move into, only an information dialog is shown.
		if (recsCnt == 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(AllPictures.this).create();
			alertDialog.setTitle(R.string.chooseAction_btn);
			alertDialog.setMessage(getString(R.string.needAlbums));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
			{
			   public void onClick(DialogInterface dialog, int which) {
				   
			}}); 			
			alertDialog.show();
			return;
		}
		
		ImageMenuOption[] items = new ImageMenuOption[displayables.size()];
		int newSize = 0;
		
		for (int i = 0; i < displayables.size(); i++) {
			AlbumAction ai = (AlbumAction)displayables.get(i);
			
			Bitmap bmpIcon = null;
			String albumCoverPath = ai.getImageLocation();
			if (albumCoverPath == null) {
				Log.w("AllPictures.showAlbumsMenu()", "Album path is NULL");
				bmpIcon = ImageUtils.getDefaultAlbumBitmapFromResource(getApplicationContext(), 16);
			} else {
				bmpIcon = BitmapFactory.decodeFile(albumCoverPath, opt);
			}
			String albumName = ai.getDescription();				
			items[newSize++] = new ImageMenuOption(bmpIcon, albumName);
		}
		
		if (newSize == 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(AllPictures.this).create();
			alertDialog.setTitle(R.string.chooseAction_btn);
			alertDialog.setMessage("No Albums found");
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
			{
			   public void onClick(DialogInterface dialog, int which) {				   
					   return;
			}}); 			
			alertDialog.show();
			return;
		}
					    			    		
		//Build album menu adapter
		ImageMenuAdapter imgMenuAdapter = new ImageMenuAdapter(AllPictures.this, items);
						
		//Build Album Option Choices
		final AlertDialog.Builder builder = new AlertDialog.Builder(AllPictures.this);
		builder.setTitle("Select Album");                    		
		// -1 leaves no item checked at first; a tap dismisses the dialog, stores the album index
		// and runs the move at once.
		builder.setSingleChoiceItems(imgMenuAdapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
	    				
				_selectedAlbumIdx = which;
				
				movePhotos();
			}
		});							
		builder.show();
    }
	    
	/**
	 * Collects the selected tiles on screen, turns their paths into file Uris and offers them to
	 * other apps through a send-multiple chooser. Nothing happens when no tile is selected.
	 */
	void sendPhotos() {
		GridView aView = (GridView)(findViewById(R.id.allPicturesGridView));
		// the grid has children only for the rows on screen
		int cntViews = aView.getChildCount();
		List fileUris = new ArrayList();
		
		for (int i = cntViews - 1; i >= 0; i--) {
			ImageThumbView v = (ImageThumbView)aView.getChildAt(i);
			if (v.selected()) {		
				String imgPath = v.getImageLocation();		
				fileUris.add(imgPath);
			}
		}
		
		if (fileUris.size() <= 0) {
			return;
		}
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		Uri uri = null;
		
		for (int k = 0; k < fileUris.size(); k++) {
			uri = Uri.fromFile(new File((String)fileUris.get(k)));
			uris.add(uri);
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);				
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
		intent.setType("image/jpg"); 				
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		String msg = this.getString(R.string.send_title);
		intent = Intent.createChooser(intent, msg);					
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					
		startActivity(intent);
	}
	
	/**
	 * Returns false when PreviewLayout.PecanSend reports failure, which makes sharePhotos stop; a
	 * success shows the upload toast.
	 */
	boolean sharePhoto(String photoPath) {
		if (PreviewLayout.PecanSend(photoPath)) 
			Toast.makeText(getBaseContext(),R.string.Upload_mlt_str,Toast.LENGTH_LONG).show();				
		else {
			return false;
		}
                
                return true;
	}
        
	/**
	 * When the user is not set up yet, only the setup flow starts and nothing is shared. Otherwise
	 * the selected tiles on screen are sent one by one, from the last child back, stopping at the
	 * first failure, so earlier tiles stay unsent.
	 */
	void sharePhotos() {				
		if (FacebookProcessor.isUserSetup(getApplicationContext())) {
			GridView aView = (GridView)(findViewById(R.id.allPicturesGridView));
			// the grid has children only for the rows on screen
			int cntViews = aView.getChildCount();
			
			for (int i = cntViews - 1; i >= 0; i--) {
				Log.d("sharePhotos()", String.format("IDX = %d", i));
			
				ImageThumbView v = (ImageThumbView)aView.getChildAt(i);
				if (v.selected()) {
					Log.d("sharePhotos()", String.format("IDX = %d SELECTED", i));

					String imgPath = v.getImageLocation();	
                                        
					if (!sharePhoto(imgPath))
                                            break;
				}
			}
		} else {
			UserSetupResolver.getInstance().setupUser(AllPictures.this);			
		}
	}
        
        void updateImageAtPosition(int pos, Bitmap bmp) {            
            // pos is the adapter position; the children start at the first visible one. A
            // bitmap no longer held at pos (a picture before it was deleted since) is dropped.
            ImageThumbView tv =  (ImageThumbView)mGridView.getChildAt(pos - mGridView.getFirstVisiblePosition());
            // Example: with position 12 first on screen, pos 15 maps to child 3, while pos 10 maps
            // to child -2, for which getChildAt returns null and nothing is drawn. The bitmap is
            // compared by reference with the adapter's current item.
            if (tv != null && bmp == mGridView.getAdapter().getItem(pos)) {
                ImageView iv = (ImageView)tv.findViewById(R.id.imageView1);
                if (iv != null) {
                    iv.setImageBitmap(bmp);
                    Log.d("updateImageAtPosition", "UPDATED Image #" + Integer.toString(pos));                    
                    iv.invalidate();
                }
            }
        }
        
	/**
	 * Adapter position of the picture open in PhotoView, or -1 when none is; onClick sets it, and
	 * the browsing and deletion callbacks move it.
	 */
	int _currentImage = -1;
	
	// The tag bar as AllPhotos shows it, each button handed to onButtonTag; a second tap closes it.
	public void showTags(View mainView) {
		if (_optionsScrollView.isShown()) {
			_optionsScrollView.setVisibility(View.INVISIBLE);
			return;
		}
		AllPhotos.fillTagBar(this, _optionsScrollView, _tagClickListener, mainView);
		_optionsScrollView.setVisibility(View.VISIBLE);
		tagSummaryTextView.setText(TagManager.getInstance().getTagText());
		tagSummaryTextView.setVisibility(View.VISIBLE);
	}
	
	// The tag bar's buttons, as in AllPhotos: the pickers with its request codes; Save (tagged
	// Pin) keeps the tags for the next picture, Remove clears them.
	public void onButtonTag(ButtonEx button) {
		String tag = (String)button.getTag();
		if (tag.equalsIgnoreCase(AllPhotos.WHO))
			startActivityForResult(new Intent(getApplicationContext(), WhoTagActivity.class), 4);
		if (tag.equalsIgnoreCase(AllPhotos.WHERE))
			startActivityForResult(new Intent(getApplicationContext(), WhereTagActivity.class), 2);
		if (tag.equalsIgnoreCase(AllPhotos.WHAT))
			startActivityForResult(new Intent(getApplicationContext(), WhatTagActivity.class), 3);
		// The checks are independent, so Save both saves and then clears the tags, Pin only saves,
		// and Remove only clears.
		if (tag.equalsIgnoreCase(AllPhotos.SAVE) || tag.equalsIgnoreCase(AllPhotos.PIN))
			saveTag();
		if (tag.equalsIgnoreCase(AllPhotos.SAVE) || tag.equalsIgnoreCase(AllPhotos.REMOVE))
			clearTag();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker's answer other than OK clears that tag.
		boolean ok = resultCode == RESULT_OK;
		if (requestCode == 2)
			TagManager.getInstance().setWhereTag(ok ? (WhereTag)data.getSerializableExtra("whereTag") : null);
		if (requestCode == 3)
			TagManager.getInstance().setWhatTag(ok ? (WhatTag)data.getSerializableExtra("whatTag") : null);
		if (requestCode == 4)
			TagManager.getInstance().setWhoTag(ok ? (WhoTag)data.getSerializableExtra("who_tag") : null);
		tagSummaryTextView.setText(TagManager.getInstance().getTagText());
	}
	
	// The tags go into each selected picture's row; as in AllPhotos the caption is queued (103)
	// only for pictures whose send status is set and is neither not-requested nor failed.
	void saveTag() {
		GridView aView = (GridView)(findViewById(R.id.allPicturesGridView));
		for (int i = aView.getChildCount() - 1; i >= 0; i--) {
			ImageThumbView v = (ImageThumbView)aView.getChildAt(i);
			if (v.selected()) {
				// Each selected tile on screen gets the current tags stored against its path; the
				// returned row supplies its id and send status.
				PictureInfo pi = TagManager.getInstance().saveTag(v.getImageLocation(), true);
				if (pi.get_sendStatus() != null && pi.get_sendStatus() != Define.SEND_STATUS_NOT_REQUESTED
						&& pi.get_sendStatus() != Define.SEND_STATUS_FAILED)
					MessageQueue.getQueue().addMessage(Define.MSG_QUEUE_TYPE_ADD_CAPTION, pi.get_id().toString(), tagSummaryTextView.getText().toString().getBytes());
			}
		}
	}
	
	/**
	 * Hides the tag bar and summary and drops the tags held by TagManager.
	 */
	void clearTag() {
		_optionsScrollView.setVisibility(View.INVISIBLE);
		tagSummaryTextView.setVisibility(View.GONE);
		TagManager.getInstance().clearTag();
	}
        
        /**
         * Stop flag for the decode thread, read and written under the adapter's mQueue lock; stop
         * sets it and start resets it.
         */
        boolean mDone = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.all_pictures_layout);
		
		_li = getLayoutInflater();
		
		SQLiteDatabase database = PersistManager.getInstance().getDbCreator().getWritableDatabase();
		
		// Reads every picture row, newest first by CREATED, taking path, remote location and send
		// status in that column order.
		Cursor c = database.query("PICTURES",  
                new String[] {"PICT_PATH", 
                    "REMOTE_LOCATION", 
                    "SEND_STATUS"},
				null,  
				null, null, null, "CREATED DESC");
		
		_picturesPaths = new ArrayList();
		while (c.moveToNext()) {
                    String photoPath = c.getString(0);
                    _picturesPaths.add(photoPath);
                    
                    // getInt returns a primitive, so every entry built here has a non-null send
                    // status.
                    _pictureInfoMap.put(photoPath, new FbPictInfo(c.getString(1), c.getInt(2)));
		}

		c.close();                
                
                // Kept for updateImageAtPosition and onDestroy, which reach the adapter through
                // it.
                mGridView = (GridView)(findViewById(R.id.allPicturesGridView));
		((GridView)(findViewById(R.id.allPicturesGridView))).setAdapter(new ImageAdapter(this, _picturesPaths));
		
		_controlsScrollView = (HorizontalSlider)(findViewById(R.id.hSlider));
		_optionsScrollView = (HorizontalSlider)(findViewById(R.id.tag_options_scroll_view));
		tagSummaryTextView = (TextView)(findViewById(R.id.tag_summary_textview));
		try {
			// onButtonTag is found by reflection, as in AllPhotos
			_tagClickListener = new TagButtonClickListener(this, getClass().getMethod("onButtonTag", ButtonEx.class));
		} catch (NoSuchMethodException e) {
			Log.e("AllPictures", e.getMessage());
		}
	}
	
	@Override
	public void onClick(View v) {
		if(_editMode) {
			toggleSelectedMark((ImageThumbView)v);
		}else {
                            GridView gv = (GridView)findViewById(R.id.allPicturesGridView);
                            // The current index is the clicked view's position in the adapter (not
                            // among the grid's children), and it is used for next/previous browsing
                            // in PhotoView.
                            _currentImage = gv.getPositionForView(v);
                            String imgPath = ((ImageThumbView)v).getImageLocation();

                            displayPhoto(imgPath);
			}
	}
		
	/**
	 * Handles the control bar buttons by their view tag, compared case-insensitively; an unknown
	 * tag shows a toast, and any exception is logged.
	 */
	View.OnClickListener _albumPhotosButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {
				String tag = v.getTag().toString();								
				
				if(tag.compareToIgnoreCase("move") == 0) {
					showAlbumsMenu();
					
				} else if(tag.compareToIgnoreCase("delete") == 0) {
					doDelete();
				} else if(tag.compareToIgnoreCase("share") == 0) {
					sharePhotos();
				} else if(tag.compareToIgnoreCase("sendto") == 0) {
					sendPhotos();					
				} else if(tag.compareToIgnoreCase("tags") == 0) {
					showTags(v);				
				} else if (tag.compareToIgnoreCase("hide") == 0) {
					// Hiding the controls (and the tag bar) leaves edit mode and clears every
					// selection mark.
					_editMode = false;
					_controlsScrollView.setVisibility(View.INVISIBLE);
					_optionsScrollView.setVisibility(View.INVISIBLE);
					tagSummaryTextView.setVisibility(View.GONE);
					clearSelectionMarks(false, 0);
				} else {
					Toast.makeText(getApplicationContext(), "UNKNOWN OPTION: " + tag, Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				Log.e("AlbumsReview._albumsReviewButtonListener.onClick()", e.getMessage());	
			}
		}		
	};		
	
	/**
	 * Does nothing with no selection. With exactly one selected tile, the "confirmDeletePhoto"
	 * preference, which defaults to true, can skip the dialog; with more than one, confirmation is
	 * always asked, and deletion then runs only from OK.
	 */
	public void doDelete() {
		if (_selectedCnt == 0) return;
		
		boolean showWarning = true;
		
		if (_selectedCnt <= 1) {
			SharedPreferences prefs = Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", Activity.MODE_PRIVATE); 
			showWarning = prefs.getBoolean("confirmDeletePhoto", true);
		}
		
		if (showWarning) {
			AlertDialog alertDialog = new AlertDialog.Builder(AllPictures.this).create();
			alertDialog.setTitle(R.string.chooseAction_btn);
                        
                        if (_selectedCnt > 1) {
                            alertDialog.setMessage(getString(R.string.deletePhotos));
                        } else {
                            alertDialog.setMessage(getString(R.string.deletePhoto));
                        }
                        
			// Setting OK Button
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) {
							deletePhotos();								
						}
					});

			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			// Showing Alert Message
			alertDialog.show();
		} else
			deletePhotos();
	}

	/**
	 * The first long press enters edit mode and toggles the pressed tile; later long presses in
	 * edit mode only show the bar. Returning true keeps a click from also firing.
	 */
	@Override
	public boolean onLongClick(View view) {
		
		if(!_editMode) {
			_editMode = true;			
			toggleSelectedMark((ImageThumbView)view);
		}		
		
		if (_controlsScrollView.getButtonsCount() == 0) {
			// Buttons are created only while the bar has none, so repeated long presses do not
			// duplicate them.
			initControlButtons(_controlsScrollView, _albumPhotosButtonListener, R.layout.album_photos_button_template);
		}

		_controlsScrollView.setVisibility(View.VISIBLE);
		
		return true;
	}
	
	/**
	 * Decides from the visible mark rather than the selected flag, and updates the tags button
	 * from the new count.
	 */
	void toggleSelectedMark(ImageThumbView ll) {
		if(ll.getVisibilityLeftImage().intValue() != View.VISIBLE) {
			ll.setVisibilityLeftImage(View.VISIBLE);	
			ll.select(true);
			_selectedCnt++;
		}else {
			ll.setVisibilityLeftImage(View.INVISIBLE);	
			ll.select(false);
			_selectedCnt--;
			if(_selectedCnt < 0)
				_selectedCnt = 0;
		}
		
		if (_selectedCnt > 1) {
			this.enableButtonsForSingleItem(false);
		} else {
			this.enableButtonsForSingleItem(true);
		}
	}
	
	@Override
	protected void onResume() {
		// Redraws the grid when a refresh was reported while this screen was in the background.
		if (dirtyFlag) {
			dirtyFlag = false;
			GridView aView = (GridView)(findViewById(R.id.allPicturesGridView));			
			((ImageAdapter)aView.getAdapter()).notifyDataSetChanged();
		}
		
		super.onResume();
	}
	
	/**
	 * Handed to PhotoView in displayPhoto; a refresh message only sets dirtyFlag, and the redraw
	 * waits for onResume.
	 */
	public Handler _albumsHandler = new Handler() {				
		private void refreshAlbum(Message msg) {
			AllPictures.dirtyFlag = true;
		}
		
		public void handleMessage(Message msg) {
    		
			switch (msg.what) {
			// album contents changed
			case Define.ACTIVITY_RESULTS_REFRESH_ALBUM:				
				dirtyFlag = true;
				break;
				
			default: 
				break;				
			}
		}
	};    	
        
        /**
         * Converts to pixels and truncates: at density 1.5, 85 x 1.5 = 127.5 gives 127.
         */
        public int getTileWidth() {
            final float scale_factor = getResources().getDisplayMetrics().density;
            return (int)(IMG_WIDTH * scale_factor);
        }
        
        public int getTileHeight() {
            final float scale_factor = getResources().getDisplayMetrics().density;
            return (int)(IMG_HEIGHT * scale_factor);    
        }

	/**
	 * Returns null at the first picture or when nothing is current; otherwise it steps back one
	 * and returns that picture.
	 */
	public Displayable getPrevImage() {		
		if (_currentImage <= 0)
			return null;
		
		// go previous
		_currentImage--;
		return new PhotoAction((String)_picturesPaths.get(_currentImage));
	}

	public Displayable getNextImage() {
		// Returns null at the last picture or when nothing is current; -1 (left by deleting the
		// first picture) gives the first picture.
		if (_currentImage < -1 || _currentImage >= _picturesPaths.size() - 1)
			return null;
	
		// go forward
		_currentImage++;
		return new PhotoAction((String)_picturesPaths.get(_currentImage));		
	}
        
        /**
         * Set in onCreate; null before it runs.
         */
        GridView mGridView = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // ends the decode thread, which otherwise waits on its queue forever
        ((ImageAdapter)mGridView.getAdapter()).stop();
    }

    /**
     * Carries one decoded thumbnail and its adapter position from the decode thread; run hands the
     * tile update to the UI thread through runOnUiThread.
     */
    static class UpdateImageRunnable implements Runnable {
                
        final AllPictures pictures;
        Bitmap mBmp;
        int mPos;

        public UpdateImageRunnable(AllPictures pt, int position, Bitmap bmp) {
            pictures = pt;
            mPos = position;
            mBmp = bmp;
            
            Log.d("UpdateImageRunnable", "Image #" + Integer.toString(mPos));
        }

        @Override
        public void run() {
            pictures.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        pictures.updateImageAtPosition(mPos, mBmp);
                    }
            });
        }    

    }

    /**
     * Supplies the grid tiles. mThumbnails, mLoaded and mLoading are parallel lists indexed by
     * adapter position and sized to the picture list at construction; a background thread fills
     * thumbnails from mQueue, and removed keeps the lists aligned.
     */
    public static class ImageAdapter extends BaseAdapter {
		
        private List mPictures = null;
        List mThumbnails = null;
        List mLoaded = null;
        List mLoading = null;
        final AllPictures pictures;
        private Thread mDecodeThread;
        final ArrayList mQueue = new ArrayList();
                
	public ImageAdapter(AllPictures aAllPictures, List pictures) {
            this.pictures = aAllPictures;
            mPictures = pictures;
            mThumbnails = new ArrayList();
            mLoaded = new ArrayList();
            mLoading = new ArrayList();
            
            for (int i = 0; i < mPictures.size(); i++) {
                // Each picture starts with its own default bitmap at tile size, shown until its
                // decoded thumbnail is ready.
                Bitmap bmp = ImageUtils.getDefaultAlbumBitmapFromResource(aAllPictures.getApplicationContext(), aAllPictures.getTileWidth(), aAllPictures.getTileHeight());
                mThumbnails.add(bmp);
                mLoaded.add(false);
                mLoading.add(false);
            }            
        }
    
        /**
         * Creates the decode thread only when none exists, resetting mDone so that a thread
         * started after stop keeps running.
         */
        private void start() {
            if (mDecodeThread == null) {
                pictures.mDone = false;
                mDecodeThread = new Thread(new DecodeWorkerThread(this));
                mDecodeThread.setName("image-loader");
                mDecodeThread.start();
            }
        }

        public int getCount() {
            return mPictures != null ? mPictures.size() : 0;
        }

        /**
         * Returns the thumbnail bitmap, not the path; updateImageAtPosition compares against this
         * object.
         */
        public Object getItem(int pos) {
            return  mThumbnails != null && pos < mThumbnails.size() ? mThumbnails.get(pos) : null;
        }

        public long getItemId(int pos) {
            return mPictures == null ? -1 : pos;
        }

        /**
         * Reuses the recycled view when given one, labels the tile with its position and fills it
         * through setupImageThumbnail. A position past the end of the list gives null.
         */
        public View getView(int i, View view, ViewGroup viewgroup) {
            View vv = null;
            String imgPath = null;
            try {
                imgPath = (String)mPictures.get(i);
            } catch (IndexOutOfBoundsException e) {
                Log.d("getView()", "AllPictures.ImageAdapter - no path yet");
                imgPath = null;
            }
            if (imgPath == null) return null;

            ImageThumbView mainLayout = null;
            if (view == null) {
                mainLayout = (ImageThumbView)pictures._li.inflate(R.layout.single_image_view, null);
                vv = mainLayout;
            } else {
                mainLayout = (ImageThumbView)view;
                vv = view;
            }

            TextView text = (TextView)(mainLayout.findViewById(R.id.textView1));
            text.setText(Integer.toString(i));

            setupImageThumbnail(i, mainLayout, imgPath);
            
            return vv;
        }
        
        /**
         * A tile is in one of three states: neither loaded nor loading, so it is marked loading,
         * drawn without a thumbnail and queued; loading, so the placeholder is shown; or loaded,
         * so the decoded thumbnail is shown.
         */
        void setupImageThumbnail(int idx, ImageThumbView itv, String imgPath) {
            Log.d("ALL", "SET UP image #" + Integer.toString(idx));
            int iconResource = 0;
            if (imgPath != null && pictures._pictureInfoMap.containsKey(imgPath)) {
                iconResource = pictures.getFacebookStatusIcon(iconResource, imgPath);
            }
            
            itv.setLongClickable(true);
            // Starts the worker on first use and again after removed or stop has ended it.
            if (mDecodeThread == null) {
                start();
            }
            
            Bitmap bmp = null;
            if (!(Boolean)(mLoaded.get(idx))) {
                if (!(Boolean)(mLoading.get(idx))) {
                    mLoading.set(idx, true);
                    itv.initView(imgPath, 
                            R.drawable.album, 
                            iconResource, 
                            pictures.getTileWidth(), 
                            pictures.getTileHeight(),
                            0);
                    
                    Log.d("ALL", "loading image for #" + Integer.toString(idx));
                    
                    // The item is added under the queue's lock, and notifyAll wakes the worker if
                    // it is waiting on an empty queue.
                    synchronized (mQueue) {
                        WorkItem wi = new WorkItem(imgPath, idx);
                        mQueue.add(wi);
                        mQueue.notifyAll();
                    }
                } else {
                    // display temp icon
                    Log.d("ALL", "using TEMP image for #" + Integer.toString(idx));
                    bmp = (Bitmap)mThumbnails.get(idx);
                    itv.initView(
                        imgPath, 
                        R.drawable.album, 
                        iconResource, 
                        pictures.getTileWidth(), 
                        pictures.getTileHeight(),
                        bmp);
                }
            } else {
                Log.d("ALL", "using image for #" + Integer.toString(idx));
                bmp = (Bitmap)mThumbnails.get(idx);
                itv.initView(
                    imgPath, 
                    R.drawable.album, 
                    iconResource, 
                    pictures.getTileWidth(), 
                    pictures.getTileHeight(),
                    bmp);
            }
            
            // the decoded-thumbnail view follows the tile's picture too (a reused tile still
            // holds its former picture there); a queued picture gets it on decoding
            ((ImageView)itv.findViewById(R.id.imageView1)).setImageBitmap(bmp);
            itv.setOnLongClickListener(pictures);
            itv.setOnClickListener(pictures);
        }
        
        // A picture left the list at pos: its thumbnail and flags leave with it. The queued
        // positions no longer hold, so the decode thread is stopped and its queue dropped; the
        // next getView starts it again and queues the pictures not yet loaded.
        void removed(int pos) {
            // stop joins the worker before the lists change, so no decode writes into them while
            // positions shift.
            stop();
            mQueue.clear();
            Collections.fill(mLoading, false);
            mThumbnails.remove(pos);
            mLoaded.remove(pos);
            mLoading.remove(pos);
        }

        /**
         * Setting the flag and notifying under the lock wakes a waiting worker, which then exits;
         * join waits for it to finish. If join is interrupted, the thread field stays set and
         * start will not create a new thread.
         */
        public void stop() {
            synchronized (mQueue) {
                pictures.mDone = true;
                mQueue.notifyAll();
            }
            if (mDecodeThread != null) {
                try {
                    mDecodeThread.join();
                    mDecodeThread = null;
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * Takes queued items first in, first out, decodes each file at 1/16 size, fits it to the
         * tile, stores it with its flags and asks the UI thread to redraw that tile.
         */
        static class DecodeWorkerThread implements Runnable {

            final ImageAdapter adapter;

            DecodeWorkerThread(ImageAdapter apt) {
                adapter = apt;
            }

            public void run() {
                BitmapFactory.Options opts = null;
                WorkItem wi = null;

                while (true) {
                    synchronized (adapter.mQueue) {
                        // Checked under the lock on every pass, so a stop takes effect before the
                        // next item is taken.
                        if (adapter.pictures.mDone) {
                            break;
                        }

                        if (adapter.mQueue.isEmpty()) {
                            try {
                                adapter.mQueue.wait();
                            } catch (InterruptedException ex) {
                                // nop
                            }
                            // After waking, the loop checks the stop flag again before looking at
                            // the queue.
                            continue;
                        } else {
                            wi = (WorkItem)(adapter.mQueue.remove(0));
                        }
                    }
                    
                    // Decoding runs outside the lock, so getView can queue more items while a file
                    // is decoded.
                    opts = new BitmapFactory.Options();
                    opts.inSampleSize = 16;
                    Bitmap bmp = BitmapFactory.decodeFile(wi.mImagePath, opts);

                    adapter.mThumbnails.set(wi.mPosition, ImageUtils.adjustBitmap(
                        adapter.pictures.getTileWidth(),
                        adapter.pictures.getTileHeight(),
                        0.0f,
                        bmp));
                    adapter.mLoaded.set(wi.mPosition, true);
                    adapter.mLoading.set(wi.mPosition, false);
                    Log.d("ALL", "Image #" + Integer.toString(wi.mPosition) + ": LOADED");
                    
                    // The worker decodes by adapter position, but the grid only has children for
                    // the rows on screen, counted from the first visible position:
                    // updateImageAtPosition finds the child on the UI thread, after any scroll, and
                    // skips a position off screen.
                    int pos = wi.mPosition;
                    Log.d("ALL", "Image at #" + Integer.toString(wi.mPosition) + " has IDX = " + Integer.toString(pos));
                    
                    // run() is called directly on the worker thread. The actual view update is
                    // posted to the UI thread inside it.
                    // adjustBitmap has recycled bmp; the tile gets the adjusted copy
                    new UpdateImageRunnable(adapter.pictures, pos, (Bitmap)adapter.mThumbnails.get(wi.mPosition)).run();
                }
            }
        }
    }

    /**
     * A picture path with the adapter position it held when queued; removed drops the queue, since
     * later removals would make these positions stale.
     */
    static class WorkItem {

        WorkItem(String path, int pos) {
            mImagePath = path;
            mPosition = pos;
        }
        String mImagePath;
        int mPosition;
    }
}
