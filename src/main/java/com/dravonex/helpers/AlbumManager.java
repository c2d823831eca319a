/*
 * Keeps albums and pictures consistent across the disk, the database and the UI. Rows are stored
 * through PersistManager, and each album maps to a folder under ImageManager's root image
 * directory. Moves and deletes change the files first, then update the PictureInfo and AlbumInfo
 * rows, including an album's cover (mainPicture). The shared instance from getInstance tracks the
 * current album; set_currentAlbum saves it in shared preferences, points ImageManager at its
 * folder and posts a message to the app's exposed handler. getAlbumsToShow wires each album to
 * saveToAlbum by reflection, which files the last captured image through movePhoto.
 */
package com.dravonex.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.dravonex.API.Displayable;
import com.dravonex.API.Persistable;
import com.dravonex.Cometo;
import com.dravonex.Define;
import com.dravonex.R;
import com.dravonex.blackEntities.Album;
import com.dravonex.communication.JSONSerializer;
import com.dravonex.communication.MessageQueue;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.facebook.data.FacebookAlbum;
import com.dravonex.persist.PersistManager;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AlbumManager {
	/**
	 * Album that new captures are filed into; null means the root folder, as set_currentAlbum
	 * shows.
	 */
	private AlbumInfo _currentAlbum = null;
	private static final String TAG = AlbumManager.class.getName();
	/**
	 * Guards lazy creation of the shared instance; the static block creates it before any
	 * getInstance call can run.
	 */
	static Lock _lock = null;
	private static AlbumManager _manager = null;
	

	static
	{
		_lock = new ReentrantLock();
	}
	/**
	 * Removes every character outside ASCII letters and digits, then lowercases: "My Trip 2!"
	 * becomes "mytrip2". movePhoto(String,String) matches this value against the PATH column.
	 */
	public static String albumPathFromAlbumName( String albumName )
	{
		return albumName.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
	}
	
	
	/**
	 * Creation is checked and done under _lock, so concurrent first calls get the same object.
	 */
	public static AlbumManager getInstance()
	{
		_lock.lock();
		if( _manager == null )
		{
			_manager = new AlbumManager();
		}
		
		_lock.unlock();
		return _manager;
	}
	
	/**
	 * getMethod finds public methods only; on a missing method or a security error this logs and
	 * returns null, and getAlbumsToShow uses it to find saveToAlbum(Object).
	 */
	private Method getMethodByName( String name, Class ... pars )
	{
		Method m = null;
		
		try {
			m = getClass().getMethod(name, pars);
		} catch (SecurityException e) {
			Log.e(getClass().getName(), e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.e(getClass().getName(), e.getMessage());
		}
		
		return m;
	}
	
	public AlbumManager()
	{
		
	}
	
	/**
	 * An album counts as empty when its folder holds no file with the image extension, or when it
	 * holds some but the database has no PictureInfo row for the album's id. Either way the
	 * optional alert is shown and true returned.
	 */
	public static boolean isEmpty(AlbumInfo ai, boolean showAlert, Context context)
	{
		boolean res = false;
		
		String albumPath = ImageManager.getRootImageDir() + ai.get_localPath();
		// Drops one trailing slash before the path becomes a File.
		if(albumPath.endsWith("/")) albumPath = albumPath.substring(0, albumPath.length() - 1);
		
		File albumDir = new File(albumPath);
		
		String[] photos = albumDir.list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.endsWith(ImageManager.getImageFileExt());
			}
		});
		
		// File.list returns null for a missing or unreadable directory, so a missing folder also
		// counts as empty.
		if(photos == null || photos.length == 0)
		{
			if(showAlert)
				showNoPhotosAlert( context );
			res =  true;
		}
		else
		{
			// Check for images in DB
			long size = PersistManager.getInstance().getSize(PictureInfo.class, "ALBUM_ID=?", new String[]{String.valueOf(ai.get_id())}).longValue();

			if(size == 0)
			{
				if(showAlert)
					showNoPhotosAlert( context );
				
				res = true;
			}
		}
		
		return res;
	}
	
	/**
	 * Same check by relative folder path. When files exist and the path is non-empty, the album is
	 * looked up by NAME equal to that path; no such row, or a row with no pictures, counts as
	 * empty. For an empty path only the files decide.
	 */
	public static boolean isEmpty(String albumPath, boolean showAlert, Context context)
	{
		boolean res = false;
		
		String fullPath = ImageManager.getRootImageDir() + albumPath;
		if(fullPath.endsWith("/")) fullPath = fullPath.substring(0, fullPath.length() - 1);
		
		File albumDir = new File(fullPath);
		
		String[] photos = albumDir.list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.endsWith(ImageManager.getImageFileExt());
			}
		});
		
		if(photos == null || photos.length == 0)
		{
			if(showAlert)
				showNoPhotosAlert( context );
			res =  true;
		}
		else
		{
			// Check if DB contains AlbumInfo with albumPath...
			if(albumPath != null && albumPath.length() > 0)
			{
				AlbumInfo ai = (AlbumInfo)PersistManager.getInstance().findPersistable(AlbumInfo.class, "NAME=?", new String[]{albumPath}, null, null, null, null);
				
				if(ai == null) {
					if(showAlert)
						showNoPhotosAlert( context );
					
					return true;
				}
				
				long size = PersistManager.getInstance().getSize(PictureInfo.class, "ALBUM_ID=?", new String[]{String.valueOf(ai.get_id())}).longValue();
				if(size == 0) {
					if(showAlert)
						showNoPhotosAlert( context );
					
					return true;
				}
			}
		}
		
		return res;
	}
	
	/**
	 * Moves one picture into aiTo's folder, or into the root folder when aiTo's local path is
	 * empty, and updates the rows to match. The PictureInfo is found by its full current path. If
	 * no row matches, nothing moves and null is returned; a failed rename also returns null.
	 * aiFrom may be null, as saveToAlbum passes it, but aiTo is read once a picture is found.
	 */
	public static String movePhoto( String fromPath, AlbumInfo aiFrom, AlbumInfo aiTo )
	{
		String ret = null;
		
		if( fromPath != null )
		{
			Log.d("[1] movePhoto()", fromPath);
		}
		
		if( aiFrom != null )
		{
			Log.d("[1] movePhoto()", aiFrom.get_localPath());
		}
		
		if( aiTo != null )
		{
			Log.d("[1] movePhoto()", aiTo.get_localPath());
		}
		
		// First, find our PictureInfo
		String where = "PICT_PATH=?";
		
		PictureInfo pict = (PictureInfo)PersistManager.getInstance().findPersistable(PictureInfo.class, where, 
				new String[]{fromPath}, null, null, null, null);
		
		if( pict != null )
		{
			Log.d("movePhoto()", "Found photo at "+fromPath);
			if( aiTo.get_localPath().length() > 0)
			{
				// With album path "trip" and file "a.jpg", ret is getRootImageDir() + "trip" + "/"
				// + "a.jpg"; the file name is kept.
				ret = ImageManager.getRootImageDir()+aiTo.get_localPath()+"/"+pict.get_pictFileName();
			}
			else
			{
				// We move to Camera Roll
				ret = ImageManager.getRootImageDir()+pict.get_pictFileName();
			}
			
			Log.d("movePhoto()", "New path = "+ret);
			
			File oldFile = new File(fromPath);
			File newFile = new File(ret);
			
			
			// Move our file
			if( oldFile.renameTo(newFile) )
			{
				Log.d("movePhoto()", "Renamed photo from "+ fromPath+" to "+ret);
				// Update PictureInfo and AlbumInfo objects accordingly.
				pict.set_pictPath(ret);
				pict.set_albumID(aiTo.get_id());
				
				// Moving into a linked album (refType 1) queues the picture for sending unless it
				// is already queued or sent.
				if( ( aiTo.get_refType().intValue() == 1 ) &&
					( pict.get_sendStatus() != Define.SEND_STATUS_QUEUED ) &&
					( pict.get_sendStatus() != Define.SEND_STATUS_SENT ) )
				{
					pict.set_sendStatus(Define.SEND_STATUS_QUEUED);
					ImageManager.queuePicture(newFile, aiTo);
				}
				
				// The new album id is saved before the cover query below, so that query no longer
				// finds this picture in aiFrom.
				PersistManager.getInstance().updatePersistable(pict);
				
				if( aiFrom != null )
				{
					Log.d("movePhoto()", "aiFrom != null, checking main picture...");
					String mainPicture = aiFrom.get_mainPicture();
					if( mainPicture != null )
					{
						Log.d("movePhoto()", "aiFrom: main picture = "+ mainPicture);
					}
					// When the moved file was aiFrom's cover, the newest remaining picture by
					// CREATED becomes the cover; if none remains, the old cover path stays.
					if( ( mainPicture != null ) && mainPicture.equalsIgnoreCase(fromPath) )
					{
						// We are moving main picture
						String query = String.format("ALBUM_ID=%d", aiFrom.get_id());
						Log.d("movePhoto()", "Searching for the newest picture in the aiFrom: "+ query);
						pict = (PictureInfo)PersistManager.getInstance().findPersistable(PictureInfo.class, query, 
								null, null, null, "CREATED DESC", "1");
						if( pict != null )
						{
							Log.d("movePhoto()", "Found suitable picture in the aiFrom");
							aiFrom.set_mainPicture(pict.get_pictPath());
							PersistManager.getInstance().updatePersistable(aiFrom);
						}
					}
				}
				
				// The first picture moved into an album without a cover becomes its cover, and a
				// cover that is the moved file follows it to its new path.
				if( ( aiTo.get_mainPicture() == null ) || aiTo.get_mainPicture().equals(fromPath) )
				{
					Log.d("movePhoto()", "Setting new main picture in the aiTo");
					aiTo.set_mainPicture(ret);
				}
				// aiTo is saved even when its cover did not change.
				PersistManager.getInstance().updatePersistable(aiTo);
				
			}
			else
			{
				Log.d("[1] movePhoto()", "Failed to rename file, exit with NULL");
				return null;
			}
		}
		
		if( ret != null )
		{
			Log.d("[1] movePhoto()", "Exit with "+ ret);
		}
		else
		{
			Log.d("[1] movePhoto()", "Exit with NULL");
		}
		
		return ret;
	}
	
	/**
	 * Works out the current album from the path and moves the picture when that album differs from
	 * toAlbumName. Both paths are split on "/": root "/sd/P" gives ["", "sd", "P"] (3 parts),
	 * "/sd/P/trip/a.jpg" gives 5 parts, so the album is oldPath[3] = "trip". "/sd/P/a.jpg" has 4
	 * parts, is in the root, and gets album name "".
	 */
	public static String movePhoto( String fromPath, String toAlbumName )
	{
		Log.d("[0] movePhoto()", "From "+ fromPath+" To ["+toAlbumName+"] album");
		String [] rootPath = ImageManager.getRootMediaPicturesDir().split("/");
		String [] oldPath = fromPath.split("/");
		
		// A path with fewer parts than the root cannot lie below it.
		if( rootPath.length > oldPath.length )
		{
			throw new InvalidParameterException();
		}
		
		boolean rootReached = (rootPath.length == oldPath.length-1);
		
		String albumName = "";
		if( ! rootReached )
		{
			int currentAlbumIdx = rootPath.length;
			albumName = oldPath[currentAlbumIdx];
		}
		
		// Now we know our current album name, compare it against the toAlbumName
		if( ! albumName.equalsIgnoreCase(toAlbumName))		
		{
			// Find out which AlbumInfo objects we're dealing with
			AlbumInfo aiFrom;
			// An empty name stands for the Camera Roll, which is not looked up; a new AlbumInfo
			// named "Camera Roll" is used instead.
			if ( albumName.length() > 0 )
			{
				Log.d("AlbumManager", "Moving photo "+fromPath+" from "+ albumName+" to "+toAlbumName);
				// This should be a valid album
				String where = "PATH='"+albumPathFromAlbumName(albumName)+"'";
				aiFrom = (AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, where, 
						null, null, null, null, null);
			}
			else
			{
				Log.d("AlbumManager", "Moving photo "+fromPath+" from Camera Roll to "+toAlbumName);
				// This is Camera Roll, allocate new AlbumInfo object 
				aiFrom = new AlbumInfo("Camera Roll");
			}
			
			// Now find destination AlbumInfo object...
			AlbumInfo aiTo;
			if( toAlbumName.length() > 0 )
			{
				String where = "PATH='"+albumPathFromAlbumName(toAlbumName)+"'";
				aiTo = (AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, where, 
						null, null, null, null, null);
			}
			else
			{
				aiTo = new AlbumInfo("Camera Roll");
			}
			
			// Missing albums are reported only after both lookups, as InvalidParameterException.
			if( aiFrom == null )
			{
				throw new InvalidParameterException("movePhoto(): AlbumFrom is NULL");
			}
			
			if( aiTo == null )
			{
				throw new InvalidParameterException("movePhoto(): AlbumTo is NULL");
			}
			
			fromPath = movePhoto( fromPath, aiFrom, aiTo );
		}
		
		// Returns the new path after a move, the unchanged path when the names already match
		// ignoring case, or null when movePhoto found no picture or the rename failed.
		return fromPath;
	}

	/**
	 * Stores the album id as a string under "defaultAlbum"; a null album stores "0". commit writes
	 * synchronously.
	 */
	private void setCurrentAlbumAsDefault(AlbumInfo info, SharedPreferences sp){
		String ai_id = (info != null)?String.valueOf(info.get_id()):"0";
		
		sp.edit().putString("defaultAlbum", ai_id).commit();
	}
	
	/**
	 * BUTTON3 is the neutral button; its listener does nothing, so tapping OK only closes the
	 * dialog.
	 */
	public static void showNoPhotosAlert( Context context )
	{
		AlertDialog msg = new AlertDialog.Builder(context).create();
	    msg.setTitle(R.string.action_bar_menu_gallery_title);
	    msg.setMessage(context.getString(R.string.no_photos_in_album));
	    
	    msg.setButton(DialogInterface.BUTTON3, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    
	    msg.show();
	}
	
	/**
	 * Unlinks every stored album by clearing refId and setting refType 0. Pictures with the queued
	 * status are gathered while the albums are updated, then set back to not-requested afterwards.
	 */
	public void clearAlbumsFromFacebook( )
	{
		PersistManager pm = PersistManager.getInstance();
		final List albums = pm.retrieveAll(AlbumInfo.class);
		final List matchingPictures = new ArrayList();
		if(albums != null)
		{
			Iterator it = albums.iterator();
			while(it.hasNext())
			{
				Persistable i = (Persistable) it.next();
				((AlbumInfo)i).set_refId("");
				((AlbumInfo)i).set_refType(0);
				
				pm.updatePersistable(i);
				List l = pm.retrieveAllWithQuery(PictureInfo.class, 
						"SEND_STATUS = ? OR SEND_STATUS = ?", 
						 new String[] {Define.SEND_STATUS_QUEUED.toString(), Define.SEND_STATUS_QUEUED.toString() }, 
						null, null, null, null );
				if(l != null) matchingPictures.addAll(l);
				
				
			}
			
			Iterator it2 = matchingPictures.iterator();
			while(it2.hasNext())
			{
				Persistable i = (Persistable)it2.next();
				((PictureInfo)i).set_sendStatus(Define.SEND_STATUS_NOT_REQUESTED);
				pm.updatePersistable(i);
			}
		}
	}

	/**
	 * Saves a new album, creates its folder, and on success selects it and queues an
	 * "AlbumHandler#create" message holding the serialized album. With fbAlbum, the album is
	 * stored linked (refType 1, refId from fbAlbum), and fbAlbum itself is saved unless a row with
	 * its id exists. The row is saved before the folder is made and is returned even when folder
	 * creation fails.
	 */
	public AlbumInfo createNewAlbum(String albumName, String remoteLocation, float lat, float lng, String localPath, String syncRemote, FacebookAlbum fbAlbum )
	{
		AlbumInfo ai = null;

		if( fbAlbum == null )
		{
			ai = new AlbumInfo(albumName, remoteLocation, localPath, syncRemote, lat, lng);
		}
		else
		{
			ai = new AlbumInfo(albumName, remoteLocation, localPath, syncRemote, syncRemote, lat, lng, Integer.valueOf(1), fbAlbum.getId());
		}
		
		PersistManager.getInstance().persist(ai);
		
		if( ( fbAlbum != null ) && ( PersistManager.getInstance().findPersistable(fbAlbum.getClass(), fbAlbum.getId()) == null ) )
		{
			PersistManager.getInstance().persist(fbAlbum);
		}
		
		String localFolder = ai.get_localPath();
		
		boolean success=false;
		try{
			File file = new File(ImageManager.getRootMediaDir());
			// Creating the media root also creates the pictures directory below it; when the media
			// root already exists, only the album folder is made.
			if (!file.exists()) {
				file.mkdirs();
				File f2 = new File(ImageManager.getRootMediaPicturesDir());
				success = f2.mkdir();
			}
			else
				success = true;
			
			if(success) {
				File f = new File(ImageManager.getRootMediaPicturesDir() + "/" + localFolder);
				// mkdir returns false when the folder already exists, so the album is then neither
				// selected nor announced.
				success = f.mkdir();
			}
		}
		catch(SecurityException e) {
			success=false;
			Log.e(getClass().getName(), e.getMessage());
		}
		
		if(success)
		{
			set_currentAlbum(ai);
			MessageQueue.getQueue().addJsonMessage(String.format("%s#%s", "AlbumHandler","create"), 
					JSONSerializer.serialize(new Album(ai)));
		}
		return ai;
	}
	
	/**
	 * Builds a fresh album from ai's fields with no linked album; ai itself is not changed.
	 */
	void createNewAlbum( AlbumInfo ai )
	{
		this.createNewAlbum(ai.get_name(), ai.get_remoteLocation(), ai.get_lat(), ai.get_long(), ai.get_localPath(), ai.get_syncRemote(), null);
	}
	
	
	/**
	 * Deletes the album row first, then each file in its folder through ImageManager.deleteImage,
	 * then the folder itself. When this was the current album, the current album becomes null,
	 * which also resets the default album and the folder.
	 */
	public void deleteAlbum( AlbumInfo aInfo )
	{
		PersistManager.getInstance().deletePersistable(aInfo);
		
		String albumPath = ImageManager.getRootImageDir() + aInfo.get_localPath();
		
		File dir = new File(albumPath);
		if(dir.exists())
		{
			String fileNames[] = dir.list();
			ImageManager imageManager = new ImageManager();
			
			albumPath += "/";
			for(String s : fileNames)
			{
				imageManager.deleteImage(albumPath + s, false);
			}
			
			dir.delete();
		}
		
		AlbumInfo realAlbum = get_currentAlbum();
		if(realAlbum != null)
			if(realAlbum.get_id() == aInfo.get_id())
			{
				set_currentAlbum(null); // Default album
			}
	}
	
	/**
	 * Finds the row by full path, deletes it, then deletes the file; with no matching row it
	 * returns false and changes nothing. When the file was its album's cover, the newest remaining
	 * picture becomes the cover, or null if none remain. Any exception is printed and the result
	 * so far is returned.
	 */
	public boolean deletePhoto( String picturePath, boolean deleteFromDatabase )
	{
		boolean result = false;
		
		try
		{	
			PictureInfo pict = (PictureInfo)PersistManager.getInstance().findPersistable(PictureInfo.class, "PICT_PATH = ?",
					new String[]{picturePath}, null, null, null, null);
			
			if( pict == null )
			{
				return result;
			}
			
			// Read before the row is deleted, because the cover update below needs the album id.
			long albumId = pict.get_albumID();
			
			PersistManager.getInstance().deletePersistable(pict);
			
			{
				File f = new File( picturePath );
					
				result = f.delete();
				
				if( result )
				{
					// Now, update our AlbumInfo object if needed
					AlbumInfo ai = (AlbumInfo) PersistManager.getInstance().findPersistable(AlbumInfo.class, 
							String.valueOf(albumId));
					if ( ( ai != null ) && ( ai.get_mainPicture() != null ) && ai.get_mainPicture().equalsIgnoreCase(picturePath) )
					{
						String query = String.format("ALBUM_ID=%d", ai.get_id());
						pict = (PictureInfo)PersistManager.getInstance().findPersistable(PictureInfo.class, query, 
								null, null, null, "CREATED DESC", "1");
						if( pict != null )
						{
							ai.set_mainPicture(pict.get_pictPath());
						}
						else
						{
							ai.set_mainPicture(null);
						}
						PersistManager.getInstance().updatePersistable(ai);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	public Long getAlbumImagesCount( long albumId )
	{
		return PersistManager.getInstance().getSize(PictureInfo.class,
				"ALBUM_ID = ?", new String[]{ String.valueOf(albumId)} );
	}
	
	/**
	 * Wraps each stored album in an AlbumAction whose callback is saveToAlbum on this instance.
	 * Returns null, not an empty list, when there are no albums or PersistManager is unavailable.
	 */
	public List getAlbumsToShow()
	{
		List l = null;
		
		if( PersistManager.getInstance() == null )
		{
			Log.e(TAG, "PersistManager.getInstance() returned null.");
		}
		else
		{
			List lst = PersistManager.getInstance().retrieveAll(AlbumInfo.class);
	
			if(lst != null)
			{
				Iterator it = lst.iterator();
	
				// Looked up once for all albums; saveToAlbum must stay public and take one Object,
				// or m is null.
				Method m = this.getMethodByName("saveToAlbum", Object.class);
	
				while(it.hasNext())
				{
					if(l == null) l= new ArrayList();
	
					AlbumInfo ai = (AlbumInfo)it.next();
					AlbumAction aa = new AlbumAction(ai);
					aa.setCaller(m, this);
	
					l.add(aa);
					Log.d(TAG, ai.toString());
				}
	
			}
		}
		return l;
	}
	
	/**
	 * Same as the overload above, but each AlbumAction calls the given method on this instance.
	 */
	public List getAlbumsToShow(Method method)
	{
		List l = null;
		
		List lst = PersistManager.getInstance().retrieveAll(AlbumInfo.class);

		if(lst != null)
		{
			Iterator it = lst.iterator();

			while(it.hasNext())
			{
				if(l == null) l= new ArrayList();

				AlbumInfo ai = (AlbumInfo)it.next();
				AlbumAction aa = new AlbumAction(ai);
				aa.setCaller(method, this);

				l.add(aa);
				Log.d("TEST", ai.toString());
			}

		}

		return l;
	}
	
	/**
	 * Fetches position+1 rows of the current album, newest PICT_ID first, and takes the last one:
	 * position 2 uses LIMIT 3 and index 2. A null current album queries id "0", and a position
	 * past the end returns null.
	 */
	public Displayable getImageFromAlbum( int position )
	{
		String ai_id = get_currentAlbum()!=null?String.valueOf(get_currentAlbum().get_id()):"0";
		String limit =  ""+(position+1);
		
		List l = PersistManager.getInstance().retrieveAllWithQuery(PictureInfo.class, 
				"ALBUM_ID = ? ", new String[]{ai_id}
				, null, null,  "PICT_ID DESC", limit );
		
		return (l!=null && l.size() > position )?new PhotoAction(((PictureInfo)l.get(position)).get_pictPath()):null;
	}
	

	
	public AlbumInfo get_currentAlbum() {
		return _currentAlbum;
	}

	/**
	 * Callback from AlbumAction: a must be an AlbumInfo. Selects it, files the last captured image
	 * into it, and queues that image when the album is linked to Facebook (refType 1).
	 */
	public void saveToAlbum(Object a)
	{
		Log.d(TAG, "going to save "+ a.toString());
		
		this.set_currentAlbum( (AlbumInfo) a);
		
		String tmpPath = ImageManager.getLastImagePath();
		String newPath;
		
		ImageManager.setCurrentAlbumFolder(_currentAlbum.get_localPath(), true);
		
		// When the album has no cover yet, the temporary path is stored as its cover before the
		// move. movePhoto then moves the cover along with the file.
		if( _currentAlbum.get_mainPicture() == null )
		{
			_currentAlbum.set_mainPicture(ImageManager.getLastImagePath());
			PersistManager.getInstance().updatePersistable(_currentAlbum);
		}
		
		
		// We should now move processed media from tmpPath to newPath
		newPath = movePhoto( tmpPath, null, (AlbumInfo)a );
		
		// For a linked album, a picture that movePhoto did not leave queued is marked unsent and
		// queued again, then saved.
		if ( ( newPath != null ) && ( _currentAlbum.get_refType().intValue() == 1 ) ) {
			
			// First, find our PictureInfo
			String where = "PICT_PATH=?";
			PictureInfo pict = (PictureInfo)PersistManager.getInstance().findPersistable(PictureInfo.class, where, 
					new String[]{newPath}, null, null, null, null);
			// movePhoto has already queued it for a linked album
			if( ( pict == null ) || ( pict.get_sendStatus() == Define.SEND_STATUS_QUEUED ) )
				return;
			
			pict.set_sent(false);
			pict.set_sendStatus(Define.SEND_STATUS_QUEUED);
			ImageManager.queuePicture(new File(newPath), _currentAlbum);
			// Update object
			PersistManager.getInstance().updatePersistable(pict);
		}
	}

	/**
	 * Besides storing the field, saves the album as default when "LastAlbumAsDefaultAlbum" is true
	 * (true if unset). It points ImageManager at the album's folder, or at "" for null, then sends
	 * MSG_UPDATE_CURRENT_ALBUM_NAME with the album name, or null, to the exposed handler.
	 */
	public void set_currentAlbum(AlbumInfo currentAlbum) 
	{
		_currentAlbum = currentAlbum;
		
		String albumName = null;
		
		SharedPreferences sp = Cometo.getGlobalApplicationContext()
				.getSharedPreferences("Cometo", Context.MODE_PRIVATE);
		
		if(sp.getBoolean("LastAlbumAsDefaultAlbum", true))
			setCurrentAlbumAsDefault(currentAlbum, sp);
		
		if(_currentAlbum != null) 
		{
			ImageManager.setCurrentAlbumFolder(currentAlbum.get_localPath(), false);
			albumName = currentAlbum.get_name();
		}
		else 
			ImageManager.setCurrentAlbumFolder("", false);
		
		// Notify the exposed handler about the album change.
		Message m  = new Message();
		m.obj = albumName;
		m.what = Define.MSG_UPDATE_CURRENT_ALBUM_NAME;
		
		Cometo.get_exposedHandler().sendMessage(m);
		
	}
}
