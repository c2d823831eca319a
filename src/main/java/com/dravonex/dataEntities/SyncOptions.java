/*
 * Maps one named synchronisation setting to SYNC_OPTIONS: a connection type number and a roaming
 * flag, keyed by a sequence id.
 */
package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Entity;
import com.dravonex.annotations.Table;

@Table(name = "SYNC_OPTIONS")
@Entity	
public class SyncOptions implements Persistable {

	/**
	 * No setter exists for this key, so it keeps 0 unless package code or reflection assigns it;
	 * the DDL declares it AUTOINCREMENT.
	 */
	@Column(name = "SYNC_OPTION_ID", id = true, sequence = true)
	int _syncOptionId = 0;
	
	@Column(name = "SYNC_OPTION_NAME")
	String _syncOptionName = null;
	
	@Column(name = "CONNECTION_TYPE")
	int _connectionType = 0;
	
	@Column(name = "ROAMING")
	boolean _roaming = false;
	
	public SyncOptions() {
		super();
	}

	/**
	 * Leaves the id at 0 and takes only the name, connection type and roaming flag from the
	 * caller.
	 */
	public SyncOptions(String syncOptionName, int connectionType,boolean roaming) {
		super();
		this._syncOptionName = syncOptionName;
		this._connectionType = connectionType;
		this._roaming = roaming;
	}

	
	public int get_connectionType() {
		return _connectionType;
	}
	public int get_syncOptionId() {
		return _syncOptionId;
	}
	public String get_syncOptionName() {
		return _syncOptionName;
	}
	public boolean is_roaming() {
		return _roaming;
	}

	public void set_connectionType(int _connectionType) {
		this._connectionType = _connectionType;
	}
	
	public void set_roaming(boolean _roaming) {
		this._roaming = _roaming;
	}
	
	public void set_syncOptionName(String _syncOptionName) {
		this._syncOptionName = _syncOptionName;
	}

	@Override
	public String getCreateTableSQL() {
		// CONNECTION_TYPE is declared NUMERIC(9) and ROAMING BOOLEAN; IF NOT EXISTS makes repeated
		// creation harmless.
		return "CREATE TABLE IF NOT EXISTS SYNC_OPTIONS" +  
				"(SYNC_OPTION_ID INTEGER PRIMARY KEY autoincrement, "+
				  "SYNC_OPTION_NAME TEXT(100), CONNECTION_TYPE NUMERIC (9) , ROAMING BOOLEAN" +
				  ");";
	}
	

}
