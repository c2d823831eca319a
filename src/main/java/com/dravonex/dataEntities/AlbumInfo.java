/*
 * Describes one album (name, local and remote paths, sync location, main picture, coordinates, and
 * a reference type and id), mapped to the ALBUMS table through column annotations, with
 * getCreateTableSQL giving that table's schema. The constructors that take album data ask
 * PersistManager for the last stored album to choose the next id, and they stamp the album number
 * with the current time. toStringArray and the ArrayList constructor form a pair: the list holds
 * ten strings in a fixed order and the constructor parses them back by index, so the two must
 * change together.
 */
package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Table;
import com.dravonex.persist.PersistManager;

import java.io.Serializable;
import java.util.ArrayList;

@Table( name="ALBUMS")
public class AlbumInfo implements Persistable, Serializable
{

	private static final long	serialVersionUID	= 1L;
	
	/**
	 * The no-argument and name-only constructors leave this at 0, the data constructors derive it
	 * from the last stored album, and the list constructor reads it from index 0.
	 */
	@Column(name = "ALBUM_ID" , id=true, sequence=true)
	long _id = 0;
	
	@Column(name = "NAME")
	String	_name = "";

	@Column(name = "REMOTE_PATH")
	String _remoteLocation = "";

	@Column(name = "PATH")
	String	_localPath = "";
	
	@Column(name = "SYNC_URI")
	String	_syncRemote = ""; //place of sync

	@Column(name = "MAIN_PICTURE")
	String	_mainPicture = null;

	@Column(name = "LAT")
	float	_lat = 0;
	
	@Column(name = "LONG")
	float	_long = 0;
	
	/**
	 * An Integer, so a setter can make it null; toStringArray then writes "0" in its place.
	 */
	@Column(name = "REF_TYPE")
	Integer	_refType = 0;

	@Column(name = "REF_ID")
	String	_refId = "";

	/**
	 * Milliseconds from System.currentTimeMillis, set by every constructor except the no-argument
	 * and name-only ones, which leave it null.
	 */
	@Column(name = "ALBUM_NUMBER")
	Long	_albumNumber = null;



	public AlbumInfo () 
	{
		
	}
	public AlbumInfo(String albumName)
	{
		_name = albumName;
		_id = 0;
	}

	/**
	 * Each call queries the store for the last album. For example, a last album with id 7 gives
	 * this one id 8, and an empty store gives 1. The main picture stays null, the reference type 0
	 * and the reference id empty.
	 */
	public AlbumInfo(String albumName, String remoteDir, String pictureDir, String syncRemote, float lat, float lng )
	{
		_name = albumName;
		_remoteLocation = remoteDir;
		_localPath = pictureDir;
		_syncRemote = syncRemote;
		_lat = lat;
		_long = lng;

		// next id follows the last persisted album
		AlbumInfo last = (AlbumInfo) PersistManager.getInstance().findLastPersistable(AlbumInfo.class);
		if  ( null != last) {
			_id = last.get_id() +1;
		} else {
			_id = 1;
		}
		_albumNumber = System.currentTimeMillis();
	}

	/**
	 * Uses the same id and album-number rules as the six-argument constructor, and also sets the
	 * main picture and reference fields.
	 */
	public AlbumInfo(	String albumName, String remoteDir, String pictureDir,
									String syncRemote, String mainPicture, float lat, float lng,
									Integer refType, String refId )
	{
		_name = albumName;
		_remoteLocation = remoteDir;
		_localPath = pictureDir;
		_syncRemote = syncRemote;
		_mainPicture = mainPicture;
		_lat = lat;
		_long = lng;
		_refType = refType;
		_refId = refId;
		
		AlbumInfo last = (AlbumInfo) PersistManager.getInstance().findLastPersistable(AlbumInfo.class);
		if  ( null != last) {
			_id = last.get_id() +1;
		} else {
			_id = 1;
		}
		_albumNumber = System.currentTimeMillis();
	}

	/**
	 * Expects at least ten entries in toStringArray order; fewer throws IndexOutOfBoundsException.
	 * A bad id or coordinate throws NumberFormatException, while only the reference type falls
	 * back to 0 (for example, "x" at index 8 gives 0). The album number is not in the list, so it
	 * is stamped fresh.
	 */
	public AlbumInfo(ArrayList<String> arrayList) {

		_id = Long.parseLong(arrayList.get(0)); 
		_name = arrayList.get(1);
		_remoteLocation = arrayList.get(2);
		_localPath = arrayList.get(3);
		_syncRemote = arrayList.get(4);
		_lat = Float.parseFloat(arrayList.get(5));
		_long = Float.parseFloat(arrayList.get(6));
		_mainPicture = arrayList.get(7); 

		try {
			_refType = Integer.parseInt(arrayList.get(8));
		} catch ( NumberFormatException e) {
			_refType = 0;
		}
		_refId = arrayList.get(9); 
		
		_albumNumber = System.currentTimeMillis();
	}

