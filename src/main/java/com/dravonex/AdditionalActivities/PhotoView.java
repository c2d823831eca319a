/*
 * Shows one photo full screen and lets the user browse, zoom, rotate, tag, share, move and delete
 * it. The caller sets the static photoPath, albumName, ImageProvider and, optionally, the parent
 * handler before starting the activity; onCreate wraps photoPath in a PhotoAction, and every
 * change of image goes through setNewImage, which decodes the file, reloads its PictureInfo record
 * and resets photoPath to that record's path. Touches on the root view feed a gesture detector
 * (swipe to change photo, tap to toggle the toolbar, drag to pan) and a scale detector (pinch
 * zoom), both ignored while mPaused is set between onStop and onStart. Toolbar buttons are
 * dispatched by their view tag string, while tag buttons reach onButtonTag by reflection and the
 * picked tags return through onActivityResult into the shared TagManager singleton. Deletes and
 * moves update the PersistManager records, the file on disk and the image provider, then send a
 * refresh message to the parent handler.
 */
package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonex.API.Displayable;
import com.dravonex.API.ImageProvider;
import com.dravonex.Cometo;
import com.dravonex.Define;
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
import com.dravonex.helpers.PhotoAction;
import com.dravonex.helpers.PictureTagManager;
import com.dravonex.helpers.TagButtonClickListener;
import com.dravonex.helpers.TagManager;
import com.dravonex.helpers.UserSetupResolver;
import com.dravonex.management.UIParams;
import com.dravonex.persist.PersistManager;
import com.dravonex.services.DurableTimerService;
import com.dravonex.subviews.PreviewLayout;
import com.dravonex.widgets.BitmapCache;
import com.dravonex.widgets.ButtonEx;
import com.dravonex.widgets.HorizontalSlider;
import com.dravonex.widgets.ImageViewTouch;
import com.dravonex.widgets.RotateBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

// Need the following import to get access to the app resources, since this
// class is in a sub-package.
import com.dravonex.R;

public class PhotoView extends Activity implements View.OnKeyListener {
	
	private static final String TAG = "PhotoView";
	/**
	 * Path of the photo on screen; read by delete, move, share, save and tag code, and rewritten
	 * by setNewImage and movePhoto, so it always follows the image currently shown.
	 */
	public static String photoPath = null;
	/**
	 * Name of the album the photo belongs to; used to find the AlbumInfo record and to leave the
	 * current album out of the move targets.
	 */
	public static String albumName = null;
	/**
	 * Current image wrapper; it must be set before setNewImage, which reads its location.
	 */
	PhotoAction _disp      = null;
	HorizontalSlider _controlsScrollView = null;
	HorizontalSlider _controlsMoreScrollView = null;
	HorizontalSlider _optionsScrollView = null;
	ImageView facebookIconView = null;
	ImageView tagIconView = null;
	TagButtonClickListener _tagClickListener = null;
	ButtonEx _tagButton = null;
	
	public static final String 
            CONTENT_CONTACTS_PEOPLE_URI = "content://contacts/people"; 
	
	int _selectedCnt  = 0;
	boolean _editMode = false;
	/**
	 * Albums fetched from AlbumManager the first time the move dialog opens, then kept for later
	 * calls.
	 */
	List _disps  = null;
	/**
	 * Names of the move targets, built once from _disps and reused on later calls.
	 */
	String[] _albums     = null;
	int imgWidth = 0;
	int imgHeight = 0;
	int _screenW = 0;
	int _screenH = 0;

	TextView tagSummaryTextView = null;
	ButtonEx _savePhoto = null;
	ImageViewTouch mImageView;
	
	// values used for zooming
	float zoomControler = 1;
	/**
	 * Bounds for zoomControler; only doZoom reads the zoom factor, and it resets to 1 for each new
	 * image.
	 */
	float zoomControlerMin = .1f;
	float zoomControlerMax = 1;
	
	// Tag button commands
	public static final String PIN = "Pin";
	public static final String WHO = "Who";
	public static final String WHAT = "What";
	public static final String WHERE = "Where";
	public static final String SAVE = "Save";
	public static final String REMOVE = "Remove";
	
	/**
	 * Swipe limits in pixels and pixels per second: a fling must travel over 120 px sideways,
	 * stray under 250 px vertically and move faster than 200 px/s.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	private BitmapCache mCache;

	/**
	 * True until onStart and again after onStop; gesture callbacks return early while it is set.
	 */
	boolean mPaused = true;

	/**
	 * Handler of the launching screen; when set, it receives ACTIVITY_RESULTS_REFRESH_ALBUM after
	 * a delete or move.
	 */
	static Handler _parentMsgHandler = null;
	
	/**
	 * Supplies next and previous images while swiping and is told when the current image is
	 * deleted or changed; the field shares its type's name, so static calls on it read like calls
	 * on the type.
	 */
	public static ImageProvider ImageProvider = null;
	
