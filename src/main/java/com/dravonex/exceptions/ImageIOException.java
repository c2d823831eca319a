/*
 * Checked exception that adds nothing to Exception; it only gives callers a distinct type to
 * declare and catch.
 */
package com.dravonex.exceptions;

public class ImageIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImageIOException() {
		super();
	}

	public ImageIOException(String detailMessage) {
		super(detailMessage);
	}

	public ImageIOException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ImageIOException(Throwable throwable) {
		super(throwable);
	}

}
