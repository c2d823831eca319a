package com.dravonex.facebook.data;

/**
 * The signed-in Facebook user as the Graph returns it for "me".
 */
public class FacebookUser {
	String id = null;
	String name = null;

	public String getName() {
		return name;
	}
}
