package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Entity;
import com.dravonex.annotations.Table;

/**
 * Queue entry. The queue reads the head through findFirstPersistable, and the id comes from a
 * sequence.
 */
@Table(name = "MESSAGES")
@Entity
public class Message implements Persistable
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
	

	public Message () {

	}

	/**
	 * In file messages the text holds the path and the data is null. In object messages the data
	 * holds the JSON bytes and the text is null.
	 */
	public Message (int type, String realPic, byte[] objectJson, int	status) {
		super();
		this._type = type;
		this.text = realPic;
		this._data = objectJson;
		this._status = status;
	}

		
	/**
	 * @return no table creation SQL
	 */
	@Override
	public String getCreateTableSQL()
	{
		// Returns null, so no CREATE TABLE statement is supplied; DLQMessage overrides this the
		// same way.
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
		// The array is stored by reference, not copied.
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
