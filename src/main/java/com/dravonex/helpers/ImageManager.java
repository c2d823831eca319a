package com.dravonex.helpers;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import com.dravonex.Define;
import com.dravonex.communication.MessageQueue;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.exceptions.ImageIOException;
import com.dravonex.persist.PersistManager;
import com.dravonex.utils.GenUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Stores the pictures taken by the camera: the media folders, the current album's folder and the
 * path of the last picture saved.
 */
public class ImageManager
{
	private static final String TAG = ImageManager.class.getName();

	static String _lastImagePath = null;
	// local path of the current album's folder under the pictures folder, "" for Camera Roll
	static String _currentAlbumFolder = "";

	public ImageManager()
	{
	}

	public static String getRootMediaDir()
	{
		return Environment.getExternalStorageDirectory().toString() + "/Cometo";
	}

	public static String getRootMediaPicturesDir()
	{
		return getRootMediaDir() + "/Pictures";
	}

	/**
	 * The pictures folder with a trailing "/", ready to be joined with an album's local path.
	 */
	public static String getRootImageDir()
	{
		return getRootMediaPicturesDir() + "/";
	}

	public static String getImageFileExt()
	{
		return ".jpg";
	}

	public static String getLastImagePath()
	{
		return _lastImagePath;
	}

	public static void setLastImagePath(String lastImagePath)
	{
		_lastImagePath = lastImagePath;
	}

	/**
	 * Points new pictures at the album's folder; with createFolder the folder is made if missing.
	 */
	public static void setCurrentAlbumFolder(String localPath, boolean createFolder)
	{
		_currentAlbumFolder = (localPath != null) ? localPath : "";
		if (createFolder)
		{
			new File(getRootImageDir() + _currentAlbumFolder).mkdirs();
		}
	}

	/**
	 * Queues the picture for sending (message 102): the text is its path, the data the album.
	 */
	public static void queuePicture(File picture, AlbumInfo album)
	{
		MessageQueue.getQueue().addMessage(Define.MSG_QUEUE_TYPE_FILE, picture.getAbsolutePath(), GenUtils.objectToByteArray(album));
	}

	/**
	 * Writes a shot into the current album's folder with the effect applied, stores its
	 * PictureInfo row and makes it the last picture.
	 * 
	 * @param data - picture data from camera
	 * @param type - 1 - data is JPEG array, 0 - data is NV21 array
	 * @param pictureSize - size of the picture
	 * @param effect - GraphicEffectsJpeg effect code
	 */
	public void saveImage(byte[] data, int type, Camera.Size pictureSize, int effect) throws ImageIOException
	{
		String folder = getRootImageDir() + _currentAlbumFolder;
		if (!folder.endsWith("/")) folder += "/";
		new File(folder).mkdirs();
		String path = folder + "IMG_" + System.currentTimeMillis() + getImageFileExt();

		byte[] jpeg = data;
		if (type == 0)
		{
			YuvImage yuv = new YuvImage(data, ImageFormat.NV21, pictureSize.width, pictureSize.height, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			yuv.compressToJpeg(new Rect(0, 0, pictureSize.width, pictureSize.height), 90, out);
			jpeg = out.toByteArray();
		}

		new GraphicEffectsJpeg().makeEffect(jpeg, pictureSize, effect, 0, path);
		if (!new File(path).exists())
		{
			throw new ImageIOException("Failed to write " + path);
		}
		Log.d(TAG, "Saved " + path);

		AlbumInfo album = AlbumManager.getInstance().get_currentAlbum();
		PictureInfo pi = new PictureInfo(path, album != null ? album.get_id() : 0, Define.SEND_STATUS_NOT_REQUESTED);
		PersistManager.getInstance().persist(pi);
		// Pinned tags carry over to every picture taken while they stay pinned.
		TagManager.getInstance().saveTag(path, true);
		setLastImagePath(path);
	}

	/**
	 * Deletes the picture's file, and its PictureInfo row unless keepRow is set.
	 */
	public void deleteImage(String path, boolean keepRow)
	{
		if (!keepRow)
		{
			PictureInfo pi = (PictureInfo) PersistManager.getInstance().findPersistable(PictureInfo.class, "PICT_PATH = ?",
					new String[] { path }, null, null, null, null);
			if (pi != null) PersistManager.getInstance().deletePersistable(pi);
		}
		if (!new File(path).delete())
		{
			Log.d(TAG, "Failed to delete " + path);
		}
	}
}
