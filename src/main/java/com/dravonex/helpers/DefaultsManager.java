/*
 * Ensures the default album exists and remembers it in _defaultAlbumInfo. A single eagerly created
 * instance is shared, and set_ctx must be called before createDefaults, since the context supplies
 * the names and the check. createDefaults loads all Defaults records and checks for one whose name
 * matches a string resource. It then calls createDefaultAlbum, asking it to write that record only
 * when it is missing. On a first run, both the album and the record are created; later runs find
 * the record and just look the album up.
 */
package com.dravonex.helpers;

import android.content.Context;
import android.util.Log;

import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.Defaults;
import com.dravonex.exceptions.PersistanceException;
import com.dravonex.persist.PersistManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DefaultsManager
{
	static DefaultsManager _this      = null;
	Context                _ctx       = null;
	AlbumInfo              _defaultAlbumInfo = null;
	
	//-----------------------------------------------------------
	static
	{
		_this     = new DefaultsManager();
	}
	
	//-----------------------------------------------------------
	private AlbumInfo createDefaultAlbum(Boolean writeDefaultsRecord)
	{
		AlbumManager albMgr    = AlbumManager.getInstance();
		AlbumInfo    albumInfo = null;
		
		try
		{
		    // Both the album name and location come from string resources of the set context.
		    String defaultAlbumName        = _ctx.getString(2131296325);
		    String defaultAlbumLocation    = _ctx.getString(2131296324);
		    
		    // check if album not already added
		    List existantList = PersistManager.getInstance().retrieveAll(AlbumInfo.class);
		    if (existantList != null)
		    {
		    	Iterator it = existantList.iterator();
			    while (it.hasNext())
			    {
			    	AlbumInfo info = (AlbumInfo)it.next();
			    	// The match ignores case, and the first matching album wins; a match means
			    	// nothing new is created or persisted.
			    	if (defaultAlbumName.equalsIgnoreCase(info.get_name()))
			    	{
			    		albumInfo = info;
			    		break;
			    	}
			    }
		    }
			    
		    // The Defaults record is written only inside this branch. If the album already exists
		    // but the record is missing, no record is written.
		    if (albumInfo == null)
		    {
		    	albumInfo = new AlbumInfo(
		    					defaultAlbumName, 
		    					defaultAlbumLocation,
		    					defaultAlbumLocation,
		    					"Yes",
		    					0.0f,
		    					0.0f);
		    	
			    albMgr.createNewAlbum(albumInfo);
			    
			    //-------------------------------------------------------------
				// add a defaults record to the record in the db - to remember app was already run
			    //-------------------------------------------------------------
			    if (writeDefaultsRecord)
			    {
			    	Defaults defaults = new Defaults();
			    	defaults.set_name(_ctx.getString(2131296323));
			    	PersistManager.getInstance().persist(defaults);
			    }
		    }
		}
		catch( Exception e)
		{
			// Failures are only logged, so the result is null unless an album was found or built
			// before the exception.
			Log.d(this.getClass().getName(), e.getMessage());
			e.printStackTrace();
		}
		
		return albumInfo;
	}
	
	//-----------------------------------------------------------
	public static DefaultsManager getDefaultManager()
	{
		return _this;
	}
	
	//-----------------------------------------------------------
	public void createDefaults()
	{
		if (_ctx == null)
		{
			// Thrown before the try block, so this reaches the caller instead of being logged.
			throw new PersistanceException(
				"You should set context before you start using DefaultsManager " +
				"please use DefaultsManager.setContext(context) ");
		}
		
		//----------------------------------------------------------
		// check for defaults
		try 
		{
			List defaultsList = PersistManager.getInstance().retrieveAll(Defaults.class);
			
			//----------------------------------------------------------
			// check if the default defaults are already in the database
			HashMap defaults  = new HashMap();
			if (defaultsList != null)
			{
				Iterator it = defaultsList.iterator();
				while (it.hasNext())
				{
					Defaults nextDef = (Defaults)it.next();
					defaults.put(nextDef.get_name(), nextDef);
				}
			}
			
			//----------------------------------------------------------
			if (!defaults.containsKey(_ctx.getString(2131296323)))
			{
				_defaultAlbumInfo = createDefaultAlbum(true);
			}
			else
			{
				_defaultAlbumInfo = createDefaultAlbum(false);
			}
		}
		catch (Exception e)
		{
			// Any failure while reading the records leaves _defaultAlbumInfo unchanged.
			Log.e(this.getClass().getName(), e.getMessage());
		}
	}
	
	//-----------------------------------------------------------
	public AlbumInfo get_defaultAlbumInfo()
	{
		return _defaultAlbumInfo;
	}
	
	public void set_ctx(Context _ctx)
	{
		this._ctx = _ctx;
	}
}
