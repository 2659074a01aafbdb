/*
 * Defines the SQLite database "CompaniesDB" with one companies table holding a WS string, logo
 * index, name and code for each row.
 */
package com.renrolio.my_way;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//creates MyWay SQLite DB
public class DatabaseHelper_LoginScreen extends SQLiteOpenHelper {
	
	static final String DBNAME = "CompaniesDB";

	static final String COMPANIESTABLE = "companies";

	static final String WSSTRING = "WsString";
	static final String LOGOINDEX = "LogoIndex";
	static final String COMPANYNAME= "CompanyName";
	static final String COMPANYCODE= "CompanyCode";
	public DatabaseHelper_LoginScreen(Context context) 
	{
		// Schema version 1; raising it makes the framework call onUpgrade, which drops and
		// recreates the table, so every stored row is lost.
		super(context, DBNAME, null, 1);
	}
//creates companies table
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// SQLite does not enforce VARCHAR(255) lengths; longer text is stored whole.
		String query= "CREATE TABLE "+COMPANIESTABLE +" (" +WSSTRING +
				" VARCHAR(255), " +LOGOINDEX +" INTEGER, "+COMPANYNAME+" VARCHAR(255), "+COMPANYCODE+" INTEGER)";
		
		db.execSQL(query);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		String query ="DROP TABLE IF EXISTS " +COMPANIESTABLE;
		db.execSQL(query);
		onCreate(db);
		
	}

}
