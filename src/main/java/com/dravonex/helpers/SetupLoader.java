/*
 * Opens an XML resource by id and walks it with a pull parser, writing each event, its text and
 * its attributes to the debug log. Nothing is kept or returned.
 */
package com.dravonex.helpers;

import android.content.Context;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class SetupLoader {

	private Context _context;
	
	public SetupLoader(Context context){
		_context =  context;
	}

	// Logs every parse event of the document together with its attributes
	private void parseDocument(XmlPullParser parser){
		 
		 try {
		    
			 int eventType = parser.getEventType();

		    
		    // Only a parser still at the document start is walked; at any other position the
		    // method returns without logging.
		    if( eventType != XmlPullParser.START_DOCUMENT) return ;
		    
		    while( eventType != XmlPullParser.END_DOCUMENT)
		    {
		       // For events other than TEXT, "no" is logged in place of the text.
		       String tag = "no";
		       
		       // Advances before logging, so START_DOCUMENT itself is not logged but the final
		       // END_DOCUMENT is.
		       eventType = parser.next();
		       
		       if( eventType == XmlPullParser.TEXT ){
		            tag = parser.getText();
		       }
		       
		       Log.d("Parsr", XmlPullParser.TYPES[eventType] + "   " + tag + " " +parser.getName());
		       
		       // For events other than START_TAG, getAttributeCount returns -1, so the loop body
		       // is skipped.
		       int attributeCount = parser.getAttributeCount();
		       
		       for( int i = 0; i < attributeCount; ++i){
		    	   
		    	   Log.d("Attrbutes", parser.getAttributeName(i) + "  " + parser.getAttributeValue(i));
		       }
		    }
			
		 }
		 
		 catch( Exception e)
		 {
			 // Any parse or I/O error ends the walk, and only its message is logged.
			 Log.d("Parser", e.getMessage());
		 }
	}
	
	public void loadFromResource(int id) {
		
		parseDocument(_context.getResources().getXml(id));
	}
}
