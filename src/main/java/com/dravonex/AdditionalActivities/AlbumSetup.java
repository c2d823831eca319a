package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dravonex.Define;
import com.dravonex.R;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.facebook.data.FacebookAlbum;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.UserSetupResolver;
import com.dravonex.persist.PersistManager;
import com.dravonex.widgets.ButtonEx;

/**
 * Screen for creating a new album or renaming the one whose id is in albumId. albumId and albumIdx
 * are static, so the caller sets them before starting this activity, and a value of 0 means
 * "create new".
 */
public class AlbumSetup extends Activity implements android.view.View.OnClickListener {
    //#region Fields
    public static long albumId = 0;
    public static int albumIdx = 0;
    /**
     * Static, so the parent handler set through setParentHandler is shared by every instance; it
     * is cleared, with albumId, when this activity is destroyed.
     */
    static Handler _parentMsgHandler = null;
    Button _buttonFacebook = null;
    Button _buttonOK = null;
    Button _buttonCancel = null;
    EditText _name = null;
    FacebookAlbum _facebookAlbum = null;
    
    // receives the facebook album selected by the user (message 1004)
    public Handler _handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Define.ACTIVITY_RESULTS_LINK_FACEBOOK)
			{				
				// The picker sends a FacebookAlbum, which may be null. An id of "-1" marks the
				// choice to create a matching album on Facebook when OK is pressed.
				_facebookAlbum = (FacebookAlbum)msg.obj;
				if(_facebookAlbum != null)
				{
					Bitmap drawableBitmap = BitmapFactory.decodeResource(getResources(), 2130837542);					
					BitmapDrawable facebookImg = new BitmapDrawable(drawableBitmap);
					Rect bounds = new Rect();
					_name.getGlobalVisibleRect(bounds);
					// A compound drawable only shows once it has bounds. This sets a 24x24 icon to
					// the left of the name field.
					facebookImg.setBounds(0, 0, 24, 24);
					_name.setCompoundDrawables(facebookImg, null, null, null);
					_name.setCompoundDrawablePadding(5);
					// The "-1" choice only gets the icon. The button label and the default name
					// are set only for an album that already exists.
					if(!_facebookAlbum.getId().equals("-1"))
					{
						_buttonFacebook.setText(_facebookAlbum.getName());
						// Fills in the name only if the field is empty, so text the user has
						// already typed is kept.
						if(_name.getText() == null || _name.getText().length() == 0)
							_name.setText(_facebookAlbum.getName());
					}
						
				}
			}
		}
    	
    };
    //#endregion
    //#region Implementation / Helpers	
    /**
     * Creates a new album from the entered name and notifies the parent
     */
    private void createNewAlbum(){
    	
	    AlbumManager albumManager = AlbumManager.getInstance();
	    try {
		    ///////////////////////////////////
		    // create new album with the specified attributes
		    ///////////////////////////////////
	    	String albumName = _name.getText().toString().trim();
	    	// The name is trimmed first, so a name made only of spaces counts as empty and is
	    	// rejected.
	    	if(albumName == null || albumName.length() ==0) {
	            AlertDialog Ad = new AlertDialog.Builder(this).create();
	            Ad.setMessage(this.getString(2131296275));
	            Ad.setButton("OK",new android.content.DialogInterface.OnClickListener() {
	           	 
	   			public void onClick(DialogInterface dialog, int which) {
	   				return;
	   				} });    		
	            Ad.show();
	            return;
	    	}
	    	///////////////////////////////////
	    	// check for the existence of the same album
	    	///////////////////////////////////
		    String path = AlbumManager.albumPathFromAlbumName(albumName);
		    PersistManager persistmgr = PersistManager.getInstance();
		    // The album path comes from the name, so two names that map to the same path count as
		    // duplicates even if they differ in text.
		    if(persistmgr.findPersistable(AlbumInfo.class, "PATH = ?", new String[] {path}, null, null, null, null) != null){
	            AlertDialog Ad = new AlertDialog.Builder(this).create();
	            Ad.setMessage(this.getString(2131296271));
	            Ad.setButton("OK",new android.content.DialogInterface.OnClickListener() {
	           	 
	   			public void onClick(DialogInterface dialog, int which) {
	   				return;
	   				} });    		
	            Ad.show();
	            return;
		    }
		    ///////////////////////////////////
		    // create the corresponding architecture
		    ///////////////////////////////////
	    	AlbumInfo album = null;
	    	// On the "-1" choice the album is created on Facebook first. If that returns null, the
	    	// local album is still created, just without a link.
	    	if(_facebookAlbum != null && _facebookAlbum.getId().equals("-1")) {
                //if user wants to link the album with facebook and facebook album doesn't exist -> we create it in Facebook and link the two
	    		FacebookProcessor facebook = new FacebookProcessor();
				_facebookAlbum = facebook.createClientAlbum(albumName, getApplicationContext());
				if(_facebookAlbum != null)
					//persist in local DB also
					persistmgr.persist(_facebookAlbum);
				}
				// This runs whether or not a Facebook album was chosen. _facebookAlbum may be null
				// here.
				album = albumManager.createNewAlbum(albumName, null, 0,0,path, null, _facebookAlbum);	    	
	        //message parent to update its view
			if(_parentMsgHandler != null){
		        Message msg = Message.obtain(); 
		        // Message.obtain() comes from the platform message pool. The fallback to new
		        // Message() is only a guard.
		        if(msg == null )
		        	msg = new Message();
		        // 1002 tells the parent that a new album was created. 1003 marks a rename.
		        msg.what = Define.ACTIVITY_RESULTS_CREATE_ALBUM;
		        msg.obj = album;
		        _parentMsgHandler.sendMessage(msg);
			}	    	
		    // The activity closes only on success. The early returns and the catch branch leave
		    // the dialog open.
		    finish();
 
		    
	    } catch (Exception e) {
	    	android.util.Log.e(this.getClass().getName(), e.getMessage(), e);
	    } 
    }
    //#endregion
    //#region Ctor / Public Interface
    public static void setParentHandler(Handler handler){
    	_parentMsgHandler = handler;
    }
    /**
     * Update album name for an existing album with Id albumId
     */
    private void updateAlbum(){
    	// Any failure, including a missing album, is only logged, and the activity then stays
    	// open.
    	try{
    		PersistManager pMgr = PersistManager.getInstance();
    		AlbumInfo album = (AlbumInfo) pMgr.findPersistable(AlbumInfo.class, ((Long)albumId).toString());
    		// The renamed value is not trimmed and not checked for being empty, unlike the create
    		// path.
    		album.set_name(_name.getText().toString());
    		pMgr.updatePersistable(album);
	            //message parent to update its view
				if(_parentMsgHandler != null){
			        Message msg = Message.obtain(); 
			        msg.what = Define.ACTIVITY_RESULTS_EDIT_ALBUM;
			        msg.obj = album;
			        _parentMsgHandler.sendMessage(msg);
				}
			finish();
		} catch (Exception e) {
			android.util.Log.e(this.getClass().getName(), e.getMessage(), e);
		}
    }
    /**
     * Handles the OK, Cancel and Facebook buttons
     */
    public void onClick(View v) {
		if(v == _buttonOK){
			// The choice between create and rename depends only on the static albumId.
			if (albumId == 0)
				createNewAlbum();
			else 
				updateAlbum();
		}
		else if(v == _buttonCancel){
			finish();
		} else if(v == _buttonFacebook){
			FacebookProcessor facebook = new FacebookProcessor();
			// If no Facebook user is set up yet, user setup runs instead of the album picker, and
			// the user has to press the button again afterwards.
			if(facebook.isUserSetup(this))
                facebook.selectFacebookAlbum(this, _handler);
			else
				UserSetupResolver.getInstance().setupUser(this);
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {  	
        super.onCreate(savedInstanceState);
        try{
            setContentView(2130903086);
            _buttonOK = (Button)findViewById(R.id.newAlbumOK);
            _buttonOK.setOnClickListener(this);
            _buttonCancel = (Button)findViewById(R.id.newAlbumCancel);
            _buttonCancel.setOnClickListener(this);
            _buttonFacebook = (ButtonEx)findViewById(R.id.ccAlbumSetup);
            _buttonFacebook.setOnClickListener(this);
            //get facebook private access token
			FacebookProcessor facebook = new FacebookProcessor();
			facebook.getPrivateAccessToken(getApplicationContext());
			_name = (EditText)findViewById(R.id.newAlbumName);
            setTitle(this.getApplicationContext().getString(2131296329));
            
            //if the album has already been created
            if(albumId > 0){
		    	PersistManager pMgr = PersistManager.getInstance();
	    		AlbumInfo album = (AlbumInfo) pMgr.findPersistable(AlbumInfo.class, ((Long)albumId).toString());
	    		if(album != null)	{
	    			setTitle(2131296272);
	    			_name.setText(album.get_name());
	    		}
		        Bundle bundle = getIntent().getExtras();
            	// A rename started with the "rename" extra hides the Facebook link button, so only
            	// the name can change.
            	if(bundle.getBoolean("rename"))
            		_buttonFacebook.setVisibility(View.GONE);
            	
            }

        }
        catch (Exception e){
        	Log.d(AlbumSetup.class.toString(), e.getMessage());
        }
    }
	@Override
	protected void onDestroy() {
		// a later start that sets nothing (Cometo's "Create") must not rename this album
		albumId = 0;
		_parentMsgHandler = null;
		super.onDestroy();
	}
	//#endregion
	//#region Dialogs	
	@Override
	protected Dialog onCreateDialog(int id) {		
		Dialog dialog = null;
		switch(id) {
		case Define.FB_USER_SETUP_DIALOG:
			// Dialog id 1 is the user setup dialog that UserSetupResolver shows. Any other id
			// returns null.
			dialog = UserSetupResolver.getInstance().getUserSetupDialog(this);
			break;
			default:
        break;
		}
		
		return dialog;
	}
	
	protected void onPrepareDialog(int id, Dialog dialog) {
       
        super.onPrepareDialog(id, dialog);
    }
	//#endregion
}
