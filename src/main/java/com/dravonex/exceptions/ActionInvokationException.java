/*
 * Checked exception that only wraps an optional message and cause, so every method throwing it
 * must declare it and callers must handle it.
 */
package com.dravonex.exceptions;

public class ActionInvokationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ActionInvokationException() {
    }

    public ActionInvokationException(String detailMessage) {
	super(detailMessage);
    }

    public ActionInvokationException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }

    public ActionInvokationException(Throwable throwable) {
	super(throwable);
    }
}
