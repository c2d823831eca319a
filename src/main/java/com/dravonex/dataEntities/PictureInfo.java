/*
 * Holds one picture's row for the PICTURES table: each persisted field carries a @Column
 * annotation naming its column, and getCreateTableSQL spells out the same sixteen columns by hand.
 * The path-based constructors fill a new record from a file path, an album id and either a
 * timestamp or the file's own modification time, and stamp _pictureNumber with the current clock.
 * The path helpers split _pictPath into its file name and its directory. toString walks the
 * declared fields by reflection and prints each under its column name, so it follows the
 * annotations without listing fields itself.
 */
package com.dravonex.dataEntities;

import android.util.Log;

import com.dravonex.API.Persistable;
import com.dravonex.Define;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Table;
import com.dravonex.helpers.ImageManager;
import com.dravonex.persist.DBCreater;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Date;

@Table(name = "PICTURES")
public class PictureInfo implements Persistable {
	
	@Column(name = "REMOTE_LOCATION")
	String _remoteLocation;
	@Column(name = "REMOTE_LOCATION_THUMB")
	String _remoteLocationThumb;
	@Column(name = "WHAT_TAG")
	Integer _whatTag;
	@Column(name = "WHERE_TAG")
	Integer _whereTag;
	@Column(name = "WHO_TAG")
	Integer _whoTag;

	/**
	 * Key column; it stays 0 until set_id assigns a value, and get_id hands it back boxed as an
	 * Integer.
	 */
	@Column(name = "PICT_ID", id = true, sequence = true)
	int _id = 0;
	
	@Column(name = "PICT_PATH")
	String _pictPath = null;
	
	@Column(name = "ALBUM_ID")
	long _albumID = 0;
	
	@Column(name = "SENT")
	Boolean _sent = false;
	
	/**
	 * Milliseconds since the epoch, taken from Timestamp.getTime or from File.lastModified
	 * depending on which constructor ran.
	 */
	@Column(name = "CREATED")   
	long _created = 0;
	
	/**
	 * _year, _month and _day are derived from _created only by the (String, long, int)
	 * constructor; the Timestamp constructor leaves all three at 0.
	 */
	@Column(name = "YEAR")
	int _year = 0;
	
	@Column(name = "MONTH")
	int _month = 0;
	
	@Column(name = "DAY")
	int _day = 0;
	
	@Column(name = "FACEBOOK_ID")
	String _facebookId = null;
	
	@Column(name = "SEND_STATUS")
	Integer _sendStatus; 

	/**
	 * Both path-based constructors set this to System.currentTimeMillis, so it records when the
	 * object was built, not when the picture was taken.
	 */
	@Column(name = "PICTURE_NUMBER")
	Long _pictureNumber;

	// Not mapped: PICTURES has no latitude column.
	String _lat = null;
	 
	public PictureInfo() {
		super();
	}
	
	/**
	 * created must be non-null because getTime is called on it directly; the send status starts at
	 * Define.SEND_STATUS_NOT_REQUESTED.
	 */
	public PictureInfo(String pictPath, int albomInfoId, Timestamp created) {
		super();
		this._pictPath = pictPath;
		this._albumID = albomInfoId;
		this._sent = false;
		this._created = created.getTime();
		this._sendStatus = Define.SEND_STATUS_NOT_REQUESTED;
		this._pictureNumber = System.currentTimeMillis();
	}
	
	public PictureInfo(String pictPath, long albomInfoId, int sendStatus) {
		super();
		this._pictPath = pictPath;
		this._albumID = albomInfoId;
		this._sent = false;
		// The creation time comes from the file on disk; File.lastModified returns 0 when the file
		// is missing or unreadable, and the date fields then describe the epoch in the local time
		// zone.
		File fle = new File(pictPath);
		
		this._created = fle.lastModified();
		Date d = new Date(this._created);
		// java.util.Date counts years from 1900 and months from 0, so _year holds the full year,
		// _month runs 0 to 11, and getDate gives the day of month, 1 to 31.
		this._year = d.getYear() + 1900;
		this._month = d.getMonth();
		this._day = d.getDate();
		
		// Send status
		this._sendStatus = sendStatus;
		this._pictureNumber = System.currentTimeMillis();
	}
	
	
	
	
	public long get_albumID() {
		return _albumID;
	}
	public long get_created() {
		return _created;
	}
	public int get_day() {
		return _day;
	}
	public String get_facebookId() {
		return _facebookId;
	}
	public Integer get_id() {
		return _id;
	}
	public int get_month() {
		return _month;
	}
	/**
	 * Splits on '/' and keeps the last piece, so "pics/trip/a.jpg" yields "a.jpg", and a path with
	 * no '/' comes back whole.
	 */
	public String get_pictFileName() {
		// Return only the name for the full path
		String[] lst = _pictPath.split("/");
		return lst[lst.length - 1];
	}
	public String get_pictPath() {
		return _pictPath;
	}
	/**
	 * Falls back to the media pictures root when _pictPath has no '/'; otherwise it cuts at the
	 * last '/', so "/sd/pics/a.jpg" yields "/sd/pics" with no trailing slash.
	 */
	public String get_pictPathOnly() {
		String pth = ImageManager.getRootMediaPicturesDir();
		// Then search backward for file, stop at 1st '/'
		int ix = _pictPath.lastIndexOf('/');
		if (ix >= 0)
			pth = _pictPath.substring(0, ix);
		
		return pth;
	}
	public Long get_pictureNumber() {
		return _pictureNumber;
	}
	public String get_remoteLocation() {
		return _remoteLocation;
	}
	public String get_remoteLocationThumb() {
		return _remoteLocationThumb;
	}
	public Integer get_sendStatus() {
		return _sendStatus;
	}
	public Boolean get_sent() {
		return _sent;
	}
	
	
	public Integer get_whatTag() {
		return _whatTag;
	}

