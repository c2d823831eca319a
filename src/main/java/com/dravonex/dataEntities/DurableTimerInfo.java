package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Entity;
import com.dravonex.annotations.Table;

import java.util.Date;

/**
 * Persisted timer data with its handler and timeout
 *
 */
@Table(name = "TIMER_INFO")
@Entity
public class DurableTimerInfo implements Persistable {

	/**
	 * The id comes from a sequence; 0 until the timer is persisted.
	 */
	@Column(name = "TIMER_ID", id=true, sequence=true)
	int _id = 0;
	
	@Column(name = "TIMER_DATA")
	byte[] _data = null;
	
	@Column(name = "OBJECT_NUMBER")
	 Long _objectNumber = null;
	
	
	/**
	 * Epoch milliseconds; null means no timeout.
	 */
	@Column(name = "TIMEOUT")
	Long _timeout  = null;
	
	@Column(name = "HANDLER_NAME")
	String _handler ;
	
	public DurableTimerInfo() {
		
	}
	
	public DurableTimerInfo( String data, Long objectNumber, String handler, Date timeout ) {
		// Uses the platform default charset; a null data or timeout throws NullPointerException.
		_data = data.getBytes();
		_objectNumber = objectNumber;
		_handler = handler;
		_timeout = timeout.getTime();
	}
	
	public DurableTimerInfo( byte[] data, Long objectNumber, String handler, Date timeout ) {
		_data = data;
		_objectNumber = objectNumber;
		_handler = handler;
		_timeout = timeout.getTime();
	}
	
	@Override
	public String getCreateTableSQL() {
		return null;
	}

	/**
	 * @return the _data
	 */
	public byte[] get_data() {
		return _data;
	}

	/**
	 * @return the _handler
	 */
	public String get_handler ()
	{
		return _handler;
	}

	/**
	 * @return the _id
	 */
	public int get_id ()
	{
		return _id;
	}

	/**
	 * @return the _objectNumber
	 */
	public Long get_objectNumber ()
	{
		return _objectNumber;
	}

	/**
	 * @return the _timeout
	 */
	public Date get_timeout ()
	{
		// Returns a new Date on each call, so changing it does not change the stored value.
		return ( null != _timeout ) ? new Date(_timeout): null;
	}

	/**
	 * @param data the data to set
	 */
	public void set_data ( byte[] data )
	{
		_data = data;
	}

	/**
	 * @param handler the _handler to set
	 */
	public void set_handler ( String handler )
	{
		_handler = handler;
	}

	/**
	 * @param id the _id to set
	 */
	public void set_id ( int id )
	{
		_id = id;
	}

	/**
	 * @param objectNumber the _objectNumber to set
	 */
	public void set_objectNumber ( Long objectNumber )
	{
		_objectNumber = objectNumber;
	}

	/**
	 * @param timeout the _timeout to set
	 */
	public void set_timeout ( Date timeout )
	{
		// A null timeout clears the stored value instead of throwing.
		if ( null != timeout) {
		_timeout = timeout.getTime();
	} else {
		_timeout = null;
	}
		
	
	}
}
