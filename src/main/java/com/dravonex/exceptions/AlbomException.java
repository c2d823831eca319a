/*
 * Checked exception with the four standard constructors; it shares nothing with AlbumException
 * beyond Exception, so catching one never catches the other.
 */
package com.dravonex.exceptions;

/**
 * 
 * Thrown when something wrong is with the albom
 * 
 *
 */
public class AlbomException extends Exception {

	private static final long serialVersionUID = 1L;

	public AlbomException() {
		super();
	}

	public AlbomException(String detailMessage) {
		super(detailMessage);
	}

	public AlbomException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AlbomException(Throwable throwable) {
		super(throwable);
	}

}
