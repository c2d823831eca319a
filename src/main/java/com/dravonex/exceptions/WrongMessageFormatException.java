package com.dravonex.exceptions;

/**
 * Checked exception offering empty, message, message-with-cause and cause-only constructors, each
 * delegating to Exception.
 */
public class WrongMessageFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public WrongMessageFormatException() {
	super();
    }

    public WrongMessageFormatException(String detailMessage) {
	super(detailMessage);
    }

    public WrongMessageFormatException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }

    public WrongMessageFormatException(Throwable throwable) {
	super(throwable);
    }

}
