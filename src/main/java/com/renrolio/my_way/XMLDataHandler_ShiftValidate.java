/*
 * SAX handler that takes the "return_value" attribute of each "row" element, keeps it in a field
 * and commits it under the same key to the "NextRide" preferences file. With several rows each one
 * overwrites the previous, so the field and the stored key both end with the final row's value.
 */
package com.renrolio.my_way;

import android.content.Context;
import android.content.SharedPreferences;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDataHandler_ShiftValidate extends DefaultHandler {

	private  static final String NEXTRIDEFILENAME = "NextRide";

	SharedPreferences sharedData;
	private int rowCount = 0;



	String return_value;

	Context theContext;


	public XMLDataHandler_ShiftValidate(Context next_Ride){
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
        if (name.equals("row")){
                // Extract attribute
         
               return_value = atts.getValue("return_value");

        		
        			sharedData = theContext.getSharedPreferences(NEXTRIDEFILENAME, Context.MODE_PRIVATE);
               		SharedPreferences.Editor nextRideEditor =  sharedData.edit();
               		// A null value, from an absent attribute, removes the "return_value" key
               		// rather than storing null.
               		nextRideEditor.putString("return_value", return_value);
        
               		
               		nextRideEditor.commit();
					 
                   rowCount++;

    
        }
    }

	@Override
    public void endElement(String uri, String name, String qName)
              {
	
                
    }

    public int getRow() {
        return rowCount;
    }
    /**
     * Null until a row has been handled; afterwards the value from the most recent row.
     */
    public String getValue() {
        return return_value;
    }

	
}
