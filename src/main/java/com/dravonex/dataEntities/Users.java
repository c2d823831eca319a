/*
 * Holds an account row for the Users table: a local sequence key in USER_ID_LOC, a user name, a
 * password, an account type number and a separate long stored under USER_ID. The three
 * constructors cover full, partial and name-and-password-only creation.
 */
package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Table;

@Table(name = "Users")
public class Users implements Persistable {

	@Column(name = "USER_ID_LOC", id = true, sequence = true)
	int _id = 0;
	
	@Column(name = "USER_NAME")
	String _userName = null;
	
	@Column(name = "PASSWORD")
	String _password = null;
	
	@Column(name = "ACC_TYPE")
	int _accType = 0;
	
	/**
	 * _commonUser is the field mapped to USER_ID, while the local key lives in _id under
	 * USER_ID_LOC.
	 */
	@Column(name = "USER_ID")
	long _commonUser = 0;

	public Users() {
		super();
	}

	public Users(int id, String userName, String password, int accType, long commonUser) {
		super();
		this._id = id;
		this._userName = userName;
		this._password = password;
		this._accType = accType;
		this._commonUser = commonUser;
	}

	/**
	 * Same as the five-argument form, but _commonUser stays at 0.
	 */
	public Users(int id, String userName, String password, int accType) {
		super();
		this._id = id;
		this._userName   = userName;
		this._password = password;
		this._accType = accType;
	}

	/**
	 * Sets only the name and password; _id, _accType and _commonUser remain 0.
	 */
	public Users( String userName, String password) {
		super();
		this._userName = userName;
		this._password = password;
	}

	public int get_accType() {
		return _accType;
	}

	public long get_commonUser() {
		return _commonUser;
	}

	public int get_id() {
		return _id;
	}

	public String get_password() {
		return _password;
	}

	public String get_userName() {
		return _userName;
	}

	public void set_accType(int _accType) {
		this._accType = _accType;
	}

	public void set_commonUser(long _commonUser) {
		this._commonUser = _commonUser;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void set_password(String _password) {
		this._password = _password;
	}

	public void set_userName(String _userName) {
		this._userName = _userName;
	}

	/**
	 * Returns null and gives no DDL.
	 */
	@Override
	public String getCreateTableSQL() {
		return null;
	}

}
