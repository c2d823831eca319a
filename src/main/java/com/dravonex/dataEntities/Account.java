package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Entity;
import com.dravonex.annotations.Table;

/**
 * Persisted through the annotation mapping; the id column is filled from a sequence.
 */
@Table(name = "ACCOUNTS")
@Entity
public class Account implements Persistable {

	@Column(name = "ACCOUNT_ID", id=true, sequence=true)
	int _accountId = 0;
	
	/**
	 * -1 marks a site that has not been set.
	 */
	@Column(name = "SITE_ID")
	int _siteId = -1;
	
	@Column(name = "USER_NAME")
	String _user = null;
	
	@Column(name = "PASSWORD")
	String _password = null;
	
	String _userId = null;
	
	public Account () {
		
	}
	
	
	
	public Account( int site, String user, String pass) {
		_siteId = site;
		_user = user;
		_password = pass;
	}
	
	/* (non-Javadoc)
	 * @see com.dravonex.API.Persistable#getCreateTableSQL()
	 */
	@Override
	public String getCreateTableSQL ()
	{
		// This schema has only four columns, and nothing in it stores _userId.
		String query =  "CREATE TABLE IF NOT EXISTS ACCOUNTS" +
				"(ACCOUNT_ID INTEGER PRIMARY KEY autoincrement, " +
				"SITE_ID NUMERIC (9) , " +
				"USER_NAME TEXT(100), " +
				"PASSWORD TEXT(100) " +
				" )";
		return query;
	}

	/**
	 * @return the accountId
	 */
	public int get_accountId ()
	{
		return _accountId;
	}

	/**
	 * @return the password
	 */
	public String get_password ()
	{
		return _password;
	}

	/**
	 * @return the siteId
	 */
	public int get_siteId ()
	{
		return _siteId;
	}

	/**
	 * @return the user
	 */
	public String get_user ()
	{
		return _user;
	}

	/**
	 * @return the userId
	 */
	public String get_userId ()
	{
		return _userId;
	}

	/**
	 * @param password the password to set
	 */
	public void set_password ( String password )
	{
		_password = password;
	}

	/**
	 * @param site the siteId to set
	 */
	public void set_siteId ( int site )
	{
		_siteId = site;
	}

	/**
	 * @param user the user to set
	 */
	public void set_user ( String user )
	{
		_user = user;
	}

	/**
	 * @param userId the userId to set
	 */
	public void set_userId ( String userId )
	{
		_userId = userId;
	}
	
}
