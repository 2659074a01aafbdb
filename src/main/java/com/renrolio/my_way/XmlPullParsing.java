/*
 * Parses an XML stream of rides with an XmlPullParser and inserts each "row" element into the
 * "rides" table, all inside the constructor, so parsing is finished when it returns. The
 * constructor's loop hands every parser event to parseTag: START_DOCUMENT creates the database
 * helper and sets status to 0, each "row" start tag inserts one record, and END_DOCUMENT sets
 * status to 1. Callers then read getStatus to learn whether the document ran to its end, getRow
 * for the number of rows inserted, and getDBHelper to read the rows back.
 */
package com.renrolio.my_way;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParsing{


	String TAG = "XmlPullParsing";
	/**
	 * 0 until END_DOCUMENT is handled, then 1.
	 */
	int status;
	 String output;
	 
	   
    private String pickup;
    private String street;
    private String city;
    private String shift_time;
    private String order_date;
    private String relative_date;
    
    private DatabaseHelper_NextRide ridesDbhelper = null;
    private SQLiteDatabase ridesDB = null;
    /**
     * Counts successful inserts only.
     */
    private int rowCount = 0;

    Context theContext;
	
	protected XmlPullParser xmlpullparser;

    public XmlPullParsing(InputStream is,Context context) {
    theContext = context;
    
    Log.i("DataHandler - NextRide", "Start of XML document");
    
    
     XmlPullParserFactory factory = null;
	try {
		factory = XmlPullParserFactory.newInstance();
	} catch (XmlPullParserException e1) {

		e1.printStackTrace();
	}
     // Set on the factory before newPullParser so the created parser is namespace-aware.
     factory.setNamespaceAware(true);
     try {
		xmlpullparser = factory.newPullParser();
	} catch (XmlPullParserException e) {

		e.printStackTrace();
	}
     try {
		// Tells the parser to decode the stream as UTF-8.
		xmlpullparser.setInput(is, "UTF-8");
	} catch (XmlPullParserException e) {
	
		e.printStackTrace();
	}
     int eventType = 0;
	try {
		// The first event is START_DOCUMENT, so the loop's first parseTag call creates the
		// database helper before any row is met.
		eventType = xmlpullparser.getEventType();
	} catch (XmlPullParserException e1) {
		e1.printStackTrace();
	} 
     // A stream that breaks off ends the loop without END_DOCUMENT, leaving status 0.
     while (eventType != XmlPullParser.END_DOCUMENT) {
            
    	parseTag(eventType);
			try {
				// On a parse or read error the loop stops; rows already inserted stay in the
				// table.
				eventType = xmlpullparser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
     } 
     // The loop exits as soon as next() returns END_DOCUMENT, before passing it to parseTag, so it
     // is handled here to set status to 1.
     if (eventType == XmlPullParser.END_DOCUMENT)
    	 parseTag(eventType);
    }
       
     /**
      * Handles one parser event; it reads the name and attributes from the parser's current
      * position, so it must run before next() advances.
      */
     void parseTag(int event)
     {
         switch (event)
         {
         
             case XmlPullParser.START_DOCUMENT:
                 Log.i(TAG, "START_DOCUMENT");
                 Log.i("DataHandler - NextRide", "Start of XML document");
                 ridesDbhelper = new DatabaseHelper_NextRide(theContext);
                 status = 0;
                 break;
                          
             case XmlPullParser.END_DOCUMENT:
                 Log.i(TAG, "END_DOCUMENT");
                 status = 1;
             	 Log.i("DataHandler - NextRide", "End of XML document");

                 break;
             
             case XmlPullParser.START_TAG:
                 Log.i(TAG, "START_TAG" + xmlpullparser.getName() );
                 // Logs the "category" attribute, which is null when absent; it is not stored.
                 Log.i(TAG, "Attribute Name" + xmlpullparser.getAttributeValue(null, "category") );
                 // each "row" element is stored as one ride
                 if(xmlpullparser.getName().equals("row"))
                 {
                 // Attributes are looked up with no namespace; an absent one yields null and is
                 // stored as NULL.
                 pickup = xmlpullparser.getAttributeValue(null, "pickup");
                 street = xmlpullparser.getAttributeValue(null, "street");
                 city = xmlpullparser.getAttributeValue(null, "city");
                 shift_time = xmlpullparser.getAttributeValue(null, "shift_time");
                 order_date = xmlpullparser.getAttributeValue(null, "order_date");
                 relative_date = xmlpullparser.getAttributeValue(null, "relative_date");
                 
                 
                 try{
                  	ridesDB = ridesDbhelper.getWritableDatabase();
                  	ContentValues cv = new ContentValues();
                        
                        cv.put("pickup", pickup);
                        cv.put("street", street);
                        cv.put("city", city);
                        cv.put("shift_time", shift_time);
                        cv.put("order_date", order_date);
                        cv.put("relative_date", relative_date);

                      
                        // insert returns -1 on failure, which leaves rowCount unchanged.
                        long id = ridesDB.insert("rides", null, cv);
                        
                         // The database is opened and closed for every row.
                         ridesDB.close();
                         if (id != -1)
                         rowCount++;
                         Log.i("one **** row *****", order_date);
                     }
                  	catch (Exception e)
                  	{
                  		// Any exception here skips the row without stopping the parse.
                  		Log.i("SQLquery","unable to exec");
                  	}
                    	
                
                 }
                 break;
                          
             case XmlPullParser.END_TAG:
                 Log.i(TAG, "END_TAG" + xmlpullparser.getName() );
                 break;
                          
         case XmlPullParser.TEXT:      
             Log.i(TAG, "TEXT"  );
             break;
             default:
                 break;
         }
     }    
     
     
     public int getRow() {
         return rowCount;
     }
     

     /**
      * Null if START_DOCUMENT was never handled.
      */
     public DatabaseHelper_NextRide getDBHelper() {
         return ridesDbhelper;
     }

     public int getStatus() {
         return status;
     }
     
}
