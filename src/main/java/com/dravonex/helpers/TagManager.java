/*
 * Keeps one shared what/where/who tag selection and applies it to pictures. Tags come in through
 * the setters, a contacts cursor or loadFromPictureInfo. pinTag and saveTag store any tag whose id
 * is still 0 and reload it as the newest row of its type to learn its id. They then queue a JSON
 * create message keyed by the current user's common id, or -1 when no Users row exists. saveTag
 * also writes the tag ids onto the picture row found by its path. The pin flag decides whether
 * clearTagIfNotPined keeps the selection.
 */
package com.dravonex.helpers;

import android.database.Cursor;

import com.dravonex.communication.JSONSerializer;
import com.dravonex.communication.MessageQueue;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.dataEntities.Users;
import com.dravonex.dataEntities.WhatTag;
import com.dravonex.dataEntities.WhereTag;
import com.dravonex.dataEntities.WhoTag;
import com.dravonex.persist.PersistManager;

public class TagManager {
	
	/**
	 * Built on the first getInstance call with no synchronization, then reused for every later
	 * call.
	 */
	private static TagManager tagManager = null;
	
	/**
	 * A null field means that kind of tag is not chosen; an id of 0 marks a tag not yet stored.
	 */
	WhereTag whereTag = null;
	WhatTag whatTag = null;
	WhoTag whoTag = null;
	
	/**
	 * Set by pinTag and reset only by clearTag or setPinTag; clearTagIfNotPined reads it.
	 */
	private Boolean pinTag = false;
	
	private TagManager(){}
	
	public static TagManager getInstance(){
		
		if(tagManager == null){
			
			tagManager = new TagManager();
		}
		
		return tagManager;
	}

	/**
	 * Called only right after the tag was stored and reloaded, so whatTag is non-null and the
	 * outgoing copy carries stored values; the outgoing id is always 0.
	 */
	private void queueWhatTag(int commonUser){
		
		com.dravonex.blackEntities.WhatTag whatTagBlack = 
				new com.dravonex.blackEntities.WhatTag(0, commonUser, whatTag.get_what(), whatTag.get_tagNumber());
		
		// The key joins handler and action with '#', giving "TagHandler#createWhatTag".
		MessageQueue.getQueue().addJsonMessage(String.format("%s#%s","TagHandler","createWhatTag"), JSONSerializer.serialize(whatTagBlack));		
	}
	
	/**
	 * Same pattern as queueWhatTag; the argument order must match the outgoing WhereTag
	 * constructor, with commonUser seventh.
	 */
	private void queueWhereTag(int commonUser){
		
		com.dravonex.blackEntities.WhereTag whereTagBlack = 
				new com.dravonex.blackEntities.WhereTag(
						0, whereTag.get_firstLine(), whereTag.get_lat(), whereTag.get_long(), 
						whereTag.get_secondLine(), whereTag.get_thirdLine(), commonUser, 
						whereTag.get_name(), whereTag.get_tagNumber());
		
		MessageQueue.getQueue().addJsonMessage(String.format("%s#%s","TagHandler","createWhereTag"), JSONSerializer.serialize(whereTagBlack));		
	}
	
	/**
	 * The phone is read through getPhone while the other fields use the underscore getters.
	 */
	private void queueWhoTag(int commonUser){
		
		com.dravonex.blackEntities.WhoTag whoTagBlack = 
				new com.dravonex.blackEntities.WhoTag(
						0, whoTag.get_displayName(), whoTag.get_name(), whoTag.getPhone(),
						whoTag.get_eMail(), commonUser, whoTag.get_tagNumber());

		MessageQueue.getQueue().addJsonMessage(String.format("%s#%s","TagHandler","createWhoTag"), JSONSerializer.serialize(whoTagBlack));		
	}
	
	/**
	 * Drops every tag and the pin, so the next clearTagIfNotPined clears again.
	 */
	public void clearTag(){
		
		whatTag = null;
		whoTag = null;
		whereTag = null;
		
		pinTag = false;
	}
	
	/**
	 * Leaves pinTag as it is, so a pinned selection survives every call here until clearTag runs.
	 */
	public void clearTagIfNotPined(){
		
		if(!pinTag){
			
			whatTag = null;
			whoTag = null;
			whereTag = null;
		}
	}
	
	/**
	 * Reads only the first row and the columns display_name, name and primary_email.
	 */
	public void createWhoTagFromCursor(Cursor cursor){
		
		cursor.moveToFirst();
		
		String displayName = cursor.getString(
				cursor.getColumnIndex("display_name"));
		
		// A stored WhoTag whose DISPLAY_NAME equals the contact's display name is reused; a new one
		// is built only when none matches, and it keeps id 0 until pinned or saved.
		whoTag = (WhoTag) PersistManager.getInstance().findPersistable(WhoTag.class,
				"DISPLAY_NAME = ? ",new String[]{displayName} ,null,null,null,null);
		
		if(whoTag == null){
			
			whoTag = new WhoTag();
			
			whoTag.set_displayName(displayName);
			whoTag.set_name(cursor.getString(cursor.getColumnIndex("name")));
			whoTag.set_eMail(cursor.getString(cursor.getColumnIndex("primary_email")));
		}		
	}
	
	public Boolean getPinTag(){
		
		return pinTag;
	}
	
