package com.dravonex.utils;

/**
 * Base64 text for binary data, handed on to the JDK's encoder.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
