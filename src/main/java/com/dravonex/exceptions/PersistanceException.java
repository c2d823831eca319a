/*
 * Unchecked exception: extending RuntimeException lets methods throw it without declaring it, and
 * callers are never forced to catch it.
 */
package com.dravonex.exceptions;

public class PersistanceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PersistanceException() {
        super();
    }

    public PersistanceException(String detailMessage) {
        super(detailMessage);
    }

    public PersistanceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PersistanceException(Throwable throwable) {
        super(throwable);
    }

}