	/**
	 * Parts appear in the order what, who, where, each with a trailing space; for example
	 * "Dinner", "Ann" and "Home" give "Dinner with Ann at Home ", and no tags give "".
	 */
	public String getTagText(){
		
		String text = "";
		
		if(whatTag != null)
			text += String.format("%s ", whatTag.get_what());
		
		if(whoTag != null)
			text += String.format("with %s ", whoTag.get_displayName());
		
		if(whereTag != null)
			text += String.format("at %s ", whereTag.get_name());
		
		return text;
		
	}
	
	public WhatTag getWhatTag(){
		
		return whatTag;
	}
	
	public WhereTag getWhereTag(){
		
		return whereTag;
	}

	public WhoTag getWhoTag(){
	
		return whoTag;
	}
	
	public void loadFromPictureInfo(PictureInfo pictureInfo){
		
		// Clearing first also unpins, and any tag the picture lacks stays null.
		clearTag();
		
		PersistManager pm = PersistManager.getInstance();
		
		if(pictureInfo.get_whatTag() != null){
			
			// The stored id is passed in its string form; whatever lookup returns, null included,
			// becomes the current tag.
			whatTag = (WhatTag) pm.findPersistable(WhatTag.class,pictureInfo.get_whatTag().toString());
		}
		
		if(pictureInfo.get_whereTag() != null){
			
			whereTag = (WhereTag)pm.findPersistable(WhereTag.class, pictureInfo.get_whereTag().toString());
			
		}
		
		if(pictureInfo.get_whoTag() != null){
			
			whoTag = (WhoTag)pm.findPersistable(WhoTag.class, pictureInfo.get_whoTag().toString());
		}
	}
	
	/**
	 * Stores unsaved tags without attaching them to any picture, then pins them.
	 */
	public void pinTag(){
		
		Users user = (Users)PersistManager.getInstance().findFirstPersistable(Users.class);
		
		// Stays -1 when no user row exists; the stored common id is narrowed to int.
		int commonUser = -1;
		
		if(user != null)
			 commonUser = (int) user.get_commonUser();		
		
		//persist and store or just store.. 
		if(whatTag != null && whatTag.get_id() == 0){
			
			PersistManager.getInstance().persist(whatTag);
			// The newest row of this type is taken as the one just stored, which gives the tag a
			// nonzero id so later calls don't store it again.
			whatTag = (WhatTag) PersistManager.getInstance().findLastPersistable(WhatTag.class);
			
			queueWhatTag(commonUser);
		}
		
		if(whereTag!= null && whereTag.get_id() == 0){
			
			PersistManager.getInstance().persist(whereTag);
			whereTag = (WhereTag)PersistManager.getInstance().findLastPersistable(WhereTag.class);
			
			queueWhereTag(commonUser);
		}
		
		if(whoTag != null && whoTag.get_id() == 0){
			
			PersistManager.getInstance().persist(whoTag);
			whoTag = (WhoTag)PersistManager.getInstance().findLastPersistable(WhoTag.class);
			
			queueWhoTag(commonUser);
		}
		
		// Pinning is set even when no tag is chosen.
		setPinTag(true);		
	}
	
	public PictureInfo saveTag(String photoPath,boolean sendToServer){
		
		// Returns null and changes nothing when no picture row matches photoPath; the tags are
		// kept, so the same tag goes to every selected photo and a pinned tag stays.
		PictureInfo pictureInfo = 
				(PictureInfo) PersistManager.getInstance().findPersistable(PictureInfo.class,
						"PICT_PATH = ? ",new String[]{String.valueOf(photoPath)},null,null,null,null);
		
		// The user lookup runs even when no picture matched.
		Users user = (Users)PersistManager.getInstance().findFirstPersistable(Users.class);
		
		int commonUser = -1;
		
		if(user != null)
			 commonUser = (int) user.get_commonUser();
		
		if(pictureInfo != null){
			
			//persist and store or just store.. 
			if(whatTag != null){
				
				if(whatTag.get_id() == 0){
					
					PersistManager.getInstance().persist(whatTag);
					whatTag = (WhatTag) PersistManager.getInstance().findLastPersistable(WhatTag.class);
					
					queueWhatTag(commonUser);
				}
				
				// Uses the reloaded tag's id, so a tag stored just above links with its real id,
				// not 0.
				pictureInfo.set_whatTag(whatTag.get_id());
			}
			
			if(whereTag!= null){
				
				if(whereTag.get_id() == 0){
					
					PersistManager.getInstance().persist(whereTag);
					whereTag = (WhereTag)PersistManager.getInstance().findLastPersistable(WhereTag.class);
					
					queueWhereTag(commonUser);
				}
				
				pictureInfo.set_whereTag(whereTag.get_id());
			}
			
			if(whoTag != null){
				
				if(whoTag.get_id() == 0){
					
					PersistManager.getInstance().persist(whoTag);
					whoTag = (WhoTag)PersistManager.getInstance().findLastPersistable(WhoTag.class);
					
					queueWhoTag(commonUser);
				}
				
				pictureInfo.set_whoTag(whoTag.get_id());
			}
			
			// Writes the new tag ids to the picture row; tags left null keep the picture's earlier
			// values.
			PersistManager.getInstance().updatePersistable(pictureInfo);
		}		
		
		return pictureInfo;
	}
	
	public void setPinTag(Boolean pinTag){
		
		this.pinTag = pinTag;
	}
	
	public void setWhatTag(WhatTag whatTag){
		
		this.whatTag = whatTag;
	}
	
	public void setWhereTag(WhereTag whereTag){
	
		this.whereTag = whereTag;	
	}

	public void setWhoTag(WhoTag whoTag){
	
		this.whoTag = whoTag;
	}
}
