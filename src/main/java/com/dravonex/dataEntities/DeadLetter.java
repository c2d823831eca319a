package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Entity;
import com.dravonex.annotations.Table;

/**
 * Uses the same MESSAGES table and column names as Message, with an extra ERROR column.
 */
@Table(name = "MESSAGES")
@Entity
public class DeadLetter implements Persistable
{

	@Column(name = "MESSAGE_ID", id=true, sequence=true)
	int 				_id = 0;
	
	@Column(name = "MSG_TYPE")
	int 				_type = 0;
	
	@Column(name = "TXT")
	String			text = null;
	
	@Column(name = "DATA")
	byte[]			_data = null;
	
	@Column(name = "STATUS")
	int 				_status = 0;
	
	/**
	 * Error details are stored as raw bytes.
	 */
	@Column(name = "ERROR")
	byte[]			_error = null; 

	public DeadLetter () {

	}

	/**
	 * The id is left at 0 until the sequence assigns one.
	 */
	public DeadLetter (int type, String TXT, byte[] data, int	status) {
		super();
		this._type = type;
		this.text = TXT;
		this._data = data;
		this._status = status;
	}

	/**
	 * @return no table creation SQL
	 */
	@Override
	public String getCreateTableSQL()
	{
		// Returns null, so no CREATE TABLE statement is supplied for this entity.
		return null;
	}
	/**
	 * @return the text
	 */
	public String getText()
	{
		return text;
	}


	/**
	 * 
	 * @return object serialized as JSON or null means use filePath instead
	 */
	public byte[] get_data ()
	{
		return _data;
	}

	/**
	 * @return the id
	 */
	public int get_id ()
	{
		return _id;
	}

	/**
	 * @return the status
	 */
	public int get_status ()
	{
		return _status;
	}

	/**
	 * @return the type
	 */
	public int get_type ()
	{
		return _type;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text)
	{
		this.text = text;
	}


	/**
	 * @param data the data to set
	 */
	public void set_data ( byte[] data )
	{
		_data = data;
	}


	/**
	 * @param status the status to set
	 */
	public void set_status ( int status )
	{
		_status = status;
	}


	/**
	 * @param type the type to set
	 */
	public void set_type ( int type )
	{
		_type = type;
	}

}
