/*
 * Action that set configures with a key and a file name, isSet queries and call runs, returning a
 * boolean.
 */
package com.dravonex.API;

public interface Callable {
	
	public boolean call(Object param);
	public void set(Object key, String fileName);
	public boolean isSet();
	
}