	// Escapes single quotes for use inside a quoted SQL string literal
	private static String escapeSql(String value) {
		// Doubling each quote keeps a path such as /sd/Bob's.jpg inside the quoted literal:
		// PICT_PATH = '/sd/Bob''s.jpg'. Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Fills the options slider with the five fixed tag commands (what, who, where, delete, save),
	 * all wired to _tagClickListener so presses land in onButtonTag. An add failure is logged and
	 * the rest of the list is skipped.
	 */
	private void addTagControls() {
		try {
			_optionsScrollView.addControl(new ControlProperties(getString(R.string.tag_what) , getString(R.string.tag_what), 
													"com.dravonex:drawable/tag_what"), _tagClickListener, 
													R.layout.edit_view);
			_optionsScrollView.addControl(new ControlProperties(getString(R.string.tag_who) , getString(R.string.tag_who), 
				 							"com.dravonex:drawable/tag_who"), _tagClickListener, 
				 							R.layout.edit_view);
			_optionsScrollView.addControl(new ControlProperties(getString(R.string.tag_where) , getString(R.string.tag_where), 
				 							"com.dravonex:drawable/tag_where"), _tagClickListener, 
				 							R.layout.edit_view);
			_optionsScrollView.addControl(new ControlProperties(getString(R.string.action_delete) , getString(R.string.action_delete), 
				 							"com.dravonex:drawable/recyclebin"), _tagClickListener, 
				 							R.layout.edit_view);
			_optionsScrollView.addControl(new ControlProperties(getString(R.string.send_remote) , getString(R.string.action_save), 
					"com.dravonex:drawable/check"), _tagClickListener,
					R.layout.edit_view);
		} catch(HorizontalSliderException ex) {
			Log.e("Photo.showTags()", ex.getMessage());
		}
	}
	
	/**
	 * Hides the tag panel and summary, empties the pending tag in TagManager and refreshes the
	 * (now empty) summary text.
	 */
	private void clearTag() {
		_optionsScrollView.setVisibility(View.INVISIBLE);
		tagSummaryTextView.setVisibility(View.GONE);
		TagManager.getInstance().clearTag();
		updateTagText();
	}
	
	/**
	 * The provider is told first, so getNextImage or getPrevImage moves past the deleted entry;
	 * the photo's row and file are removed only after the viewer has switched away. If neither
	 * neighbour exists the activity finishes and returns before the parent refresh at the end, so
	 * that refresh runs only when another photo is still shown.
	 */
	final void doDelete() { 
		String location = photoPath;
		ImageProvider.currentImageDeleted(0);
		PhotoAction nextPhotoAction = (PhotoAction) ImageProvider.getNextImage();
		
		if ( nextPhotoAction != null ) {
			_disp = nextPhotoAction;
			ImageProvider.currentImageUpdated(_disp.getImageLocation());
			setNewImage();
			// The row is deleted before the album lookup below, so the newest-picture query can no
			// longer return the deleted photo as the new cover.
			PersistManager.getInstance().deletePersistable(PictureInfo.class, "PICT_PATH = '" + escapeSql(location) + "'");
			File fileToDelete = new File(location);
			fileToDelete.delete();
			
			// see if we need to update the album picture
        	AlbumInfo album = (AlbumInfo)PersistManager.getInstance()
        		.findPersistable(AlbumInfo.class, "NAME='" + escapeSql(albumName) + "'", null, null, null, null, null);
        	
        	// If the deleted file was the album cover, the album's newest remaining picture
        	// (CREATED DESC, limit 1) becomes the cover; with no pictures left the old cover path
        	// stays.
        	if ( album != null ) {
        		if ( location.equalsIgnoreCase(album.get_mainPicture()) ) {
        			String filter = String.format("ALBUM_ID=%d", album.get_id());
        			PictureInfo nextMain = (PictureInfo)PersistManager.getInstance().findPersistable(PictureInfo.class, filter, null, null, null, "CREATED DESC", "1");
        			if ( nextMain != null ) {
        				album.set_mainPicture(nextMain.get_pictPath());
      	              	PersistManager.getInstance().updatePersistable(album);		  		              	
        			}
        		}
        	}
		}
		else if ( (nextPhotoAction = (PhotoAction)ImageProvider.getPrevImage()) != null ) {
			_disp = nextPhotoAction;
			ImageProvider.currentImageUpdated(_disp.getImageLocation());
			setNewImage();
			PersistManager.getInstance().deletePersistable(PictureInfo.class, "PICT_PATH = '" + escapeSql(location) + "'");
			File fileToDelete = new File(location);
			fileToDelete.delete();

			// see if we need to update the album picture
        	AlbumInfo album = (AlbumInfo)PersistManager.getInstance()
        		.findPersistable(AlbumInfo.class, "NAME='" + escapeSql(albumName) + "'", null, null, null, null, null);
        	
        	if ( album != null ) {
        		if ( location.equalsIgnoreCase(album.get_mainPicture()) ) {
        			String filter = String.format("ALBUM_ID=%d", album.get_id());
        			PictureInfo nextMain = (PictureInfo)PersistManager.getInstance().findPersistable(PictureInfo.class, filter, null, null, null, "CREATED DESC", "1");
        			if ( nextMain != null ) {
        				album.set_mainPicture(nextMain.get_pictPath());
      	              	PersistManager.getInstance().updatePersistable(album);		  		              	
        			}
        		}
        	}
		}
		else {
			// No image is left to show: clean up, clear the provider's current image and close the
			// viewer.
			PersistManager.getInstance().deletePersistable(PictureInfo.class, "PICT_PATH = '" + escapeSql(location) + "'");			
			File fileToDelete = new File(location);
			fileToDelete.delete();
			
			// update the main picture to the next latest pic
        	AlbumInfo album = (AlbumInfo)PersistManager.getInstance()
        		.findPersistable(AlbumInfo.class, "NAME='" + escapeSql(albumName) + "'", null, null, null, null, null);
        	
        	if ( album != null ) {
        		if ( location.equalsIgnoreCase(album.get_mainPicture()) ) {
        			String filter = String.format("ALBUM_ID=%d", album.get_id());
        			PictureInfo nextMain = (PictureInfo)PersistManager.getInstance().findPersistable(PictureInfo.class, filter, null, null, null, "CREATED DESC", "1");
        			if ( nextMain != null ) {
        				album.set_mainPicture(nextMain.get_pictPath());
      	              	PersistManager.getInstance().updatePersistable(album);		  		              	
        			}
        		}
        	}
			
			ImageProvider.currentImageUpdated(null);
			finish();
			return;
		}

		if ( _parentMsgHandler != null )
		       _parentMsgHandler.sendEmptyMessage(Define.ACTIVITY_RESULTS_REFRESH_ALBUM);
	}
	
	/**
	 * Picks the status badge: an uploaded photo (it has a remote location) wins over any send
	 * status; otherwise queued, staged and failed each get their own icon. Returns 0 when no badge
	 * applies, which callers treat as hide.
	 */
	private int getFacebookImageResource(PictureInfo pictureInfo) {
		int facebookImageResource = 0;
		if ( pictureInfo.get_remoteLocation() != null ) {
			facebookImageResource = R.drawable.fb_blue32;
		}
		else if ( pictureInfo.get_sendStatus() != null ) {
			if ( pictureInfo.get_sendStatus() == Define.SEND_STATUS_QUEUED) {
				facebookImageResource = R.drawable.fb_silver32;
			}
			else if ( pictureInfo.get_sendStatus() == Define.SEND_STATUS_STAGED) {
				facebookImageResource = R.drawable.fb_gold_32;
			}
			else if ( pictureInfo.get_sendStatus() == Define.SEND_STATUS_FAILED) {
				facebookImageResource = R.drawable.fb_oxide32;
			}
		}
		return facebookImageResource;
	}

	GestureDetector mGestureDetector;
	
	private boolean isFullVersion() {
    	// Reads the pecanLogo flag from the app-wide Cometo preferences; a missing flag counts as
    	// the full version.
    	return !Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", MODE_WORLD_READABLE)
        .getBoolean("pecanLogo", false);
    }
    
	/**
	 * Looks up the persisted record for the image in _disp by exact path; returns null when none
	 * exists.
	 */
	private PictureInfo loadPictureInfo() {
		return (PictureInfo)PersistManager.getInstance()
		.findPersistable(PictureInfo.class, "PICT_PATH = '" + escapeSql(_disp.getImageLocation()) + "'", null, null, null, null, null);
	}
	
	/**
	 * Pins the pending tag in TagManager and, when the photo is already queued or sent, queues its
	 * caption text again under the picture id.
	 */
	private void pinTag() {
		TagManager.getInstance().pinTag();

		PictureInfo pictureInfo = (PictureInfo)PersistManager.getInstance()
    	.findPersistable(PictureInfo.class, "PICT_PATH = '" + escapeSql(photoPath) + "'", null, null, null, null, null);
		
		if ( pictureInfo != null ) {
			if ( pictureInfo.get_sendStatus() == Define.SEND_STATUS_QUEUED ||
					pictureInfo.get_sendStatus() == Define.SEND_STATUS_SENT ){
				MessageQueue.getQueue().addMessage(Define.MSG_QUEUE_TYPE_ADD_CAPTION, pictureInfo.get_id().toString(), 
						TagManager.getInstance().getTagText().getBytes());			
			}
		}
	}
	
	/**
	 * Saves the pending tag against photoPath, then schedules remote uploads only when the saved
	 * record has a send status that is neither not-requested nor failed; otherwise it shows a
	 * toast that the remote tag was not saved. The who tag is read before saveTag runs and passed
	 * on with the result.
	 */
	private void saveTag() {
		if(tagSummaryTextView.getText() != null){
			WhoTag whoTag = TagManager.getInstance().getWhoTag();
			PictureInfo result = TagManager.getInstance().saveTag(photoPath, false);
			
			if ( result.get_sendStatus() != null && (result.get_sendStatus() != Define.SEND_STATUS_NOT_REQUESTED && result.get_sendStatus() != Define.SEND_STATUS_FAILED )) {
				scheduleRemoteUpdate(whoTag, result);
			}
			else {
				Toast.makeText(getApplicationContext(), R.string.error_remote_tag_not_saved, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A staged photo gets its caption and who tag through DurableTimerService delayed posts keyed
	 * by name; any other status queues them at once in MessageQueue under the picture id. The who
	 * tag is uploaded only when it has a display name, serialized to JSON with the Facebook user
	 * id.
	 */
	private void scheduleRemoteUpdate(WhoTag whoTag,
			PictureInfo result) {
		// Upload caption if necessary
		if ( result.get_sendStatus() == Define.SEND_STATUS_STAGED  ) {
			DurableTimerService.delayedPost("processCaption", tagSummaryTextView.getText().toString(), result);
		}
		else {
			MessageQueue.getQueue().addMessage(Define.MSG_QUEUE_TYPE_ADD_CAPTION, result.get_id().toString(), 
					tagSummaryTextView.getText().toString().getBytes());
		}
		
		// Upload tag (who), if necessary
		if ( whoTag != null && whoTag.get_displayName() != null ) {
			WhoTagInfo whoTagInfo = new WhoTagInfo(whoTag.get_displayName(), whoTag.getFacebookUserId());
			String serializedWhoTag = JSONSerializer.serialize(whoTagInfo);

			if ( result.get_sendStatus() == Define.SEND_STATUS_STAGED  ) {
				DurableTimerService.delayedPost("processFacebookTag", serializedWhoTag, result);
			}
			else {
				MessageQueue.getQueue().addMessage(Define.MSG_QUEUE_TYPE_ADD_FACEBOOK_TAG, result.get_id().toString(), serializedWhoTag.getBytes());
			}
		}

		Toast.makeText(getApplicationContext(), R.string.upload_remote_message, Toast.LENGTH_SHORT).show();
	}
	
	public static void setParentHandler ( Handler friendlyHandler ) {
		_parentMsgHandler = friendlyHandler;
	}
	
	/**
	 * Every touch on the root view goes to both detectors, so a pinch can also count as a scroll;
	 * returning true keeps the gesture stream coming to this listener.
	 */
	private void setupOnTouchListeners(View rootView) {
		
		mGestureDetector = new GestureDetector(this, new PhotoGestureListener());
	
		mScaleGestureDetector = new ScaleGestureDetector(this, new MultiTouchListener());
		
		rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	mGestureDetector.onTouchEvent(event);
            	mScaleGestureDetector.onTouchEvent(event);
                return true;
            }
        });

	}
	
	/**
	 * Gesture handling for the photo; each callback does nothing while mPaused is set.
	 */
	class PhotoGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
        public boolean onDoubleTap(MotionEvent e) {
            return !mPaused;
        }

		@Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

		@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
			
			try {  
				
				Log.e(TAG, "Firts Event "  + e1.toString());
				Log.e(TAG, "Second Event "  + e2.toString());
				
                // Mostly vertical drags are not swipes. Example: start (500,400), end (300,700)
                // gives a 300 px vertical offset, over 250, so the fling is dropped.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {  
                    return false;  
                }

                // Finger moving left, e.g. x 500 to 300 (200 > 120) at 900 px/s, loads the
                // previous image; moving right loads the next. With no provider or no neighbour a
                // short error tone plays instead.
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE 
                		&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	if(ImageProvider == null){
	                	new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_NACK);  
                		return true;
                	}

                	PhotoAction photoAction = (PhotoAction) ImageProvider.getPrevImage();
                	
                	if(photoAction == null){
	                	new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_NACK);  
                		return true;
                	}
                	_disp = photoAction;
                	setNewImage();	                
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	if(ImageProvider == null){
	                	new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_NACK);  
                		return true;   
                	}
                	
                	PhotoAction photoAction = (PhotoAction) ImageProvider.getNextImage();

                	if(photoAction == null){
	                	new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_NACK);  
                		return true;
                	}

                	_disp = photoAction;
                	setNewImage();	                
                } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
                	// upward swipe: ignored  
                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
                	// downward swipe: ignored  
                }

            } catch (Exception e) {  
                // nothing  
            }
            return true;				
        }

		@Override
        public boolean onScroll(
                MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Panning applies only while zoomed past 1x, and moves the image opposite to the
            // scroll distance so it follows the finger.
            if (mPaused) return false;
            ImageViewTouch imageView = mImageView;
            if (imageView.getScale() > 1F) {
                imageView.postTranslateCenter(-distanceX, -distanceY);
            }
            return true;
        }

		@Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mPaused) return false;
            
            // A tap shows the main toolbar when hidden; when it is visible the tap hides it with
            // the more, options and save panels, so nothing stays open without it.
            if(_controlsScrollView.getVisibility() != View.VISIBLE) {
            	_controlsScrollView.setVisibility(View.VISIBLE);
            } else {
                 
                 if ( _controlsMoreScrollView.isShown() )
                 	_controlsMoreScrollView.setVisibility(View.INVISIBLE);

                 if ( _optionsScrollView.isShown() )
                 	_optionsScrollView.setVisibility(View.INVISIBLE);

                 _controlsScrollView.setVisibility(View.INVISIBLE);
                 _savePhoto.setVisibility(View.INVISIBLE);
            }
            return true;
        }

		@Override
        public boolean onSingleTapUp(MotionEvent e) {
            return !mPaused;
        }
	}
	
	/**
	 * Pinch zoom that scales relative to the zoom level at the start of the pinch.
	 */
	class MultiTouchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		float _scaleAtBegin = 1;
		
		@Override
		public boolean onScale(ScaleGestureDetector mScaleDetector) {
			// super.onScale returns false, so the detector's factor counts from the start of the
			// pinch and applies to the scale the pinch began with.
			zoomTo(_scaleAtBegin * mScaleDetector.getScaleFactor());
			return super.onScale(mScaleDetector);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Remembering the zoom here lets a pinch that began at 2x and spreads by 1.5 land at
			// 3x.
			_scaleAtBegin = mImageView.getScale();
			return true;
		}
	}
	
	/**
	 * Loads the record's tags into TagManager only when the record has at least one tag; otherwise
	 * TagManager keeps whatever it already holds, and that text is shown in the summary.
	 */
	final void showTagSummary() {
		if(pictureInfo != null) {
			if ( (pictureInfo.get_whatTag() != null || 
					pictureInfo.get_whereTag() != null ||
					pictureInfo.get_whoTag() != null )  ){
				TagManager.getInstance().loadFromPictureInfo(pictureInfo);
			}
		}

		tagIconView.setVisibility(View.VISIBLE);
		tagSummaryTextView.setText(TagManager.getInstance().getTagText());
		tagSummaryTextView.setVisibility(View.VISIBLE);

	}

	/**
	 * Record of the photo on screen, reloaded by setNewImage and sharePhoto; null when the path
	 * has no record.
	 */
	PictureInfo pictureInfo = null;
	
	/**
	 * Shows the upload badge at alpha 100 of 255 (about 40% opacity) and the tag icon only when
	 * the record has a what, where or who tag. Nothing changes when no record is loaded.
	 */
	private void updatePictureStatusIcons() {
		if(pictureInfo == null) return;
		
		int selectedFacebookIcon = getFacebookImageResource(pictureInfo);
		if ( selectedFacebookIcon != 0) {
			facebookIconView.setBackgroundResource(selectedFacebookIcon);
			facebookIconView.setVisibility(View.VISIBLE);
			facebookIconView.setAlpha(100);
		}
		else {
			facebookIconView.setVisibility(View.GONE);
		}
		
		if ( pictureInfo.get_whatTag() != null || 
				pictureInfo.get_whereTag() != null ||
				pictureInfo.get_whoTag() != null ) {
			tagIconView.setVisibility(View.VISIBLE);			
		}
		else {
			tagIconView.setVisibility(View.GONE);
		}

	}

	/**
	 * Handles the main toolbar: each press fades the button in from 10% over 250 ms, then the view
	 * tag names the command, compared case-insensitively. Unknown tags do nothing, and any
	 * exception is logged rather than thrown.
	 */
	View.OnClickListener _albumPhotosButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
	    	try {
	    		runOnUiThread(new Runnable() {
	                    public void run() {
	                    	try {
		                        Animation anim = new AlphaAnimation(0.1f, 1.0f);
		                        anim.setDuration(250);
		                        view.setAnimation(anim);
		                        anim.startNow();
	                    	}
	                    	catch ( Exception ex ) {
	                    	}
	                    }
	                });
	    		
	    		String commandType = view.getTag().toString();
	        	
	        	if ( commandType.equalsIgnoreCase("move") ) {
	        		showAlertDialog();	        		
	        	} 
	        	else if ( commandType.equalsIgnoreCase("sendto") ){
	        		sharePhoto();
	        	}
	        	else if (commandType.equalsIgnoreCase("sendemail"))
	        	{
        			emailOrMessagePhoto();
	        	}        	
	        	else if ( commandType.equalsIgnoreCase("delete") ){
	        		startDelete();
	         	} 
	        	else if (commandType.equalsIgnoreCase("tags")) {
	        		showTags(view);
	        	} 
	        	else if (commandType.equalsIgnoreCase("more")) {
	        		showMore(view);
	        	}
	        	else if (commandType.equalsIgnoreCase("hide")) {
	        		_editMode = false;
	        		_controlsScrollView.setVisibility(View.INVISIBLE);
	        	}
	    	}
	    	catch ( Exception ex ) {
	    		Log.e("AlbumsReview._albumsReviewButtonListener.onClick()", ex.getMessage() );
	    	}
		}
	};

	/**
	 * Index and name chosen in the move dialog; movePhoto reads newAlbum.
	 */
	int selectedIdx = -1;
	String newAlbum = "";
	
	/**
	 * Offers the other albums as move targets. With albums A, B and C and current album b, the
	 * count pass finds 2 and the array becomes [A, C], since the name check ignores case. With no
	 * targets it plays an error tone and shows a notice instead.
	 */
	void showAlertDialog() {
    	
		if ( _disps == null ) {
			_disps = AlbumManager.getInstance().getAlbumsToShow();
		}

		int albumCount = 0;
		if ( _disps != null  ) {
			if ( _albums == null ) {
				
				// The current album is left out of the target list, so the array holds only the
				// other albums.
				Iterator counter = _disps.iterator();
				while ( counter.hasNext() ) {
					if ( ((AlbumAction)counter.next()).get_info().get_name().compareToIgnoreCase(albumName) != 0 ) {
						albumCount++;
					}
				}
				_albums = new String[albumCount];
				albumCount = 0;

				Iterator iterator = _disps.iterator();
				while ( iterator.hasNext() ) {
					AlbumAction albumAction = (AlbumAction)iterator.next();						
					String title = albumAction.get_info().get_name();
					if ( title.compareToIgnoreCase(albumName) != 0 ) {
						_albums[albumCount] = title;
						albumCount++;
					}
				}				
			}
			else {
				albumCount = _albums.length;
			}
		} 

		if ( albumCount == 0 ) {
        	new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_NACK);  
        	AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(getString(R.string.warn_moveto_no_album));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    }
			});

			dialog.show();			
		}
		else {                	
        	// Tapping a name moves the photo at once; there is no confirm step.
        	selectedIdx = -1;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Select another album");
        	builder.setCancelable(true);
    	    builder.setItems(_albums, new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int item) {
    	            	selectedIdx = item;
    	            	newAlbum = _albums[item];
    	            	movePhoto(); 
    	            }
    	    });
    	    AlertDialog alert = builder.create();
    	    alert.show();
		}
    }
	
	void emailOrMessagePhoto(){
		Intent i;
        Uri uri = Uri.parse("file://" + photoPath);

        i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setType("image/jpg");
        i.putExtra(Intent.EXTRA_STREAM, uri);

        String msg = getString(R.string.msg_share);

        i = Intent.createChooser(i, msg);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
	}

	/**
	 * AlbumManager returns the photo's new path, and the statics take it and the new album name so
	 * later actions use the new location. The provider is then told the current image left this
	 * album; the image on screen is not changed here.
	 */
	void movePhoto() {
		photoPath = AlbumManager.movePhoto(photoPath,  newAlbum);
		albumName = newAlbum;	
        if ( _parentMsgHandler  != null )
            _parentMsgHandler.sendEmptyMessage(Define.ACTIVITY_RESULTS_REFRESH_ALBUM);
        
        ImageProvider.currentImageDeleted(0);
	}

    /**
     * Rotation makes a filtered copy (a 4000x3000 bitmap turned 90 degrees becomes 3000x4000),
     * shows it and recycles the old bitmap only after the view holds the new one. The change is
     * only in memory, so the save button is shown.
     */
    void rotateImage(int angle) {
    	ImageView iv = mImageView;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap bIn = ((BitmapDrawable)iv.getDrawable()).getBitmap(); 
		Bitmap bOut = Bitmap.createBitmap(bIn, 0, 0, bIn.getWidth(), bIn.getHeight(), matrix, true);
		iv.setImageBitmap(bOut);
		bIn.recycle();
		_savePhoto.setVisibility(View.VISIBLE);
    }

	/**
	 * Writes the bitmap on screen over the file at photoPath as JPEG at quality 100, replacing the
	 * original; the save button is hidden only when the write finishes without an exception.
	 */
	View.OnClickListener _savePhotoButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
	    	try {
	    		Bitmap bmp = ((BitmapDrawable)mImageView.getDrawable()).getBitmap();
                File file = new File(PhotoView.photoPath);
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();	                          
                _savePhoto.setVisibility(View.INVISIBLE);
	    	}
	    	catch ( Exception ex ) {
	    		Log.e("PhotoView._savePhotoButtonListener.onClick()", ex.getMessage() );
	    	}
		}
	};

	/**
	 * Request codes: 1 takes a picked contact from the contacts provider, 2 a where tag, 3 a what
	 * tag and 4 a who tag, matching the launches in onButtonTag. A cancelled pick clears that tag.
	 * The summary text is refreshed in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Cursor cursor;
		if(requestCode == 1){
			if (resultCode == RESULT_OK) {
				// The user picked a contact.
				// The Intent's data Uri identifies which contact was selected.
				
		        if (data != null) {
		        		Uri contactData = data.getData();      
		        		// We get a Uri representing the entire contact
		                 cursor = managedQuery(contactData, null, null, null, null);
		                 
		                 TagManager.getInstance().createWhoTagFromCursor(cursor);
		         }
			}
			else {
				TagManager.getInstance().setWhoTag(null);
			}
		}

		else if(requestCode == 2){ // WhereTag
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				WhereTag whereTag = (WhereTag)bundle.getSerializable("whereTag");
				TagManager.getInstance().setWhereTag(whereTag);
			}
			else
				TagManager.getInstance().setWhereTag(null);
		}

		else if(requestCode == 3){ // WhatTag
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				WhatTag whatTag = (WhatTag)bundle.getSerializable("whatTag");
				TagManager.getInstance().setWhatTag(whatTag);
			}
			else
				TagManager.getInstance().setWhatTag(null);
		}
		
		else if(requestCode == 4){ // WhoTag
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				WhoTag whoTag = (WhoTag)bundle.getSerializable("who_tag");
				TagManager.getInstance().setWhoTag(whoTag);
			}
			else
				TagManager.getInstance().setWhoTag(null);
		}

		updateTagText();
	}
	
	/**
	 * Invoked by TagButtonClickListener through reflection, found in onCreate by name and its
	 * single ButtonEx parameter. It must stay public with that signature, or getMethod fails and
	 * the tag buttons get no listener. The button tag is compared case-insensitively against each
	 * command in turn.
	 */
	public void onButtonTag(ButtonEx button) {
		Log.i("onButtonTag", "Executed");
		if ( ((String)button.getTag()).equalsIgnoreCase(WHO) ) {
			Intent tagIntent = new Intent(getApplicationContext(), WhoTagActivity.class);
			startActivityForResult(tagIntent, 4);
		}
		if( ((String)button.getTag()).equalsIgnoreCase(WHERE) ) {
			Intent tagIntent = new Intent(getApplicationContext(), WhereTagActivity.class);
			startActivityForResult(tagIntent, 2);
		}
		if ( ((String)button.getTag()).equalsIgnoreCase(WHAT) ) {
			Intent tagIntent = new Intent(getApplicationContext(), WhatTagActivity.class);
			startActivityForResult(tagIntent, 3);
		}
		if ( ((String)button.getTag()).equalsIgnoreCase(SAVE) ) {
			this.saveTag();
			clearTag();
		}

		if ( ((String)button.getTag()).equalsIgnoreCase(REMOVE) ) {
			clearTag();
		}

		// Pin runs saveTag, like Save, but leaves the pending tag and panel in place.
		if ( ((String)button.getTag()).equalsIgnoreCase(PIN) ) {
			saveTag();
		}
	}
	
	/**
	 * Order matters: the icon views and tag summary must be found before setNewImage, which
	 * updates and hides them, and _disp must be built from the static photoPath before that call.
	 */
	protected void onCreate(Bundle icicle) { 
		super.onCreate(icicle); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.photo_view); 
		
		_screenH = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		_screenW = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

		_disp = new PhotoAction(photoPath);

		mImageView = (ImageViewTouch) findViewById(R.id.image);
        mImageView.setEnableTrackballScroll(true);

        //setup image bitmap cache
        mCache = new BitmapCache(3);
        mImageView.setRecycler(mCache);
        
        facebookIconView = (ImageView) findViewById(R.id.facebookIcon);
        tagIconView = (ImageView) findViewById(R.id.tagIcon);
        
        pictureInfo = loadPictureInfo();
        
        tagSummaryTextView = (TextView) findViewById(R.id.tag_summary);
        
		setNewImage();

        _savePhoto = (ButtonEx) findViewById(R.id.savePhoto);
        _savePhoto.setOnClickListener(_savePhotoButtonListener);
        
        
        try {			
			// Reflection lookup for onButtonTag; on failure the stack trace is printed and
			// _tagClickListener stays null.
			Class partypes[] = new Class[1];
		    partypes[0] = ButtonEx.class;
		    
			Method thisMethod = this.getClass().getMethod("onButtonTag", partypes);
			_tagClickListener = new TagButtonClickListener(this, thisMethod);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		_optionsScrollView = (HorizontalSlider)findViewById(R.id.photoOptionsSlider);

		
		_controlsMoreScrollView = (HorizontalSlider)findViewById(R.id.moreControlsSlider);
		try {
			// Each configured control in the more list becomes a button on the second slider,
			// handled by _albumMoreButtonListener.
			List controlsProperties = UIParams.getInstance().get_controlPhotoMoreProperties();
			if ( controlsProperties != null ) {
				Iterator iter = controlsProperties.iterator(); 
				while ( iter.hasNext() ){
					ControlProperties controlProperties = (ControlProperties)iter.next(); 
					_controlsMoreScrollView.addControl(controlProperties, _albumMoreButtonListener, R.layout.more_view);
				}	
                
			}

		}
		catch ( Exception ex ) {
			 Log.e("Photo", ex.getMessage());
		}

		
		_controlsScrollView = (HorizontalSlider)findViewById(R.id.albumViewButtonScrollLayout);
		try {
			List controlsProperties = UIParams.getInstance().get_controlPhotoProperties();
			if ( controlsProperties != null ) {
				Iterator iter = controlsProperties.iterator(); 
				while ( iter.hasNext() ){
					ControlProperties controlProperties = (ControlProperties)iter.next(); 
					_controlsScrollView.addControl(controlProperties, _albumPhotosButtonListener, R.layout.album_item);
				}	
				
                // The first main control gets the caption Album regardless of its configured text.
                _controlsScrollView.getControlAt(0).setText("Album");
			}

		}
		catch ( Exception ex ) {
			 Log.e("Photo", (ex.getMessage() == null) ? "Failed to find control view" : ex.getMessage());
		}
		
		
		tagIconView.setOnClickListener(new TagIconListener());

        setupOnTouchListeners(findViewById(R.id.PhotoViewRootView));
	}
	
	/**
	 * Tag icon press: hides both sliders and toggles the tag summary.
	 */
	public class TagIconListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if ( _controlsScrollView.isShown() )
				_controlsScrollView.setVisibility(View.INVISIBLE);

			if ( _optionsScrollView.isShown() ){
				_optionsScrollView.setVisibility(View.INVISIBLE);
			}

			if(tagSummaryTextView.isShown()) {
				tagSummaryTextView.setVisibility(View.GONE);
			}
			else {
				showTagSummary();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		ImageView imageView = mImageView;
		// Recycles the displayed bitmap before teardown so its memory is released without waiting
		// for collection.
		if (imageView != null && imageView.getDrawable() != null) {
			BitmapDrawable drawable =(BitmapDrawable)imageView.getDrawable();
			if (drawable!= null){
				Bitmap bmap = drawable.getBitmap();
				if (bmap!= null) bmap.recycle(); 
			}
		}
        super.onDestroy();
	}

	@Override
     public boolean onKey(View v, int keyCode, KeyEvent event) {
         return false;
    }
    
	/**
	 * Volume keys zoom the photo; returning true consumes them so the volume does not change.
	 * Other keys take the default handling.
	 */
	@Override
    public boolean onKeyDown( int keyCode, KeyEvent event  ) {
        boolean result = true;
        switch ( keyCode  ) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                zoomOut();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                zoomIn();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        
        return result;
    }

	protected void onStart() {
		super.onStart();
        mPaused = false;
	}
	
	protected void onStop() {
		super.onStop();
		mPaused = true;
	}
	
	protected void showInfo() {
		startActivity(new Intent(this, PhotoInfo.class));
	}
    
    /**
     * Handles the more toolbar by view tag: rotate 90 degrees left or right, zoom in or out, or
     * open the info screen. Unknown tags do nothing, and exceptions are logged.
     */
    View.OnClickListener _albumMoreButtonListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	    	try {
	        	String commandType = view.getTag().toString();
	        	
	        	if (commandType.equalsIgnoreCase("rotate_left")) {
	        		rotateImage(-90);
	        	} 
	        	else if (commandType.equalsIgnoreCase("rotate_right")) {
	        		rotateImage(90);
	        	}
	        	else if (commandType.equalsIgnoreCase("zoom_in")) {
	        		zoomIn();
	        	}
	        	else if (commandType.equalsIgnoreCase("zoom_out")) {
	        		zoomOut();
	        	}
	        	else if (commandType.equalsIgnoreCase("info")) {
	        		showInfo();
	        	}
	            
			}
	    	catch ( Exception ex ) {
	    		Log.e("AlbumsReview._albumMoreButtonListener.onClick()", ex.getMessage() );
	    	}
		}
    };
    
	void zoomIn() {
        mImageView.zoomIn();
    }

    void zoomOut() {
        mImageView.zoomOut();
    }
    
    void zoomTo(float x) {
    	mImageView.zoomTo(x);
    }
	
	/**
	 * Scales by zoomControler around the view's centre; the halves use integer division, so a 481
	 * px wide view gives a pivot x of 240.
	 */
	void doZoom() {
		Matrix matrix = new Matrix();
		ImageView iv = mImageView;
		iv.setAdjustViewBounds(false);
		
		float px = (iv.getRight() - iv.getLeft()) / 2; 
		float py = (iv.getBottom() - iv.getTop()) / 2;
		
		matrix.setScale( zoomControler,  zoomControler, px, py) ;
		iv.setImageMatrix(matrix);
		iv.invalidate();
	}
	
	ScaleGestureDetector mScaleGestureDetector;
		
	/**
	 * Decoding runs twice: a bounds-only pass reads the size, then the full decode subsamples by
	 * the file height over the screen height. A 3000 px tall photo on a 1280 px screen gives
	 * 3000/1280 = 2, so it decodes at 1500 px; a photo shorter than the screen gives 0, which
	 * BitmapFactory treats as 1 (full size).
	 */
	void setNewImage() {
		
		zoomControler = 1;

	    String filename = _disp.getImageLocation();

	    // Load up the image's dimensions not the image itself
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(filename, bmpFactoryOptions);

		int heightRatio = bmpFactoryOptions.outHeight / getApplicationContext().getResources().getDisplayMetrics().heightPixels;

			bmpFactoryOptions.inSampleSize = heightRatio;
		// Decode the bitmap with inSampleSize set
		bmpFactoryOptions.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(filename, bmpFactoryOptions);
 
        // An unreadable file leaves the previous image on screen.
        if (bmp != null) {
        	RotateBitmap rotateBitmap = new RotateBitmap(bmp, 0); 
        	mImageView.setImageRotateBitmapResetBase(rotateBitmap, true);
        }
		
        pictureInfo = loadPictureInfo();
        
        // Without a record only a toast is shown; photoPath and the icons keep their previous
        // values.
        if ( pictureInfo == null ){
        	Toast.makeText(this, "Oops, cannot display photo.", Toast.LENGTH_LONG).show();
        }else{
            // photoPath takes the record's path so delete, share and tag actions work on the image
            // now shown.
            photoPath = pictureInfo.get_pictPath();
            updatePictureStatusIcons();
            tagSummaryTextView.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Sends the photo only when a Facebook user is set up, otherwise starts the setup flow. After
	 * a successful send the record is reloaded so the badge shows the new status.
	 */
	void sharePhoto() {
        boolean isSetup = false;
        
         isSetup = FacebookProcessor.isUserSetup(getApplicationContext());
         if (isSetup) {
        	if ( PreviewLayout.PecanSend(photoPath) ) {
				Toast.makeText(
						getBaseContext(),
						R.string.tag_photo_sent, 
						Toast.LENGTH_LONG
						).show();
	 
	            pictureInfo = loadPictureInfo();
	            updatePictureStatusIcons();
        	}
         }
         else {
         	UserSetupResolver.getInstance().setupUser(this);         	
         }
	}

	/**
	 * Toggles the more slider and the pressed state of its button; opening it hides the tag
	 * options so only one panel is open.
	 */
	void showMore(View view) {
		if ( _controlsMoreScrollView != null ) {
			if ( _controlsMoreScrollView.isShown() ) {
				view.setPressed(false);
		    	_controlsMoreScrollView.setVisibility(View.INVISIBLE);
			}
			else {
				if ( _optionsScrollView != null && _optionsScrollView.isShown() ) {
					_optionsScrollView.setVisibility(View.INVISIBLE);
				}
				view.setPressed(true);
				_controlsMoreScrollView.setFadingEdgeLength(200);
		    	_controlsMoreScrollView.setVisibility(View.VISIBLE);
			}
			view.invalidate();
		}
	}
	
	/**
	 * Toggles the tag options slider. Opening clears it, adds the five fixed commands and then one
	 * button per known tag, each showing the pressed button's image and tagged with its own name,
	 * and finally shows the tag summary.
	 */
	public void showTags(View view){
		
		if(_controlsMoreScrollView != null && _controlsMoreScrollView.isShown()) {
			_controlsMoreScrollView.setVisibility(View.INVISIBLE);
		}
		
		if(_optionsScrollView.isShown()){
			_optionsScrollView.setVisibility(View.INVISIBLE);
			if (view != null) {
				view.setPressed(false);
				view.invalidate();
			}
		} else {
			if ( view != null ) {
				view.setPressed(true);
				view.invalidate();
			}

			_optionsScrollView.removeChildViews();
			String resourceName = getResources().getResourceName(((ButtonEx)view).get_image());
			List tagsToShow = PictureTagManager.getInstance().getTagToShow();
			ControlProperties ctrlProperties = new ControlProperties("new", "new", null);

			ctrlProperties.set_imageRes(resourceName);
			
			addTagControls();
			
			if(tagsToShow != null){
				Iterator iterator = tagsToShow.iterator();
				while ( iterator.hasNext() ) {
					Displayable tag = (Displayable)iterator.next();
					ControlProperties ctrlPropertiesTmp = 
							Cometo.DisplayableToControlProperty(tag);
					
					ctrlPropertiesTmp.set_imageRes(resourceName);
					ctrlPropertiesTmp.set_tag(ctrlPropertiesTmp.get_name());
					
					if ( ctrlPropertiesTmp != null ) { 
						try {
							_optionsScrollView.addControl(ctrlPropertiesTmp, _tagClickListener, R.layout.edit_view);
						} catch(HorizontalSliderException ex) {
							Log.e("Photo.showTags()", ex.getMessage());
						}					
					}
				}
        	}
    		_optionsScrollView.setFadingEdgeLength(200);
        	_optionsScrollView.setVisibility(View.VISIBLE);	
			showTagSummary();
        }
	}
	/**
	 * Asks for confirmation unless the confirmDeletePhoto preference is false; the preference
	 * defaults to true, so a missing value still asks. No leaves the photo untouched.
	 */
	public void startDelete() {
    	SharedPreferences settings = Cometo.getGlobalApplicationContext().getSharedPreferences("Cometo", MODE_PRIVATE);
	 
    	if ( settings.getBoolean("confirmDeletePhoto", true) ) {
    		
        	AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(getString(R.string.warn_sure_delete_photo));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	doDelete();
			    }
			});

			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	    }
			});
			
			dialog.show();
    	}
    	else {
    		doDelete();
    	}
         
         return;            
	}
	
	/**
	 * Copies TagManager's current tag text into the summary view without changing its visibility.
	 */
	protected void updateTagText(){
		tagSummaryTextView.setText(TagManager.getInstance().getTagText());
	}
}
