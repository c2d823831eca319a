package com.dravonex.helpers;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import java.lang.reflect.Method;

/**
 * Forwards every click to the given method of the target, with the clicked view as argument.
 */
public class TagButtonClickListener implements OnClickListener {
	final Object _target;
	final Method _method;

	public TagButtonClickListener(Object target, Method method) {
		_target = target;
		_method = method;
	}

	@Override
	public void onClick(View v) {
		try {
			_method.invoke(_target, v);
		} catch (Exception e) {
			Log.e("TagButtonClickListener", "onClick(): " + e);
		}
	}
}
