/*
 * SAX handler that collects the city_name and city_code attributes of each "row" element into two
 * parallel lists, so a name and its code share an index. endDocument copies both lists into arrays
 * for the array getters, which return null before then. The lookup methods search the name list
 * and use the found index in the code list.
 */
package com.renrolio.my_way;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDataHandler_seatOrder_City extends DefaultHandler {	

	ArrayList <String> cityNameArrayList;
	ArrayList <String> cityCodeArrayList;
	Context mainContext;

	String [] finalCityNameStr;
	String [] finalCityCodeStr;

	public XMLDataHandler_seatOrder_City (Context order_a_seat_Screen_context){
		mainContext = order_a_seat_Screen_context;
	}


	public void startDocument() {
		cityNameArrayList = new ArrayList<String>();
		cityCodeArrayList = new ArrayList<String>();
	}

	public void endDocument() {
		// The arrays are built only here; until then the lists alone reflect the rows read.
		finalCityNameStr = cityNameArrayList.toArray(new String[cityNameArrayList.size()]); 
		finalCityCodeStr =  cityCodeArrayList.toArray(new String[cityCodeArrayList.size()]);   
		Log.i("DataHandler - seatOrder_City", "end");
	}

	public void startElement(String uri, String name,String qName, Attributes atts) {
		if (name.equals("row")){

			Log.d("City Name", String.valueOf(atts.getValue("city_name"))); 
			
		 	cityNameArrayList.add(atts.getValue("city_name")); 
		 	cityCodeArrayList.add(atts.getValue("city_code")); 
		} 
	}

	public void endElement(String uri, String name, String qName) {}


	public String[] getCitiesNames()
	{	
		return finalCityNameStr;
	}

	public String[] getCitiesCodes()
	{	
		return finalCityCodeStr;
	}

	public int getCitiesNameSize()
	{
		Log.i("getCitiesNameSize", String.valueOf(cityNameArrayList.size()));
		return cityNameArrayList.size();
	}

	public int getCitiesCodesSize()
	{	
		return cityCodeArrayList.size();
	}



	/**
	 * Returns null only before any document has started; otherwise input must be one of the parsed
	 * names, because indexOf yields -1 for an absent one and get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public String getcitycode(String input)
	{
		String result;
		if (cityNameArrayList == null)
		{
			return null;
		}
		int index = cityNameArrayList.indexOf(input);
		result =  cityCodeArrayList.get(index);
		
		return result;					
	}
	
	/**
	 * Replaces a missing name list with an empty one, so it answers false before parsing instead
	 * of throwing.
	 */
	public boolean checkCityExist(String name)
	{
		if (cityNameArrayList == null)
		{
			cityNameArrayList = new ArrayList<String>();
		}
		
		if (cityNameArrayList.contains(name))
		{
			Log.i("checkCityExist", name + " does exist");
			return true;
		}
		else 
		{
			Log.i("checkCityExist", name + " doesn't exist");
			return false;
		}
	}
	/**
	 * Returns the name's position, or 0 when absent, which is the same value as the first city's,
	 * so callers cannot tell the two apart.
	 */
	public int cityIndex(String name)
	{
		if (cityNameArrayList == null)
		{
			cityNameArrayList = new ArrayList<String>();
		}
		
		if (cityNameArrayList.contains(name))
		{
			return cityNameArrayList.indexOf(name);
		}
		else 
		{
			return 0;
		}
		
	}

	
}
