// Stand-in for the licensing library's Base64 decoding error (no registry serves that library).
package com.google.android.vending.licensing.util;

public class Base64DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
