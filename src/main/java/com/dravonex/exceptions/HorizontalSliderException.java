/*
 * Checked exception with the four standard Throwable constructors, each passing its arguments to
 * Exception unchanged.
 */
package com.dravonex.exceptions;

public class HorizontalSliderException extends Exception {

    /**
     * A fixed serial version lets serialized instances stay readable while the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = -4754826557104625655L;

    public HorizontalSliderException() {
	super();
    }

    public HorizontalSliderException(String detailMessage) {
	super(detailMessage);
    }

    public HorizontalSliderException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }

    public HorizontalSliderException(Throwable throwable) {
	super(throwable);
    }

}
