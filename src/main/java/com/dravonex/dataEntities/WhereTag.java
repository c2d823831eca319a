/*
 * Maps a place to the WHERE_TAG table: longitude and latitude as floats, three free-text lines, a
 * name and a TAG_NUMBER stamped at construction. The getters and setters copy fields one to one
 * with no checks.
 */
package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Entity;
import com.dravonex.annotations.Table;

import java.io.Serializable;

@Table(name = "WHERE_TAG") 
@Entity
public class WhereTag implements Persistable, Serializable {
	
	
	@Column(name = "ID", id = true, sequence = true)
	int _id = 0;
	
	/**
	 * _long maps to LONG and _lat to LAT. Both start at 0.0f, which is also a valid coordinate, so
	 * a zero pair does not by itself mean the position is unset.
	 */
	@Column(name = "LONG")
	float _long = 0.0f;
	
	@Column(name = "LAT")
	float _lat = 0.0f;
	
	@Column(name = "FIRST_LINE")
	String _firstLine=null;
	@Column(name = "SECOND_LINE")
	String _secondLine=null;
	@Column(name = "THIRD_LINE")
	String _thirdLine=null;
	@Column(name = "NAME")
	String _name =null;
	
	@Column(name = "TAG_NUMBER")
	Long _tagNumber = null;

	/**
	 * The only constructor sets _tagNumber from the current clock in milliseconds; set_tagNumber
	 * can replace it.
	 */
	public WhereTag() {
		super();
		this._tagNumber = System.currentTimeMillis();
	}

	public String get_firstLine() {
		return _firstLine;
	}

	public int get_id() {
		return _id;
	}

	public float get_lat() {
		return _lat;
	}

	public float get_long() {
		return _long;
	}

	public String get_name() {
		return _name;
	}

	public String get_secondLine() {
		return _secondLine;
	}

	public Long get_tagNumber() {
		return _tagNumber;
	}

	public String get_thirdLine() {
		return _thirdLine;
	}

	public void set_firstLine(String _firstLine) {
		this._firstLine = _firstLine;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void set_lat(float _lat) {
		this._lat = _lat;
	}

	public void set_long(float _long) {
		this._long = _long;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public void set_secondLine(String _secondLine) {
		this._secondLine = _secondLine;
	}

	public void set_tagNumber(Long _tagNumber) {
		this._tagNumber = _tagNumber;
	}

	public void set_thirdLine(String _thirdLine) {
		this._thirdLine = _thirdLine;
	}

	@Override
	public String getCreateTableSQL() {
		// Returns null and gives no DDL.
		return null;
	}
	
}
