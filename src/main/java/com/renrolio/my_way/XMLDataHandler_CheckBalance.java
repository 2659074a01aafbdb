package com.renrolio.my_way;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps the order_balance of the last "row" element: the rides the passenger has left.
 */
public class XMLDataHandler_CheckBalance extends DefaultHandler {

	String order_balance;

	Context theContext;


	public XMLDataHandler_CheckBalance(Context order_a_seat_Screen_context){
		theContext = order_a_seat_Screen_context;
	}

	@Override
    public void startElement(String uri, String name, String qName, 
              Attributes atts) {
        if (name.equals("row")){
        	order_balance = atts.getValue("order_balance");
        }
    }

    /**
     * null when no row was parsed or the row had no order_balance.
     */
    public String getBalance() {
        return order_balance;
    }
}
