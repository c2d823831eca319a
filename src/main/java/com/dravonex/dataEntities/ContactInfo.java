package com.dravonex.dataEntities;

/**
 * Plain holder with no persistence annotations; every field may be null.
 */
public class ContactInfo
{
	String _name = null;
	String _eMail = null;
	/**
	 * A boxed Integer, so an unknown id is null rather than 0.
	 */
	Integer _id = null;
	String _facebookId = null;

	/**
	 * All fields stay null.
	 */
	public ContactInfo ()
	{
	}
	
	/**
	 * @param name
	 * @param eMail
	 * @param id
	 */
	public ContactInfo ( String name, String eMail, Integer id )
	{
		_name = name;
		_eMail = eMail;
		_id = id;
	}
	
	/**
	 * @param name
	 * @param eMail
	 * @param id
	 * @param facebookId
	 */
	public ContactInfo ( String name, String eMail, Integer id, String facebookId )
	{
		_name = name;
		_eMail = eMail;
		_id = id;
		// Only this constructor sets the Facebook id; with the three-argument constructor it stays
		// null.
		_facebookId = facebookId;
	}

	/**
	 * @return the eMail
	 */
	public String get_eMail ()
	{
		return _eMail;
	}

	/**
	 * @return the facebookId
	 */
	public String get_facebookId ()
	{
		return _facebookId;
	}

	/**
	 * @return the id
	 */
	public Integer get_id ()
	{
		return _id;
	}

	/**
	 * @return the name
	 */
	public String get_name ()
	{
		return _name;
	}

	/**
	 * @param eMail the eMail to set
	 */
	public void set_eMail ( String eMail )
	{
		_eMail = eMail;
	}

	/**
	 * @param facebookId the facebookId to set
	 */
	public void set_facebookId ( String facebookId )
	{
		_facebookId = facebookId;
	}

	/**
	 * @param id the id to set
	 */
	public void set_id ( Integer id )
	{
		_id = id;
	}
	
	/**
	 * @param name the name to set
	 */
	public void set_name ( String name )
	{
		_name = name;
	}

}
