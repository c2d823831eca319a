package com.dravonex.dataEntities;

import com.dravonex.annotations.Column;
import com.dravonex.annotations.Table;

/**
 * Message which failed and got to the DLQ
 *
 */
@Table(name = "DLQ")
public class DLQMessage extends Message {

	@Column(name = "ERROR")
	byte[] _error = null;
	
	/**
	 * Copies only status and type, and clones the data into _error; id and text are not carried
	 * over. A message with null data throws NullPointerException here.
	 */
	public DLQMessage( Message msg) {
		_status = msg._status;
 		_type = msg._type;
		_error = msg._data.clone();
	}
	
	/* (non-Javadoc)
	 * @see com.dravonex.dataEntities.Message#getCreateTableSQL()
	 */
	@Override
	public String getCreateTableSQL() {
		// No table SQL is supplied, as with Message.
		return null;
	}

	/**
	 * @return the error
	 */
	public byte[] get_error() {
		return _error;
	}

	/**
	 * @param error the error to set
	 */
	public void set_error(byte[] error) {
		_error = error;
	}
}
