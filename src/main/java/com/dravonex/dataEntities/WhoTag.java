/*
 * Maps a person to the WHO_TAG table: a name, mail, phone, display name, Facebook user id and
 * TAG_NUMBER, with a sequence key in the lowercase id column. The two constructors differ in
 * whether TAG_NUMBER is stamped from the clock.
 */
package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Entity;
import com.dravonex.annotations.Table;

import java.io.Serializable;

@Table(name = "WHO_TAG")
@Entity
public class WhoTag implements Persistable, Serializable {
	/**
	 * Local id.
	 */
	@Column(name = "id", id = true, sequence = true)
	int _id = 0;

	@Column(name = "NAME")
	String _name = null;
	
	@Column(name = "MAIL")
	String _eMail = null;
	
	/**
	 * phone and facebookUserId lack the underscore prefix, and their accessors use the getX/setX
	 * form rather than get_x.
	 */
	@Column(name = "PHONE")
	String phone = null;

	@Column(name = "DISPLAY_NAME")
	String _displayName = null;
	
	@Column(name = "TAG_NUMBER")
	Long _tagNumber = null;
	
	@Column(name = "FACEBOOK_USER_ID")
	String facebookUserId = null;
	
	

	/**
	 * Stamps _tagNumber with System.currentTimeMillis; the three-argument constructor does not do
	 * this.
	 */
	public WhoTag(){
		super();
		this._tagNumber = System.currentTimeMillis();
		
	}
	
	/**
	 * Mail and phone stay null, and get_tagNumber returns null for objects built this way until
	 * set_tagNumber is called.
	 */
	public WhoTag(String name, String displayName,String facebookUserId){
		super();
		this._name = name;
		this._displayName = displayName;
		this.facebookUserId=facebookUserId;
				
	}	
	
	public String getFacebookUserId() {
		return facebookUserId;
	}

	public String getPhone() {
		return phone;
	}

	public String get_displayName() {
		return _displayName;
	}

	public String get_eMail() {
		return _eMail;
	}

	public int get_id() {
		return _id;
	}

	public String get_name() {
		return _name;
	}

	public Long get_tagNumber() {
		return _tagNumber;
	}

	public void setFacebookUserId(String facebookUserId) {
		this.facebookUserId = facebookUserId;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void set_displayName(String _displayName) {
		this._displayName = _displayName;
	}

	public void set_eMail(String _eMail) {
		this._eMail = _eMail;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public void set_tagNumber(Long _tagNumber) {
		this._tagNumber = _tagNumber;
	}

	@Override
	public String getCreateTableSQL() {
		return null;
	}
	
	
	/**
	 * Returns the display name, or an empty string when there is none.
	 */
	@Override
	public String toString() {
		return (_displayName == null) ? "" : _displayName;
	}
	

}
