/*
 * Implements Persistable with no fields or table annotation; getCreateTableSQL returns null.
 */
package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;

public class deadLetterQ implements Persistable {

	@Override
	public String getCreateTableSQL() {
		return null;
	}
}
