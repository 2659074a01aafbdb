/*
 * SAX handler that fills the "companies" SQLite table from a provider list and then answers
 * lookups against it. startDocument creates the database helper, each "row" element becomes one
 * inserted record, and endDocument appends a "choose a provider" placeholder. Because the helper
 * is created only in startDocument, parsing must begin before any lookup is called. rowCount
 * counts only successful inserts, placeholder included, and getCompanies relies on it to size its
 * result. Names are stored wrapped in left-to-right marks, so lookups by name must pass the
 * wrapped form, which is the form getCompanies returns.
 */
package com.renrolio.my_way;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDataHandler_loginScreen extends DefaultHandler{

	private String ws_str, logoIndex, companyName;
	private String companyCode;
    private int rowCount = 0;

    

    private Context theContext;
    
    /**
     * Created in startDocument; null until parsing starts.
     */
    private DatabaseHelper_LoginScreen companyDbhelper = null;
    private SQLiteDatabase companiesDB = null;



    public XMLDataHandler_loginScreen(Context cont) {
        theContext = cont;

}
     //Called when the document starts
    @Override
    public void startDocument() {
    	companyDbhelper = new DatabaseHelper_LoginScreen(theContext);
        
    }

    //Called when the document ends
    @Override
    public void endDocument() {
    	//add "choose a provider" to the database
        companiesDB = companyDbhelper.getWritableDatabase();
    	// Placeholder record with "0" for service string, logo and code, inserted after all parsed
    	// rows.
    	ContentValues cv = new ContentValues();
        cv.put("WsString", "0");
        cv.put("LogoIndex", "0");
        cv.put("CompanyName", "\u200E" + theContext.getResources().getString(R.string.choose_provider) + "\u200E"); //the left to right mark protect the string
        cv.put("CompanyCode", "0");
        // insert returns -1 on failure, in which case the placeholder is not counted.
        long id = companiesDB.insert("companies", null, cv);
        companiesDB.close();
        if (id != -1)
        rowCount++;
        
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) {
    	
    	if (name.equals("row")){
    		
    		 //Get the values
    		ws_str = atts.getValue("ws_string");
			logoIndex = atts.getValue("logo_index");
			companyName = atts.getValue("company_name");
			companyCode = atts.getValue("company_code");
	 	
			
		// Any exception during the insert is swallowed, so a failed row is skipped and leaves
		// rowCount unchanged.
		try{
			
			companiesDB = companyDbhelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
              cv.put("WsString", ws_str);
              cv.put("LogoIndex", logoIndex);
              cv.put("CompanyName", "\u200E" + companyName + "\u200E"); //the left to right mark protect the string
              cv.put("CompanyCode", companyCode);
              long id = companiesDB.insert("companies", null, cv);
              // The database is opened and closed once per row.
              companiesDB.close();
			if (id != -1)
			rowCount++;
		}
		catch (Exception e)
		{
		}
      
    }
    }
    
 
    @Override
    public void endElement(String uri, String name, String qName) {  
    }

 
    @Override
    public void characters(char[] ch, int start, int length) {
       
    }


    /**
     * Returns the CompanyName of the last rowCount records in reverse cursor order. Example: with
     * records A, B and then the placeholder, and rowCount 3, the cursor starts at the placeholder
     * and steps back, giving [placeholder, B, A].
     */
    public String[] getCompanies()
    {
    	
    	companiesDB = companyDbhelper.getReadableDatabase();
		String[] column = {"CompanyName"};
		String[] companies = new String [rowCount]; 
 	
	int i = 0;
		
		Cursor dbCursor = companiesDB.query("companies", column, null, null, null, null, null);    
        dbCursor.moveToLast();
        for(int j = rowCount;j>0;j--) 
        {
        companies[i] = dbCursor.getString(dbCursor.getColumnIndex("CompanyName"));
		// Skips the step back on the final pass so the cursor is not moved before the first record
		// taken.
		if(j>1)
		dbCursor.moveToPrevious(); 
        i++;
        }   
		dbCursor.close();
		companiesDB.close();
 	  
		return companies;
    }

    /**
     * Returns "" for the placeholder name, otherwise the WsString of the matching record; returns
     * null on SQLException.
     */
    public String getWsStrings(String spinnerStr)
    {
    	try
    	{
    		String ws_strings = null;
    	 if (spinnerStr.equals("\u200E" + theContext.getResources().getString(R.string.choose_provider) + "\u200E"))
         	ws_strings =""; // if it's " choose a provider" return empty 
    	 else
    	{
    		companiesDB = companyDbhelper.getReadableDatabase();
     	Cursor wsCursor = companiesDB.rawQuery("SELECT WsString FROM companies WHERE CompanyName = ?", new String[]{spinnerStr});
 		// moveToLast picks the last match when several records share the same name.
 		wsCursor.moveToLast();
        ws_strings = wsCursor.getString(wsCursor.getColumnIndex("WsString"));
        wsCursor.close();
		companiesDB.close();
    	}
     	return ws_strings;
    	}
    	catch(SQLException e)
    	{
    		e.printStackTrace();
    		return null;
    	}
    }

    /**
     * Same lookup as getWsStrings but for LogoIndex; an SQLException is swallowed and null is
     * returned.
     */
    public String getLogo(String spinnerStr)
    {
    	
    	String logoIndex = null;
    	try
    	{
    		if (spinnerStr.equals("\u200E" + theContext.getResources().getString(R.string.choose_provider) + "\u200E"))
    		logoIndex =""; // if it's " choose a provider" return empty 
    	     else
    	     {
    	    	 companiesDB = companyDbhelper.getReadableDatabase();
    	     Cursor logoCursor = companiesDB.rawQuery("SELECT LogoIndex FROM companies WHERE CompanyName = ?", new String[]{spinnerStr});
    		logoCursor.moveToLast();
    		logoIndex = logoCursor.getString(logoCursor.getColumnIndex("LogoIndex"));
   		logoCursor.close();
    		companiesDB.close();
    	     }
    		
    	}
    	catch(SQLException e){}
    		return logoIndex;
    }

    /**
     * Includes the placeholder once endDocument has run.
     */
    public int getRowCount()
    {
    	return rowCount;
    }
   
    
    
}
