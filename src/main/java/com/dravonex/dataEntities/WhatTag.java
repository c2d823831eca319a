/*
 * Maps a single text label to the WHAT_TAG table, with a sequence id and a TAG_NUMBER taken from
 * the clock when the object is built.
 */
package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Entity;
import com.dravonex.annotations.Table;

import java.io.Serializable;

@Table(name = "WHAT_TAG")
@Entity
public class WhatTag implements Persistable, Serializable{
	
	@Column(name = "ID", id = true, sequence = true)
	int _id = 0;
	
	@Column(name = "WHAT")
	String _what=null;
	
	@Column(name = "TAG_NUMBER")
	Long _tagNumber = null;

	/**
	 * _tagNumber gets System.currentTimeMillis here, so two tags built in the same millisecond
	 * share a number.
	 */
	public WhatTag() {
		super();
		_tagNumber = System.currentTimeMillis();
	}

	public int get_id() {
		return _id;
	}

	public Long get_tagNumber() {
		return _tagNumber;
	}

	public String get_what() {
		return _what;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void set_tagNumber(Long _tagNumber) {
		this._tagNumber = _tagNumber;
	}

	public void set_what(String _what) {
		this._what = _what;
	}

	@Override
	public String getCreateTableSQL() {
		return null;
	}

}
