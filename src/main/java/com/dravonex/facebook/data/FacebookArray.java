package com.dravonex.facebook.data;

import org.json.JSONArray;

/**
 * This class is a container for a JSON array. Note that it encapsulates a single array.
 * 
 * @synopsis Array from Facebook
 * 
 */
public class FacebookArray {
	/**
	 * The array starts out null, so callers of getData must handle null until setData has been
	 * called.
	 */
	public JSONArray data = null;

	public JSONArray getData() {
		return data;
	}

	public void setData(JSONArray data) {
		this.data = data;
	}	
}
