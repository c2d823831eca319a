package com.dravonex.facebook.data;

/**
 * This class encapsulates an error that is passed by facebook.
 * 
 * @synopsis Error Encapasuslator
 * 
 */
public class FacebookError {
	/**
	 * Both fields stay null until set, and the code is boxed so a missing code stays distinct from
	 * zero.
	 */
	Integer error_code = null;
	String error_text = null;
	
	public Integer getError_code() {
		return error_code;
	}
	public String getError_text() {
		return error_text;
	}
	public void setError_code(Integer error_code) {
		this.error_code = error_code;
	}
	public void setError_text(String error_text) {
		this.error_text = error_text;
	}

}
