/*
 * Entity type that supplies the SQL statement that creates its own table.
 */
package com.dravonex.API;

public interface Persistable {
	
	public String getCreateTableSQL();
}
