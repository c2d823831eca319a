/*
 * Carries a server reply to a picture save: a record id and, through the four-argument
 * constructor, the error code, type and text kept by the parent ServerResponce.
 */
package com.dravonex.communication;

public class SavePicResponce extends ServerResponce
{

	private static final long serialVersionUID = 1L;
	String recordId = null;
	
	public SavePicResponce () {
	
	}
	
	public SavePicResponce ( String recordId) {
		this.recordId = recordId;
	}
	
	/**
	 * @param recordId
	 * @param errorCode
	 * @param errorType
	 * @param errorText
	 */
	public SavePicResponce ( String recordId, Integer errorCode, Integer errorType, String errorText) {
		super (errorCode, errorType, errorText);
		this.recordId = recordId;
	}
	
}