	public Integer get_whereTag() {
		return _whereTag;
	}

	public Integer get_whoTag() {
		return _whoTag;
	}

	public int get_year() {
		return _year;
	}


	public void set_albumID(long _albomInfoId) {
		this._albumID = _albomInfoId;
	}
	
	public void set_created(long _created) {
		this._created = _created;
	}
	
	public void set_day(int _day) {
		this._day = _day;
	}
	/**
	 * Writes the same _albumID field as set_albumID, widening the int to a long.
	 */
	public void set_event(int _event) {
		this._albumID = _event;
	}

	public void set_facebookId(String _facebookId) {
		this._facebookId = _facebookId;
	}
	
	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Unboxes into the primitive field, so passing null throws a NullPointerException.
	 */
	public void set_id(Integer _id) {
		this._id = _id;
	}
	
	public void set_lat(String _lat) {
		this._lat = _lat;
	}
	
	public void set_month(int _month) {
		this._month = _month;
	}

	public void set_pictPath(String _pictPath) {
		this._pictPath = _pictPath;
	}

	public void set_pictureNumber(Long _pictureNumber) {
		this._pictureNumber = _pictureNumber;
	}

	public void set_remoteLocation(String _remoteLocation) {
		this._remoteLocation = _remoteLocation;
	}

	public void set_remoteLocationThumb(String _remoteLocationThumb) {
		this._remoteLocationThumb = _remoteLocationThumb;
	}

	public void set_sendStatus(Integer _sendStatus) {
		this._sendStatus = _sendStatus;
	}

	public void set_sent(Boolean _sent) {
		this._sent = _sent;
	}

	public void set_whatTag(Integer _whatTag) {
		this._whatTag = _whatTag;
	}

	public void set_whereTag(Integer _whereTag) {
		this._whereTag = _whereTag;
	}

	public void set_whoTag(Integer _whoTag) {
		this._whoTag = _whoTag;
	}

	public void set_year(int _year) {
		this._year = _year;
	}

	@Override
	public String getCreateTableSQL() {
		// This DDL is written by hand, so adding or renaming a @Column field needs the matching
		// column here too; with no IF NOT EXISTS clause, running it against an existing PICTURES
		// table fails.
		return " Create Table PICTURES"    +
			    "  ("                  +
		        " PICT_ID integer primary key autoincrement, PICT_PATH text, ALBUM_ID integer, SENT integer, " +
			    "  CREATED integer, YEAR integer, MONTH integer, DAY integer, FACEBOOK_ID text, SEND_STATUS integer, " +
			    "  PICTURE_NUMBER integer, REMOTE_LOCATION text, REMOTE_LOCATION_THUMB text, " +
			    "  WHAT_TAG integer, WHERE_TAG integer, WHO_TAG integer " +
				")";
	}

	/** 
	 * 	Prints all annotated fields
	 */
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();

		// get all the fields of this class
		Field[] fields = this.getClass().getDeclaredFields();

		//	Get annotation of the class
		Table annTbl = getClass().getAnnotation(Table.class);

		// If we have a table annotation use it's mapped name else print the 
		// class name 
		if (annTbl == null){
			builder.append("PictureInfo []");
		} else {
			// The output takes the form NAME[ COLUMN=value ...], with a space before each pair.
			String tableName = annTbl.name();
			builder.append(tableName + "[");

			//	For all the fields marked as @column print it's name with the 
			//	mapped value.
			for (Field field : fields){
				Column column = field.getAnnotation(Column.class);
				try {
					// Only a non-null result is appended. An exception on any one field is logged
					// at info level and the loop moves on, so that field drops out of the output
					// and toString does not abort.
					String str = DBCreater.fieldToString(this, field);
					if (str != null){
						builder.append(" " + column.name()+ "=" + str);
					}
				} catch (IllegalArgumentException e) {
					Log.i(getClass().getName(), ("Argument: " + e.getMessage()));
				} catch (Exception e) {
					Log.i(getClass().getName(), ("General: " + e.getMessage()));
				}
			}
			builder.append("]");
		}

		return builder.toString();
	}

}
