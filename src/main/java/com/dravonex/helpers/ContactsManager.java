/*
 * Keeps one process-wide instance, created under a ReentrantLock, holding a list of contacts.
 * After set_context, loadContacts queries the legacy Contacts.ContactMethods provider, ordered by
 * name. It turns each row that has a non-empty name into a ContactInfo built from display_name,
 * data and _id.
 */
package com.dravonex.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.dravonex.dataEntities.ContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ContactsManager
{
	static Lock _lock               = null;
	static ContactsManager _manager = null;
	
	List    _contacts      = null;
	Context _context       = null;
	
	static
	{
		_manager = null;
		_lock    = new ReentrantLock();
	}
	
	//-----------------------------------------------------------
	public static ContactsManager getInstance()
	{
		// The lock ensures that callers racing on the first call all get the same instance.
		_lock.lock();
		if (_manager == null)
		{
			_manager = new ContactsManager();
		}
		_lock.unlock();
		return _manager;
	}
	
	//-----------------------------------------------------------
	public List get_contacts()
	{
		return _contacts;
	}

	//-----------------------------------------------------------
	public Context get_context()
	{
		return _context;
	}
	
	//-----------------------------------------------------------
	public void loadContacts()
	{
		// The same list object is cleared and refilled, so a list taken earlier from get_contacts,
		// or passed to set_contacts, sees the new contents.
		if (_contacts == null)
			_contacts = new ArrayList();
		_contacts.clear();
		
		//----
		String[]     projection = new String[] { "_id", "data", "name", "display_name"  };     
	    Uri contacts            = Contacts.ContactMethods.CONTENT_URI;
	    String selection        = null;    
	    String[] selectionArgs  = null;    
	    String sortOrder        = "name";    
		   
	    // set_context must be called first or _context is null here; the cursor is closed after
	    // the rows are read, also when reading one throws.
	    Cursor objCursor        = _context.getContentResolver().query(
	    		 						contacts,
	                                    projection,
	                                    selection, 
	                                    selectionArgs, 
	                                    sortOrder);
	    
	    try {
		    while (objCursor.moveToNext())
		    { 
		      // The indices follow the projection: 3 is display_name, 1 is data and 0 is _id.
		      // Column 2, name, is used only in the filter below, so a row is skipped when name is
		      // empty even if display_name is set.
		      ContactInfo contact = new ContactInfo(
		    		  						objCursor.getString(3), 
		    		  						objCursor.getString(1),
		    		  						objCursor.getInt(0));	    
	      
		      // add it only if name is set
		      if( objCursor.getString(2) != null 
		    	  && objCursor.getString(2).length() != 0
			   )	      
		      {
		    	  _contacts.add(contact);
		      }
		    } 
	    } finally {
	    	objCursor.close();
	    }
	}

	//-----------------------------------------------------------
	public void set_contacts(List contacts)
	{
		this._contacts = contacts;
	}
	
	//-----------------------------------------------------------
	public void set_context(Context context)
	{
		this._context = context;
	}
}
