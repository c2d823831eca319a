// Stand-in for the licensing library's Base64 helper (no registry serves that library): only the
// decode the app calls, handed on to the JDK's decoder.
package com.google.android.vending.licensing.util;

public class Base64 {

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return java.util.Base64.getDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
