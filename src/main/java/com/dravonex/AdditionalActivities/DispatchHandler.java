/*
 * Routes each Android Message delivered to this handler to the method that its
 * MessageDrivenActivity registered under the message's what code, calling it by reflection. The
 * activity fills _methodsMap in onCreate and this handler only reads it, so a message finds its
 * target only after that point.
 */
package com.dravonex.AdditionalActivities;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * Dispatches messages to the @MessageDriven methods of a MessageDrivenActivity.
 */
class DispatchHandler 
extends Handler {

	final MessageDrivenActivity messageActivity;
	
	DispatchHandler(MessageDrivenActivity messageActivity) {
		this.messageActivity = messageActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		try {
			Method method = (Method) messageActivity._methodsMap.get(msg.what);
			if (method != null) {
				// Only two signatures are called: no parameters, or exactly one Message parameter;
				// any other registered method is found but not invoked.
				Class[] paramTypes = method.getParameterTypes();
				if (paramTypes.length == 0) {
					method.invoke(messageActivity);
				}
				else if (paramTypes.length == 1 && paramTypes[0] == Message.class) {
					method.invoke(messageActivity, msg);
				}
			}
			else {
				Log.e("MDA", String.format("Method <%d> not found", msg.what));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
