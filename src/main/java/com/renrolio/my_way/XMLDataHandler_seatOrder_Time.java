/*
 * SAX handler that collects the shift_time attribute of each "row" element, in document order, for
 * getHours.
 */
package com.renrolio.my_way;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDataHandler_seatOrder_Time extends DefaultHandler {	

	ArrayList <String> stringArrayList;

	Context mainContext;

	String [] finalStr;

	public XMLDataHandler_seatOrder_Time(Context order_a_seat_Screen_context){
		mainContext = order_a_seat_Screen_context;
	}

	public void startDocument() {
		stringArrayList = new ArrayList<String>();
	}

	public void endDocument() {}

	public void startElement(String uri, String name,String qName, Attributes atts) {
		if (name.equals("row")){
			stringArrayList.add(atts.getValue("shift_time")); 
		} 
	}

	/**
	 * Rebuilds the array on every closing tag, so after the document's last closing tag it holds
	 * all rows; before any element closes getHours returns null.
	 */
	public void endElement(String uri, String name, String qName) {
		finalStr = stringArrayList.toArray(new String[stringArrayList.size()]); 
	}

	public String[] getHours()
	{	
		return finalStr;
	}

	public int getsize()
	{	
		return stringArrayList.size();
	}
}
