/*
 * Checked exception that can carry an Integer error code beside its message; the FacebookError
 * constructor copies the code and uses the error text as the message.
 */
package com.dravonex.facebook;

import com.dravonex.facebook.data.FacebookError;

public class FacebookBusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null under the other constructors unless the setter is called, so check for null
	 * before unboxing.
	 */
	Integer facebookErrorCode = null;
	
	public FacebookBusinessException() {
		super();
	}

	public FacebookBusinessException(FacebookError facebookError) {
		// A null facebookError throws NullPointerException here, before any code is stored.
		super(facebookError.getError_text());
		facebookErrorCode = facebookError.getError_code();
	}

	public FacebookBusinessException(String detailMessage) {
		super(detailMessage);
	}

	public FacebookBusinessException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public FacebookBusinessException(Throwable throwable) {
		super(throwable);
	}

	public Integer getFacebookErrorCode() {
		return facebookErrorCode;
	}

	public void setFacebookErrorCode(Integer facebookErrorCode) {
		this.facebookErrorCode = facebookErrorCode;
	}

}
