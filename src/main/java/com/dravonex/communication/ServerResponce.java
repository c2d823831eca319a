package com.dravonex.communication;

import java.io.Serializable;

/**
 * Base for server replies; all three error fields stay null unless they are set, and nothing here
 * checks them.
 */
public class ServerResponce implements Serializable
{

	/**
	 * Changing this breaks deserialization of instances already serialized with version 1.
	 */
	private static final long serialVersionUID = 1L;
	
	Integer errorCode = null;
	Integer errorType = null;
	String errorText = null;

	public ServerResponce ()
	{
		
	}

	/**
	 * @param errorCode
	 * @param errorType
	 * @param errorText
	 */
	public ServerResponce ( Integer errorCode, Integer errorType, String errorText )
	{
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorText = errorText;
	}
	
	/**
	 * @return the errorCode
	 */
	public Integer getErrorCode ()
	{
		return errorCode;
	}
	/**
	 * @return the errorText
	 */
	public String getErrorText ()
	{
		return errorText;
	}
	/**
	 * @return the errorType
	 */
	public Integer getErrorType ()
	{
		return errorType;
	}
	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode ( Integer errorCode )
	{
		this.errorCode = errorCode;
	}
	/**
	 * @param errorText the errorText to set
	 */
	public void setErrorText ( String errorText )
	{
		this.errorText = errorText;
	}
	/**
	 * @param errorType the errorType to set
	 */
	public void setErrorType ( Integer errorType )
	{
		this.errorType = errorType;
	}

}
