/*
 * Checked exception whose constructors pass message and cause straight to Exception and keep no
 * extra state, so callers must declare or catch it.
 */
package com.dravonex.exceptions;

public class AlbumException extends Exception {

    private static final long serialVersionUID = 1L;

    public AlbumException() {
        super();
    }

    public AlbumException(String detailMessage) {
        super(detailMessage);
    }

    public AlbumException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AlbumException(Throwable throwable) {
        super(throwable);
    }

}
