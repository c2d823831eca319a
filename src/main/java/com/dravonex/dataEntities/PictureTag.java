/*
 * Holds one TAGS row: a tag name, a frequency count, a latitude and longitude pair and an event
 * string, each mapped to its column by @Column. The fields are primitives, but the getters and
 * setters use wrapper types, boxing on the way out and unboxing on the way in.
 */
package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Table;

@Table(name = "TAGS")
public class PictureTag implements Persistable{
		
	@Column(name = "TAG_ID", id = true, sequence = true)
	int _id = 0;
	
	@Column(name = "TAG_NAME")
	String _tagName = null;
	
	@Column(name = "FREQUENCY")
	long _frequency = 0;
	
	@Column(name = "LAT")
	float _lat =0 ;
	
	@Column(name = "LONG")
	float _long = 0;
	
	@Column(name = "EVENT")
	String _event;

	public PictureTag() {
		super();
	}

	/**
	 * The Long frequency is unboxed into the primitive field, so a null argument throws a
	 * NullPointerException; latitude and longitude stay 0.
	 */
	public PictureTag(String _tagName, Long _frequency) {
		super();
		this._tagName = _tagName;
		this._frequency = _frequency;
	}

	public PictureTag(String _tagName, long _frequency, float _lat, float _long, String _event) {
		super();
		this._tagName = _tagName;
		this._frequency = _frequency;
		this._lat = _lat;
		this._long = _long;
		this._event= _event;
	}

	public String get_event() {
		return _event;
	}

	public Long get_frequency() {
		return _frequency;
	}

	public Integer get_id() {
		return _id;
	}

	public Float get_lat() {
		return _lat;
	}

	public Float get_long() {
		return _long;
	}

	public String get_tagName() {
		return _tagName;
	}

	public void set_event(String _event) {
		this._event = _event;
	}

	/**
	 * Like set_lat and set_long, this throws on a null wrapper when it unboxes into the primitive
	 * field.
	 */
	public void set_frequency(Long _frequency) {
		this._frequency = _frequency;
	}

	public void set_id(Integer _id) {
		this._id = _id;
	}

	public void set_lat(Float _lat) {
		this._lat = _lat;
	}

	public void set_long(Float _long) {
		this._long = _long;
	}

	public void set_tagName(String _tagName) {
		this._tagName = _tagName;
	}

	/**
	 * Returns null and supplies no DDL of its own.
	 */
	@Override
	public String getCreateTableSQL() {
		return null;
	}

	@Override
	public String toString() {
		return "PictureTag [_event=" + _event + ", _frequency=" + _frequency
				+ ", _id=" + _id + ", _lat=" + _lat + ", _long=" + _long
				+ ", _tagName=" + _tagName + "]";
	}

}
