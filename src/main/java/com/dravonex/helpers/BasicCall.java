/*
 * Calls a method by name on a target object through reflection, passing one argument. The name and
 * target are stored through set.
 */
package com.dravonex.helpers;

import android.util.Log;

import com.dravonex.API.Callable;
import com.dravonex.utils.ReflectionSupport;

import java.lang.reflect.Method;

public class BasicCall implements Callable 
{
	private static final String TAG = BasicCall.class.getName();
	
	String _methodName 		= null;
	Object _target 			= null;
	boolean _set 			= false;
	
	public BasicCall(String methodName, Object target) 
	{
		set(target, methodName);
	}
	
	@Override
	public boolean call(Object param) 
	{
		// Any exception is logged and turns the result into false. This includes the case where
		// set never stored a target, because _target is then null.
		boolean answer 		= true;
		Method m 			= null;
		
		try {
			m = ReflectionSupport.getMethodByName(_target, _methodName, _target.getClass());			
			m.invoke(_target, param);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			answer = false;
		}
		return answer;
	}

	@Override
	public boolean isSet() 
	{
		return _set;
	}

	@Override
	public void set(Object target, String methodName) 
	{
		// A non-empty name is stored even when the target is null, but _set becomes true only when
		// both are given; a null target keeps any earlier one.
		if (! ((methodName == null) || (methodName.length() <= 0))) {
			_methodName = methodName;
			if (! (target == null)) {
				_target = target;
				_set = true;
			}
		}
	}
}
