// Stand-in for the old Facebook Android SDK's error type (no registry serves it): the app reads
// only its message.
package com.facebook.android;

public class FacebookError extends Throwable {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
