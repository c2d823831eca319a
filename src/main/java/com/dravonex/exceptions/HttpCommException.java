/*
 * Checked exception whose constructors hand message and cause directly to Exception.
 */
package com.dravonex.exceptions;

public class HttpCommException extends Exception {

    private static final long serialVersionUID = -8736297819732191892L;

    /**
     * Leaves both message and cause null, so getMessage returns null for exceptions built this
     * way.
     */
    public HttpCommException() {
    }

    public HttpCommException(String detailMessage) {
        super(detailMessage);
    }

    public HttpCommException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpCommException(Throwable throwable) {
        super(throwable);
    }



}
