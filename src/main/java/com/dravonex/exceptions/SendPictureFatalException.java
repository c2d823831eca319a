/*
 * Unchecked exception built on RuntimeException, so it can leave a method with no throws clause
 * and stops the calling code unless something catches it.
 */
package com.dravonex.exceptions;

public class SendPictureFatalException extends RuntimeException {

    private static final long serialVersionUID = -4250133127648658315L;

    public SendPictureFatalException() {
        super();
    }

    public SendPictureFatalException(String detailMessage) {
        super(detailMessage);
    }

    public SendPictureFatalException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SendPictureFatalException(Throwable throwable) {
        super(throwable);
    }

}
