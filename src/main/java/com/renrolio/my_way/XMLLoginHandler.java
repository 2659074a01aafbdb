/*
 * SAX handler that stores a login response: for each "row" element it reads sixteen attributes
 * into fields and commits them under the same key names to the private "LoginData" preferences
 * file. Each row replaces the previous row's values, so after several rows the file and the fields
 * hold the last one. loginState becomes true once any row has been stored and is never reset,
 * which lets the caller tell an empty response from a filled one after parsing.
 */
package com.renrolio.my_way;

import android.content.Context;
import android.content.SharedPreferences;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLLoginHandler extends DefaultHandler {
	
	
	
	Context myContext;
	/**
	 * False until a row is stored; stays false for a document with no "row" element.
	 */
	boolean loginState = false;
	private  static final String LOGINFILENAME = "LoginData";

	SharedPreferences loginData;
	private String client_code;
	private String pass_code;
	private String pass_last_name;
	private String pass_first_name;
	private String pass_mobile;
	private String start_date;
	private String expiry_date;
	private String order_balance;
	private String default_city;
	private String default_street;
	private String default_house;
	private String pickup_station;
	private String drop_station;
	private String pickup_course;
	private String drop_course;
	private String shift_request_f_type;


	public XMLLoginHandler(Context cont) {
		myContext = cont;
	}
	@Override
	public void startDocument() {}

	@Override
	public void endDocument() {

	} 

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {   

		// Only the local-name argument is compared; qName is ignored.
		if (name.equals("row")){

			// Extract attribute
			client_code = atts.getValue("client_code");
			pass_code = atts.getValue("pass_code");		
			pass_last_name = atts.getValue("pass_last_name");	
			pass_first_name = atts.getValue("pass_first_name");	
			pass_mobile = atts.getValue("pass_mobile");	
			start_date = atts.getValue("start_date");	
			expiry_date = atts.getValue("expiry_date");
			order_balance = atts.getValue("order_balance");	
			default_city = atts.getValue("default_city");	
			default_street = atts.getValue("default_street");
			default_house = atts.getValue("default_house");	
			pickup_station = atts.getValue("pickup_station");	
			drop_station = atts.getValue("drop_station");	
			pickup_course = atts.getValue("pickup_course");
			drop_course = atts.getValue("drop_course");	
			shift_request_f_type = atts.getValue("shift_request_f_type");	
			   
			// An absent attribute yields null, and putString with null
			// removes that key, so values from an earlier login do not survive a row that lacks
			// them.
			loginData = myContext.getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor loginEditor =  loginData.edit();
			loginEditor.putString("client_code", client_code);
			loginEditor.putString("pass_code", pass_code);
			loginEditor.putString("pass_last_name", pass_last_name);
			loginEditor.putString("pass_first_name", pass_first_name);
			loginEditor.putString("pass_mobile", pass_mobile);
			loginEditor.putString("start_date", start_date);
			loginEditor.putString("expiry_date", expiry_date);
			loginEditor.putString("order_balance", order_balance);
			loginEditor.putString("default_city", default_city);
			loginEditor.putString("default_street", default_street);
			loginEditor.putString("default_house", default_house);
			loginEditor.putString("pickup_station", pickup_station);
			loginEditor.putString("drop_station", drop_station);
			loginEditor.putString("pickup_course", pickup_course);
			loginEditor.putString("drop_course", drop_course);
			loginEditor.putString("shift_request_f_type", shift_request_f_type);

			// commit writes to storage before returning; its result is ignored, so loginState is
			// set even if the write fails.
			loginEditor.commit();
			loginState = true;

		}       
	}


	@Override
	public void endElement(String uri, String name, String qName) {}

	/**
	 * Meaningful only after parsing; true means at least one row reached startElement.
	 */
	public boolean getLoginState()
	{
		return loginState;
	}
	@Override
	public String toString() {
		// Includes every stored field, pass_code among them, plus the preferences object and the
		// context.
		return "loginState=" + loginState + ", loginData=" + loginData + ", client_code=" + client_code + ", pass_code=" + pass_code
				+ ", pass_last_name=" + pass_last_name + ", pass_first_name=" + pass_first_name + ", pass_mobile=" + pass_mobile + ", start_date="
				+ start_date + ", expiry_date=" + expiry_date + ", order_balance=" + order_balance + ", default_city=" + default_city 
				+ ", default_street=" + default_street + ", default_house=" + default_house + ", pickup_station=" + pickup_station
				+ ", drop_station=" + drop_station + ", pickup_course=" + pickup_course + ", drop_course=" + drop_course + ", shift_request_f_type="
				+ shift_request_f_type + ", myContext=" + myContext + "]";
	}



}
