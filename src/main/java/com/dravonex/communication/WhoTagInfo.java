package com.dravonex.communication;

import java.io.Serializable;

/**
 * The person tag sent with a 104 message; the field names are the JSON keys.
 */
public class WhoTagInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	String name = null;
	String userId = null;
	
	public WhoTagInfo ()
	{
		
	}
	
	public WhoTagInfo ( String name, String userId )
	{
		this.name = name;
		this.userId = userId;
	}
	
	public String getName ()
	{
		return name;
	}
	
	public String getUserId ()
	{
		return userId;
	}
}
