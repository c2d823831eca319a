/*
 * Invokes a reflected Method on a target with one argument, both stored by setCaller. Every
 * reflection failure, and a missing method, becomes an ActionInvokationException thrown from call
 * through rethrow, so call itself declares nothing. Subclasses supply the rest of Displayable.
 */
package com.dravonex.helpers;

import com.dravonex.API.Displayable;
import com.dravonex.exceptions.ActionInvokationException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class DisplayAction implements Displayable
{
	private Method _method = null;
	private Object _target = null;
	
	
	//---------------------------------------------------------------------------
	@Override
    public void call( Object paramater )
    {
		// Every failure branch fills this one variable, so there is a single throw point at the
		// end.
		ActionInvokationException exception = null;
		
		// A null method yields an ActionInvokationException saying "Can not invoke null method "
		// rather than a NullPointerException.
		if( _method != null )
			try 
			{
				// An exception thrown by the invoked method arrives as InvocationTargetException
				// and is wrapped the same way.
				_method.invoke(_target, paramater);
			}
			catch (IllegalArgumentException e) 
			{
				exception = new ActionInvokationException(e.getMessage(), e);
			}
			catch (IllegalAccessException e) 
			{
				exception = new ActionInvokationException(e.getMessage(), e);
			}
			catch (InvocationTargetException e)
			{
				exception = new ActionInvokationException(e.getMessage(), e);
			}
		else
			exception  = new ActionInvokationException("Can not invoke null method ");
		
		// rethrow never returns normally; throwing its result only lets the compiler see that the
		// method ends here.
		if( exception != null )
			throw DisplayAction.<RuntimeException>rethrow(exception);
    }
	
	//---------------------------------------------------------------------------
    public void setCaller(Method method, Object target) 
    {
    	// Nothing is checked; a null method is reported only when call runs.
    	_method = method;
    	_target = target;
    }
    
	//---------------------------------------------------------------------------
    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
    	throw (T) thrown;
    }
}
