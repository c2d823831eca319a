/*
 * Maps a site id and name to the SITES table. The id column is not marked as a sequence, so the
 * value given to the constructor or set_siteId is the one mapped to SITE_ID.
 */
package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Entity;
import com.dravonex.annotations.Table;

@Table(name = "SITES")
@Entity	
public class Site implements Persistable {
	@Column(name = "SITE_ID", id = true)
	int _siteId;
	
	@Column(name = "SITE_NAME")
	String _siteName;
	
	public Site() {
		super();
	}

	public Site(int _siteId, String _siteName) {
		super();
		this._siteId = _siteId;
		this._siteName = _siteName;
	}

	public int get_siteId() {
		return _siteId;
	}

	public String get_siteName() {
		return _siteName;
	}

	public void set_siteId(int _siteId) {
		this._siteId = _siteId;
	}

	public void set_siteName(String _siteName) {
		this._siteName = _siteName;
	}

	@Override
	public String getCreateTableSQL() {
		// IF NOT EXISTS lets this statement run repeatedly without error.
		return "CREATE TABLE IF NOT EXISTS SITES   " +  
				  "(SITE_ID INTEGER PRIMARY KEY , SITE_NAME TEXT(100));";
	}

}
