/*
 * Describes one album menu entry: an option kind, an optional icon resource id and, for Album
 * entries, the album it stands for. getDescription shows the album's name for Album entries and
 * the kind's label otherwise.
 */
package com.dravonex.helpers;

import com.dravonex.dataEntities.AlbumInfo;

public class AlbumMenuOption {

	/**
	 * Every kind but Album overrides toString with its menu label; Album keeps its constant name
	 * "Album".
	 */
	public enum ALBUM_MENU_OPTION {
		Create{
			public String toString()
			{
				return "New album...";
			}			
		},
		Manage{
			public String toString()
			{
				return "Gallery";
			}
		},
		Select{
			public String toString()
			{
				return "Other albums >";
			}
		},
		Album,
		CameraRoll{
			public String toString()
			{
				return "Camera roll";
			}
		},
		Shortcuts{
			public String toString()
			{
				return "Shortcuts";
			}
		}
	}

	ALBUM_MENU_OPTION _option = null;
	AlbumInfo _albumInfo = null;
	Integer _imageResourceId = null;

	public AlbumMenuOption(ALBUM_MENU_OPTION option, Integer imageResourceId)
	{
		_option = option;
		_imageResourceId = imageResourceId;
	}

	public AlbumMenuOption(ALBUM_MENU_OPTION option, Integer imageResourceId, AlbumInfo albumInfo)
	{
		_option = option;
		_imageResourceId = imageResourceId;
		_albumInfo = albumInfo;
	}

	/**
	 * Returns null for an Album entry with no album set.
	 */
	public String getDescription()
	{
		String ret = null;

		if( _option == ALBUM_MENU_OPTION.Album )
		{
			if( _albumInfo != null )
			{
				ret = _albumInfo.get_name();
			}
		}
		else
		{
			ret = get_menuOption();
		}

		return ret;
	}

	/**
	 * Same field as get_albumInfo.
	 */
	public AlbumInfo getAlbum() {
		return _albumInfo;
	}

	public AlbumInfo get_albumInfo() {
		return _albumInfo;
	}

	public Integer get_imageResourceId() {
		return _imageResourceId;
	}

	public String get_menuOption() {
		return _option.toString();
	}

	public ALBUM_MENU_OPTION get_option() 
	{
		return _option;
	}

	public void set_albumInfo(AlbumInfo albumInfo) {
		this._albumInfo = albumInfo;
	}

	public void set_imageResourceId(Integer imageResourceId) {
		this._imageResourceId = imageResourceId;
	}

	public void set_option(ALBUM_MENU_OPTION option) {
		this._option = option;
	}
}
