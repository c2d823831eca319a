package com.dravonex.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectionSupport 
{
	/**
	 * Looks up a public method of the target's class by name and parameter types. Returns null when
	 * lookup fails, after logging the reason.
	 */
	public static Method getMethodByName( Object target, String name, Class ... pars )
	{
		Method m = null;
		
		try {
			m = target.getClass().getMethod(name, pars);
		} catch (SecurityException e) {
			Log.e(ReflectionSupport.class.getName(), e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.e(ReflectionSupport.class.getName(), e.getMessage());
		}
		
		return m;
	}
}
