/*
 * Shows a screen with a logo picked from the string index that the login screen saves under
 * "indexLogo" in the "LoginData" preferences, plus a back button that closes the screen. onCreate
 * must bind the views and open the preferences before setLogo runs, because setLogo reads both.
 */
package com.renrolio.my_way;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class About extends Activity implements View.OnClickListener {
	
	Button back_but;// about
	ImageView Logo;
	String logoIndex;
	
/**
 * Must match the file Login_Screen writes "indexLogo" into, or the default logo is always shown.
 */
private static final String LOGINFILENAME = "LoginData";
	
	SharedPreferences xmldata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.about);
	
	initialize();
	
	xmldata = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE); 
	
	setLogo();
	
	back_but.setOnClickListener(this);
}

/**
 * set the right logo according to the logo index stored in shared preferences under
      "indexLogo"  
 */
private void setLogo()
	{
		// Stays 1 unless one of "1" to "10" matched; a missing key reads as "0" and an index such
		// as "12" also falls through to the default image.
		int logoflag =1;
		
		logoIndex= xmldata.getString("indexLogo", "0");
		
		if(logoIndex.equals("1"))
			{
				Logo.setImageResource(R.drawable.maya50);
				logoflag =0;
			}
		if(logoIndex.equals("2"))
			{
				Logo.setImageResource(R.drawable.mash50);
				logoflag =0;
			}
		if(logoIndex.equals("3"))
			{
				Logo.setImageResource(R.drawable.bon50);
				logoflag =0;
			}
		if(logoIndex.equals("4"))
			{
				Logo.setImageResource(R.drawable.egged50);
				logoflag =0;
			}
		if(logoIndex.equals("5"))
			{
				Logo.setImageResource(R.drawable.egged2_50);
				logoflag =0;
			}
		if(logoIndex.equals("6"))
			{
				Logo.setImageResource(R.drawable.sufa50);
				logoflag =0;
			}
		if(logoIndex.equals("7"))
			{
				Logo.setImageResource(R.drawable.rongal50);
				logoflag =0;
			}
		if(logoIndex.equals("8"))
			{
				Logo.setImageResource(R.drawable.si50);
				logoflag =0;
			}
		if(logoIndex.equals("9"))
			{
				Logo.setImageResource(R.drawable.amnon50);
				logoflag =0;
			}
		if(logoIndex.equals("10"))
			{
				Logo.setImageResource(R.drawable.yaron50);
				logoflag =0;
			}
		// default logo index.
		if(logoflag ==1)
			{
				Logo.setImageResource(R.drawable.yit50);
				logoIndex ="0";
			}
		
	}

private void initialize()
	{
		back_but = (Button)findViewById(R.id.Back_Button_About);
		Logo = (ImageView)findViewById(R.id.aboutLogo);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.Back_Button_About:
			// Finishing returns to the activity below this one on the back stack.
			finish();
		}	
	}
}
