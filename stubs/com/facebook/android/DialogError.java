// Stand-in for the old Facebook Android SDK's sign-in dialog error (no registry serves it): the
// app reads only its message.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
