/*
 * SAX handler that collects the street_name attribute of each "row" element into a list and, at
 * document end, into the array returned by getStreetsNames. The list is created in startDocument,
 * so the other methods need parsing to have begun.
 */
package com.renrolio.my_way;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDataHandler_seatOrder_Street extends DefaultHandler {	

	/**
	 * Row counter reset in startDocument; it always equals the list size.
	 */
	int i = 0;

	Context mainContext;

	String [] finalStreetStr;
	ArrayList <String> streetArrayList;


	public XMLDataHandler_seatOrder_Street(Context order_a_seat_Screen_context){
		mainContext = order_a_seat_Screen_context;
	}

	public void startDocument() {
		streetArrayList = new ArrayList<String>();
		i=0;
	}

	public void endDocument() {
		finalStreetStr = streetArrayList.toArray(new String[streetArrayList.size()]);    
	}

	public void startElement(String uri, String name,String qName, Attributes atts) {
		if (name.equals("row")){
			streetArrayList.add(atts.getValue("street_name")); 
			i++;
		} 
	}
	
	public void endElement(String uri, String name, String qName) {}

	public String[] getStreetsNames()
	{	
		return finalStreetStr;
	}

	public int getStreetSize()
	{	
		return streetArrayList.size();
	}
	public int getStreetCount()
	{ 
		return i;
	}

	
	public boolean checkStreetExist(String name)
	{
		if (streetArrayList.contains(name))
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	/**
	 * Returns the street's position, or 0 when absent, the same value as the first street's.
	 */
	public int streetIndex(String name)
	{
		if (streetArrayList.contains(name))
		{
			return streetArrayList.indexOf(name);
		}
		else 
		{
			return 0;
		}
		
	}
	
}