	/* (non-Javadoc)
	 * @see com.dravonex.API.Persistable#getCreateTableSQL()
	 */
	@Override
	public String getCreateTableSQL ()
	{
		String sql = " CREATE TABLE IF NOT EXISTS ALBUMS (" +
				"ALBUM_ID INTEGER PRIMARY KEY autoincrement, " +
				"LAT NUMERIC(10.5), " +
				"LONG NUMERIC(10.5), " +
				"NAME TEXT, " +
				"PATH TEXT, " +
				"REMOTE_PATH TEXT, " +
				"SYNC_URI TEXT, " +
				"MAIN_PICTURE TEXT, " +
				"REF_TYPE INTEGER, " +
				"REF_ID TEXT, " +
				"ALBUM_NUMBER INTEGER" +
				");";
		return sql;
	}

	/**
	 * @return the albumNumber
	 */
	public Long get_albumNumber ()
	{
		return _albumNumber;
	}

	/**
	 * @return the id
	 */
	public long get_id ()
	{
		return _id;
	}

	/**
	 * @return the lat
	 */
	public float get_lat ()
	{
		return _lat;
	}

	/**
	 * @return the localPath
	 */
	public String get_localPath ()
	{
		return _localPath;
	}

	/**
	 * @return the long
	 */
	public float get_long ()
	{
		return _long;
	}

	/**
	 * @return the mainPicture
	 */
	public String get_mainPicture ()
	{
		return _mainPicture;
	}

	/**
	 * @return the name
	 */
	public String get_name ()
	{
		return _name;
	}

	/**
	 * @return the refId
	 */
	public String get_refId ()
	{
		return _refId;
	}

	/**
	 * @return the refType
	 */
	public Integer get_refType ()
	{
		return _refType;
	}

	/**
	 * @return the remoteLocation
	 */
	public String get_remoteLocation ()
	{
		return _remoteLocation;
	}

	/**
	 * @return the syncRemote
	 */
	public String get_syncRemote ()
	{
		return _syncRemote;
	}

	/**
	 * @param albumNumber the albumNumber to set
	 */
	public void set_albumNumber ( Long albumNumber )
	{
		_albumNumber = albumNumber;
	}

	/**
	 * @param id the id to set
	 */
	public void set_id ( long id )
	{
		_id = id;
	}

	/**
	 * @param lat the lat to set
	 */
	public void set_lat ( float lat )
	{
		_lat = lat;
	}

	/**
	 * @param localPath the localPath to set
	 */
	public void set_localPath ( String localPath )
	{
		_localPath = localPath;
	}

	/**
	 * @param lng the long to set
	 */
	public void set_long ( float lng )
	{
		_long = lng;
	}

	/**
	 * @param mainPicture the mainPicture to set
	 */
	public void set_mainPicture ( String mainPicture )
	{
		_mainPicture = mainPicture;
	}

	/**
	 * @param name the name to set
	 */
	public void set_name ( String name )
	{
		_name = name;
	}

	/**
	 * @param refId the refId to set
	 */
	public void set_refId ( String refId )
	{
		_refId = refId;
	}

	/**
	 * @param refType the refType to set
	 */
	public void set_refType ( Integer refType )
	{
		_refType = refType;
	}

	/**
	 * @param remoteLocation the remoteLocation to set
	 */
	public void set_remoteLocation ( String remoteLocation )
	{
		_remoteLocation = remoteLocation;
	}

	/**
	 * @param syncRemote the syncRemote to set
	 */
	public void set_syncRemote ( String syncRemote )
	{
		_syncRemote = syncRemote;
	}


	/**
	 * The album number is not included in this text.
	 */
	@Override
	public String toString ()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("AlbumInfo [_id=");
		builder.append(_id);
		builder.append(", _lat=");
		builder.append(_lat);
		builder.append(", _localPath=");
		builder.append(_localPath);
		builder.append(", _long=");
		builder.append(_long);
		builder.append(", _mainPicture=");
		builder.append(_mainPicture);
		builder.append(", _name=");
		builder.append(_name);
		builder.append(", _refId=");
		builder.append(_refId);
		builder.append(", _refType=");
		builder.append(_refType);
		builder.append(", _remoteLocation=");
		builder.append(_remoteLocation);
		builder.append(", _syncRemote=");
		builder.append(_syncRemote);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Writes ten entries in the exact order the ArrayList constructor reads them. The album number
	 * is left out, so a round trip gives the copy a new one. For example, id 3 and lat 1.5 become
	 * "3" at index 0 and "1.5" at index 5.
	 */
	public ArrayList<String> toStringArray() {
		
		ArrayList<String> aString = new ArrayList<String>();
		
	    aString.add( Long.valueOf(_id).toString()); 
		aString.add(_name);
		aString.add(_remoteLocation);
		aString.add(_localPath);
		aString.add(_syncRemote);
		// Float.toString output parses back to the same value with Float.parseFloat, which keeps
		// the coordinates exact across the round trip.
		aString.add( Float.valueOf(_lat).toString());  
		aString.add( Float.valueOf(_long).toString());
		// A null main picture is stored as a null entry and comes back as null.
		aString.add(_mainPicture);
		if ( null != _refType) {
			aString.add(_refType.toString());
		} else {
			aString.add("0");
		}
		aString.add(_refId); 
		
		return aString;
	}
}
