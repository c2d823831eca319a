/*
 * Base activity that collects its public methods carrying @MessageDriven into a map keyed by
 * messageId, which DispatchHandler uses to route incoming messages.
 */
package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.dravonex.annotations.MessageDriven;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MessageDrivenActivity 
extends Activity {

	Map _methodsMap = new HashMap();
	
	/**
	 * Built at construction, before onCreate fills the map, so messages handled earlier find no
	 * method.
	 */
	public Handler _handler = new DispatchHandler(this);
	
	private void loadMethodMap() {
		Method[] methods = this.getClass().getMethods();
		if (methods != null) {
			for (Method m : methods) {
				MessageDriven md = m.getAnnotation(MessageDriven.class);
				if (md != null) {
					// When two methods share a messageId, the later put replaces the earlier one.
					_methodsMap.put(md.messageId(), m);
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadMethodMap();
	}

}
