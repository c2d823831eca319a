package com.dravonex.facebook.data;

/**
 * One entry of the user's friend list as the Graph returns it.
 */
public class FacebookFriends {
	String id = null;
	String name = null;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
