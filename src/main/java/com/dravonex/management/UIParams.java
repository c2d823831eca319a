/*
 * Holds UI control descriptions read from XML resources in a single shared instance.
 * loadControlProperties(Context) must run before the getters return anything. It parses seven
 * resources into their own lists of ControlProperties, and one resource into a map from a parent
 * control name to its option list. The getters hand out the live lists, so a later load changes
 * what earlier callers hold.
 */
package com.dravonex.management;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.dravonex.helpers.ControlProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.xmlpull.v1.XmlPullParser;

public class UIParams
{
	private static UIParams _params = null;
	private static ReentrantLock _lock = new ReentrantLock();

	private List _controlAreaProperties = new ArrayList();
	private List _controlImagePreviewProperties = new ArrayList();
	/**
	 * Keys are parentName attribute values, and each value is a list of ControlProperties.
	 */
	private HashMap _optionProperties = new HashMap();
	private List _controlAlbumsReviewProperties = new ArrayList();
	private List _controlAllPicturesProperties = new ArrayList();
	private List _controlAlbumPhotosProperties = new ArrayList();
	private List _controlPhotoProperties = new ArrayList();
	private List _controlPhotoMoreProperties = new ArrayList();

	
	public static UIParams getInstance() 
	{
		// The lock and unlock pair keeps two first callers from each creating an instance.
		_lock.lock();
		if (_params == null)
		{
			_params = new UIParams();
		}
		_lock.unlock();
		
		return _params;
	}
	
	private void loadControlProperties(Context ctx, int xmlId, List propertiesSet)
	{
		// Cleared first, so loading again replaces the entries instead of appending a second copy.
		propertiesSet.clear();
		
		XmlResourceParser xmlParser = ctx.getResources().getXml(xmlId);
		try {
			int eventType = xmlParser.getEventType();
			// A parser that is not at the start of its document is left unread, and the list stays
			// empty.
			if (eventType != XmlPullParser.START_DOCUMENT) return;
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				eventType = xmlParser.next();
				
				// XmlPullParser reports -1 attributes for anything but a start tag, so only start
				// tags that carry attributes become entries; end tags and text are skipped.
				int numAtts = xmlParser.getAttributeCount();
				if (numAtts > 0 )
				{
					ControlProperties control = new ControlProperties(); 
					for(int i=0; i < numAtts; i++)
					{
						String attName = xmlParser.getAttributeName(i);
						if (attName.equalsIgnoreCase("name"))
							control.set_name(xmlParser.getAttributeValue(i));
						
						if (attName.equalsIgnoreCase("tag"))
							control.set_tag(xmlParser.getAttributeValue(i));
						
						if (attName.equalsIgnoreCase("image"))
							control.set_imageRes(xmlParser.getAttributeValue(i));
						
						// Only the value "true", in any letter case, sets mandatory: "TRUE" does,
						// "yes" does not.
						if (attName.equalsIgnoreCase("mandatory"))
							control.set_isMandatory(xmlParser.getAttributeValue(i).compareToIgnoreCase("true")==0);
						
						if (attName.equalsIgnoreCase("trigger"))
							control.set_trigger(xmlParser.getAttributeValue(i));

					}
					
					// Attribute names are matched ignoring case, and unknown ones are ignored. For
					// example, <item name="flash" Tag="f"/> adds one control with name flash and
					// tag f.
					propertiesSet.add(control);
				}
				
			}
				
		} catch (Exception e) {
			// Any parse error ends the loop here, and the entries added before it are kept.
			Log.d("Parser", e.getMessage());
		}
		
	}
	
	private void loadOptionProperties(Context ctx, int xmlId, HashMap optionSet)
	{
		optionSet.clear();
		
		List list = null;
		String parentName = null;
		XmlResourceParser xmlParser = ctx.getResources().getXml(xmlId);
		try {
			int eventType = xmlParser.getEventType();
			if (eventType != XmlPullParser.START_DOCUMENT) return;
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				eventType = xmlParser.next();
				
				int numAtts = xmlParser.getAttributeCount();
				if (numAtts > 0 )
				{
					ControlProperties control = new ControlProperties(); 
					for(int i=0; i < numAtts; i++)
					{
						String attName = xmlParser.getAttributeName(i);
						// A parentName switches the target list for this tag and the tags that
						// follow, creating an empty list the first time a name appears. A later
						// tag without parentName joins the last parent seen.
						if (attName.equalsIgnoreCase("parentName"))
						{
							parentName = xmlParser.getAttributeValue(i);
							list = (List) optionSet.get(parentName);
							if (list == null)
							{
								list = new ArrayList();
								optionSet.put(parentName, list);
							}
						}
						
						if (attName.equalsIgnoreCase("name"))
							control.set_name(xmlParser.getAttributeValue(i));
						
						if (attName.equalsIgnoreCase("tag"))
							control.set_tag(xmlParser.getAttributeValue(i));
						
						if (attName.equalsIgnoreCase("image"))
							control.set_imageRes(xmlParser.getAttributeValue(i));
						
						if (attName.equalsIgnoreCase("mandatory"))
							control.set_isMandatory(xmlParser.getAttributeValue(i).compareToIgnoreCase("true")==0);

					}

					// Example: <o parentName="flash" name="on"/> followed by <o name="off"/> puts
					// both controls under "flash". Trigger attributes are not read here.
					list.add(control);
				}
				
			}
				
		} catch (Exception e) {
			Log.d("Parser", e.getMessage());
		}
		
	}

	
	public List get_controlAlbumPhotosProperties() {
		return _controlAlbumPhotosProperties;
	}

	public List get_controlAlbumsReviewProperties() {
		return _controlAlbumsReviewProperties;
	}

	public List get_controlAllPicturesProperties() {
		return _controlAllPicturesProperties;
	}

	public List get_controlAreaProperties() {
		return _controlAreaProperties;
	}

	public List get_controlImagePreviewProperties() {
		return _controlImagePreviewProperties;
	}

	public List get_controlPhotoMoreProperties() {
		return _controlPhotoMoreProperties;
	}

	public List get_controlPhotoProperties() {
		return _controlPhotoProperties;
	}

	/**
	 * Returns null for a control name that had no options.
	 */
	public List get_mappedOptions(String forControl)
	{
		return (List) _optionProperties.get(forControl);
	}
	
	public void loadControlProperties(Context ctx)
	{
		// Each call passes a fixed numeric XML resource id and the collection that resource fills.
		loadControlProperties(ctx, 2130968579, _controlAreaProperties);
		loadControlProperties(ctx, 2130968580, _controlImagePreviewProperties);
		loadOptionProperties(ctx, 2130968582, _optionProperties);
		loadControlProperties(ctx, 2130968577, _controlAlbumsReviewProperties);
		loadControlProperties(ctx, 2130968578, _controlAllPicturesProperties);
		loadControlProperties(ctx, 2130968576, _controlAlbumPhotosProperties);
		loadControlProperties(ctx, 2130968583, _controlPhotoProperties);
		loadControlProperties(ctx, 2130968581, _controlPhotoMoreProperties);
	}
	
}
