/*
 * SAX content handler that copies the attributes of each "row" element into the private "NextRide"
 * SharedPreferences file, one key per attribute, and commits the edit before the parser moves on.
 * All the work happens in startElement; startDocument, endDocument and endElement do nothing.
 * Every row writes the same keys, so after parsing both the stored values and the fields hold the
 * last row's data. After parsing, callers read getRow and getStatus to learn whether any row
 * arrived.
 */
package com.renrolio.my_way;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDataHandler_NextTrip extends DefaultHandler {

	/**
	 * Preferences file name; the shift-validation and order handlers open the same name.
	 */
	private  static final String NEXTRIDEFILENAME = "NextRide";

	SharedPreferences sharedData;
	/**
	 * Counts "row" elements handled; zero means the response held no row.
	 */
	private int rowCount = 0;


	String line_date;
	String line_status;
	String start_time;
	String shift_time;
	String station_city;
	String station_street;
	String station_House;
	String car_number;
	String gps_lat;
	String gps_lon;
	String driver_name;
	String driver_mobile;
	String is_pickup;
	String line_code;
	String cancel_minutes;

	/**
	 * 0 until the first row is stored, then 1; nothing sets it back to 0.
	 */
	int status  = 0;

	Context theContext;


	public XMLDataHandler_NextTrip(Context next_Ride){
		theContext = next_Ride;
	}

	@Override
    public void startDocument() {
       }

	@Override
    public void endDocument() {

    }

    /** Gets be called on opening tags like:
     * <tag>
     * Can provide attribute(s), when xml was like:
     * <tag attribute="attributeValue">*/
	@Override
    public void startElement(String uri, String name, String qName, 
              Attributes atts) {
        // Compares the local-name argument, not qName, so only elements whose local name is
        // exactly "row" are stored.
        if (name.equals("row")){
                // Extract attribute
            	
            	for(int i =0 ;i<atts.getLength();i++)
            	{
            			// Writes each attribute's local and qualified name to the error log for
            			// every row; it has no effect on what is stored.
            			Log.e("CANCEL_LOG", "ATT: "+atts.getLocalName(i)+" Q = "+atts.getQName(i));
            	}
               // getValue by name returns null for an absent attribute, and putString with a null
               // value removes that key from the file.
               line_date = atts.getValue("line_date");
        		line_status = atts.getValue("line_status");
        		start_time = atts.getValue("start_time");
        		shift_time = atts.getValue("shift_time");
        		station_city = atts.getValue("station_city");
        		station_street = atts.getValue("station_street");
        		// The attribute is read as "station_house" but stored under the key
        		// "station_House", so readers of the file must use the capitalized key.
        		station_House = atts.getValue("station_house");
        		car_number = atts.getValue("car_number");
        		gps_lat = atts.getValue("gps_lat");
        		gps_lon = atts.getValue("gps_lon");
        		driver_name = atts.getValue("driver_name");
        		driver_mobile = atts.getValue("driver_mobile");
        		is_pickup = atts.getValue("is_pickup"); 
        		line_code = atts.getValue("line_code"); 
        		cancel_minutes = atts.getValue("cancel_minutes");
        		

        			// The same file also holds the shift-validation and
        			// order results under other keys, and those keys are left untouched here.
        			sharedData = theContext.getSharedPreferences(NEXTRIDEFILENAME, Context.MODE_PRIVATE);
               		SharedPreferences.Editor nextRideEditor =  sharedData.edit();
               		nextRideEditor.putString("line_date", line_date);
             	
               		nextRideEditor.putString("line_status", line_status);
               		nextRideEditor.putString("start_time", start_time);
               		nextRideEditor.putString("shift_time", shift_time);
               		nextRideEditor.putString("station_city", station_city);
               		nextRideEditor.putString("station_street", station_street);
               		nextRideEditor.putString("station_House", station_House);
               		nextRideEditor.putString("car_number", car_number);
               		nextRideEditor.putString("gps_lat", gps_lat);
               		nextRideEditor.putString("gps_lon", gps_lon);
               		nextRideEditor.putString("driver_name", driver_name);
               		nextRideEditor.putString("driver_mobile", driver_mobile);
               		nextRideEditor.putString("is_pickup", is_pickup);
               		nextRideEditor.putString("line_code", line_code);
               		nextRideEditor.putString("cancel_minutes", cancel_minutes);

               		// commit writes synchronously before returning; its boolean result is ignored,
               		// so a failed write still counts the row and sets status to 1.
               		nextRideEditor.commit();
					 
                   rowCount++;
                   status = 1;

    
        }
    }

	@Override
    public void endElement(String uri, String name, String qName)
              {
	
        
    }

    /**
     * Number of rows seen, not of writes that succeeded.
     */
    public int getRow() {
        return rowCount;
    }
    public int getStatus() {
        return status;
    }
	
}
