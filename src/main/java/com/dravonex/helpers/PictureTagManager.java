/*
 * Creates picture tags through the persistence layer and turns every stored tag into a display
 * entry that carries only its name. The single instance is created lazily while a static lock is
 * held, so concurrent first calls receive the same object.
 */
package com.dravonex.helpers;

import com.dravonex.API.Persistable;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.PictureTag;
import com.dravonex.exceptions.AlbumException;
import com.dravonex.persist.PersistManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton for creating picture tags and listing them for display.
 */
public class PictureTagManager {
    private static final String TAG = PictureTagManager.class.getName();
    private static PictureTagManager _manager = null;
    
    static Lock _lock = null;
    
    static {
        // Built in the static initializer so the lock exists before any getInstance call.
        _lock = new ReentrantLock();
    }
    
    public static PictureTagManager getInstance(){
        _lock.lock();
        
        if (PictureTagManager._manager == null)
            PictureTagManager._manager  = new PictureTagManager();
        _lock.unlock();
        
        return PictureTagManager._manager;
    }

    void createNewAlbum (AlbumInfo album) throws AlbumException {
		throw new AlbumException ("Not Implemented");
	}

	public void createNewTag(String name, float x, float y, String elementName) throws AlbumException {
		// The tag is built from the given name, coordinates and element name and persisted at
		// once.
		PictureTag tag = new PictureTag(name,0L,x,y,elementName);
		PersistManager.getInstance().persist(tag);
	}

	void deleteTag (int tagId)throws AlbumException {
        throw new AlbumException ("Not Implemented");
	}

	/**
	 * Returns null rather than an empty list when retrieveAll returns null or nothing is stored;
	 * the result list is created on the first tag.
	 */
	public List getTagToShow() {
		PersistManager pm = PersistManager.getInstance();
		List list = pm.retrieveAll(PictureTag.class);
		List disp = null;
		
		if (list != null){
			for (Persistable item : (List<Persistable>)list){
				if( disp == null ) disp = new ArrayList();
				
				// Each item retrieved for PictureTag.class is cast to PictureTag, and only its
				// name reaches the displayer.
				PictureTag tag = (PictureTag)item;
				PictureTagDisplayer displayer = new PictureTagDisplayer(tag.get_tagName());
				disp.add(displayer);
			}
		}
		
		return disp;
	}
}
