/*
 * Runs as a background task that asks UserSetupResolver, using the global application context,
 * whether the user is set up. If not, it sends an empty Define.MSG_VERIFICATION_USER message to
 * the handler given through set_cometoMsgHandler.
 */
package com.dravonex.helpers;

import android.content.Context;
import android.os.Handler;

import com.dravonex.Cometo;
import com.dravonex.Define;

public class AsyncConsistsVerifier implements Runnable
{
	Handler _cometoMsgHandler = null;
	
	//-----------------------------
	public AsyncConsistsVerifier()
	{
	}
	
	//-----------------------------
	private Boolean checkUserConsistance() 
	{
		Context ctx = Cometo.getGlobalApplicationContext();
		UserSetupResolver resolver = UserSetupResolver.getInstance();
		return resolver.isUserSetup(ctx);
	}
	//-----------------------------
	private void createNotification(int messageType) 
	{
		// The handler must be set before run reaches this path, since the message goes straight to
		// it.
		_cometoMsgHandler.sendEmptyMessage(messageType);
	}

	//-----------------------------
	public Handler get_cometoMsgHandler() 
	{
		return _cometoMsgHandler;
	}
	//-----------------------------
	public void run() 
	{
		if (! (checkUserConsistance())) {
			createNotification(Define.MSG_VERIFICATION_USER);
		}
	}
	//-----------------------------
	public void set_cometoMsgHandler(Handler cometoMsgHandler) 
	{
		_cometoMsgHandler = cometoMsgHandler;
	}
}
