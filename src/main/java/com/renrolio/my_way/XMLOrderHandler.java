/*
 * SAX handler that records the "return_value" attribute of each "row" element in a field, commits
 * it to the "NextRide" preferences under the key "order_return_value" and logs it. With several
 * rows the last one wins in both the field and the file.
 */
package com.renrolio.my_way;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLOrderHandler extends DefaultHandler {

	private  static final String NEXTRIDEFILENAME = "NextRide";

	SharedPreferences sharedData;
	private int rowCount = 0;



	String order_return_value;

	Context theContext;


	public XMLOrderHandler(Context next_Ride){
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
         
        	order_return_value = atts.getValue("return_value");
        		
        	sharedData = theContext.getSharedPreferences(NEXTRIDEFILENAME, Context.MODE_PRIVATE);
           	SharedPreferences.Editor nextRideEditor =  sharedData.edit();
           	// A null value, from an absent attribute, removes this key instead of storing null.
           	nextRideEditor.putString("order_return_value", order_return_value);
    		nextRideEditor.commit();
					 
    		Log.i("order/cancel", "order/cancel result from ws is : " + order_return_value);
    		
                   // Counted even if commit failed, since its result is not checked.
                   rowCount++;

    
        }
    }

	@Override
    public void endElement(String uri, String name, String qName)
              {}

    public int getRow() {
        return rowCount;
    }
    /**
     * Null until a row has been handled.
     */
    public String getOrderValue() {
        return order_return_value;
    }

}
