/*
 * Defines the SQLite database "ridesDB" with one rides table: integer pickup and shift time
 * columns, street and city text, and order and relative dates kept as text.
 */
package com.renrolio.my_way;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//creates MyWay SQLite DB
public class DatabaseHelper_NextRide extends SQLiteOpenHelper {
	
	static final String DBNAME = "ridesDB";

	static final String RIDESTABLE = "rides";

	static final String PICKUP = "pickup";
	static final String STREET = "street";
	static final String CITY= "city";
	static final String SHIFTTIME= "shift_time";
	static final String ORDERDATE = "order_date";
	static final String RELATIVEDATE = "relative_date";
	public DatabaseHelper_NextRide(Context context) 
	{
		// Schema version 1; a higher number triggers onUpgrade, which discards all rides and
		// rebuilds the empty table.
		super(context, DBNAME, null, 1);
	}
//creates rides table
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Both date columns are VARCHAR, so SQL comparisons on them compare strings.
		String query= "CREATE TABLE "+RIDESTABLE +" (" +PICKUP +
				" INTEGER, " +STREET +" VARCHAR(255), "+CITY+" VARCHAR(255), "+SHIFTTIME+" INTEGER, "+ORDERDATE+
				" VARCHAR(255), "+RELATIVEDATE+" VARCHAR(255))";
		
		db.execSQL(query);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		String query ="DROP TABLE IF EXISTS " +RIDESTABLE;
		db.execSQL(query);
		onCreate(db);
		
	}

}
