/*
 * Runs the login screen. onCreate starts prepareSpinnerTask, which downloads and parses a company
 * list into xmldata and fills the spinner. Choosing a company shows its logo and saves its logo
 * index for About. The login button builds a URL from the company's WS string and the escaped
 * codes and password; LoginAsyncTask parses the XML reply, and on success saves the entered values
 * and opens the main menu. Flag buttons save a locale code and restart the activity.
 */
package com.renrolio.my_way;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Login_Screen extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener { 

	public static final String FILENAME = "MyWay";
	/**
	 * Shared with About; holds "sw_String", "company", "clientcode", "usercode" and "indexLogo".
	 */
	private static final String LOGINFILENAME = "LoginData";
	
	LinearLayout login;
	EditText user_Code;
	EditText password;
	EditText client_Code;
	Spinner companiesSpinner;
	
	SharedPreferences sharedData;
	
	ImageButton about_Button_Login;
	ImageButton dropDownArrow;// activity_signin-spinner
	
	ImageView Logo;
	//logoIndex: the index of the company logo in the XMLdata handler, default is 0.
	String logoIndex;

	
	/**
	 * Both tasks assign this field in onPreExecute, so onPause and onPostExecute act on whichever
	 * dialog was created last.
	 */
	MyProgressDialog loading;

	
	Intent main_Menu_Intent;	
	Intent about_Screen;
	
	/**
	 * Filled by prepareSpinnerTask in the background; onClick and onItemSelected look up the WS
	 * string and logo of a company by its displayed name.
	 */
	XMLDataHandler_loginScreen xmldata;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		
		initialize();
		
		sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
		
		// The task's onPreExecute reads sharedData, so the preferences are opened on the line
		// above before execute is called.
		new prepareSpinnerTask().execute();
		
		sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE); 
		companiesSpinner.setOnItemSelectedListener(this);
		
		login.setOnClickListener(this);
		
		dropDownArrow.setOnClickListener(this);
		
		setVersionText();
	}

	/**
	 * set the versionname. 
	 */
	public void setVersionText() 
	{
		// Stays empty if the package lookup fails, so the label then reads just "v".
		String versionName = "";
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.version_num)).setText(versionName + "v");
	}
	/**
	 * initialize all the needed data: buttons, layouts,textviews..
	 */
	private void initialize()
	{
		login = (LinearLayout)findViewById(R.id.login_Button);
		about_Button_Login = (ImageButton)findViewById(R.id.about_Button_Login);
		
		// Implicit action intents; they start an activity only if the manifest declares a matching
		// intent filter.
		main_Menu_Intent = new Intent("com.blueeii.MAIN_MENU");
		about_Screen = new Intent("com.blueeii.ABOUT");
		
		user_Code = (EditText)findViewById(R.id.user_Name);
		password = (EditText)findViewById(R.id.password);
		client_Code= (EditText)findViewById(R.id.client_Code);
		
		companiesSpinner = (Spinner)findViewById(R.id.company);
		
		dropDownArrow = (ImageButton) findViewById(R.id.drop_Down_Arrow);
		
		Logo = (ImageView) findViewById(R.id.logo);
		
	}
	/**
	 * onclick method for defined buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.login_Button: //login button
			//check internet connection.
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			
			// connection is not null and the network exists
			if(activeNetwork != null && activeNetwork.isConnected() && companiesSpinner.getSelectedItem() != null)
			{	
				String fWsString = xmldata.getWsStrings(companiesSpinner.getSelectedItem().toString());
				if (fWsString != null) {
					// fetch pref
					SharedPreferences swpref = getSharedPreferences(
							LOGINFILENAME, Context.MODE_PRIVATE);
					// store the ws string of the selected company
					SharedPreferences.Editor swLoginEditor = swpref.edit();
					// Saved in the same LoginData file the other login values go to.
					swLoginEditor.putString("sw_String", fWsString);
					swLoginEditor.commit();

				}
				//each typed value is escaped as one path segment, so "/", "?", "#" or "%" in it stay part of the value.
				String finalLogin = fWsString+"/ws_myway_login/"+Uri.encode(client_Code.getText().toString())+"/"+Uri.encode(user_Code.getText().toString())+"/"+Uri.encode(password.getText().toString());
				
				// Example: client "12", user "a/b", password "p%" end the URL with
				// "/ws_myway_login/12/a%2Fb/p%25".
				new LoginAsyncTask().execute(finalLogin);		
			}
			break;
		case R.id.about_Button_Login:
			startActivity(about_Screen);
			break;
		case R.id.drop_Down_Arrow:
			companiesSpinner.performClick();
			
		}
		
	}
	/**
	 *  login task to log in to the my way server and check if login has been correct.
	 */
	public class LoginAsyncTask extends AsyncTask<String, Integer, String>
	{

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// Runs on the UI thread before doInBackground starts, so the dialog is visible during
			// the request.
			loading =  MyProgressDialog.show(Login_Screen.this, null, null);
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			loading.dismiss();
		}

		@Override
		protected String doInBackground(String... params)
		{	
			// check again to see if internet connection exists.
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworks = connMgr.getActiveNetworkInfo();
			
			// connection is not null and the network exists
			if(activeNetworks != null && activeNetworks.isConnected())
			{
				
				// Created outside the try block so getLoginState can be asked below even when the
				// request or parsing throws.
				XMLLoginHandler xmlLoginData = new XMLLoginHandler(Login_Screen.this);
				
				try 
				{
					Log.e("myWayRequestTasklog", "sending login request");
					URL website = new URL(params[0]);
					
					//the values are escaped in onClick; escaping them again here would turn "%" into "%25".
					website = website.toURI().toURL();
					
					Log.d("myWayRequestTasklog", "url - "+website.getHost());
					
					
					SAXParserFactory sf = SAXParserFactory.newInstance(); // create SAXParserFactory
					SAXParser sp = sf.newSAXParser(); // create SAXParser
					XMLReader xr = sp.getXMLReader(); // create XMLReader
					xr.setContentHandler(xmlLoginData);
					// openStream sends the HTTP request, and the SAX parser streams the reply into
					// the handler's callbacks.
					xr.parse(new InputSource(website.openStream()));					
					
				} catch (ParserConfigurationException e) {e.printStackTrace();
				} 
				  catch (SAXException e) 
				{
					e.printStackTrace();
				} 
				  catch (MalformedURLException e) 
				{
					e.printStackTrace();
				} 
				  catch (IOException e) {e.printStackTrace();	
				} 
				  catch (URISyntaxException e)
				{
					e.printStackTrace();
				}
				if(xmlLoginData.getLoginState())//login success, go to main menu.
				{
					//navigate to MainMenu
					sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
					// These keys are read back by prepareSpinnerTask to prefill the fields and
					// reselect the company on the next launch.
					SharedPreferences.Editor sharedEditor = sharedData.edit();
					sharedEditor.putString("company", companiesSpinner.getSelectedItem().toString());
					sharedEditor.putString("clientcode", client_Code.getText().toString());
					sharedEditor.putString("usercode", user_Code.getText().toString());
					sharedEditor.commit();
					
					startActivity(main_Menu_Intent);
					// Finishing removes the login screen, so Back from the main menu does not
					// return to it.
					finish();
				}
			
				else // login not success(wrong pass/user details)
				{
					//login error toast method
					runOnUiThread(new Runnable() 
					{
	       			     public void run() 
	       			     {
		       			     	Toast toast = Toast.makeText(Login_Screen.this, "Wrong Details Unable To Login", Toast.LENGTH_SHORT);
		    					toast.setGravity(Gravity.CENTER, 0 , 0);
		    					toast.show();
	       			     }
	       			});
				}
			}
			else // no internet connection
			{
				runOnUiThread(new Runnable() 
				{
       			     public void run() 
       			     {
	       			     	Toast toast = Toast.makeText(Login_Screen.this, "Check Internet Connection", Toast.LENGTH_SHORT);
	    					toast.setGravity(Gravity.CENTER, 0 , 0);
	    					toast.show();
       			     }
       			});
			}
			// The result is ignored; onPostExecute only dismisses the dialog.
			return null;
		}		
	}
	

	/* prepare spinner with companies to fetch
	 * */
	public class prepareSpinnerTask extends AsyncTask<Void , Void , Integer>
	{
		/*progress bar*/
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			loading =  MyProgressDialog.show(Login_Screen.this, null, null);
			// Fields are prefilled only when a key exists, so the fallback strings passed to
			// getString are not used here.
			if(sharedData.contains("clientcode"))
			client_Code.setText(sharedData.getString("clientcode", getString(R.string.customer_code)));
			if(sharedData.contains("usercode"))
			user_Code.setText(sharedData.getString("usercode", getString(R.string.user_code)));
		}
		/*connect to web server, fetch from XML file*/
		@Override
		protected Integer doInBackground(Void... params) {
			
			// 0 means offline or the fetch or parse threw; 1 means the list was parsed, and only
			// then does onPostExecute build the spinner.
			int connectionStatus = 0;

			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
				
			
			// connection is not null and the network exists
			if(activeNetwork != null && activeNetwork.isConnected())
			{
				try 
				{ 
					URL website = new URL("http://wap.company-data.example:8080/wapdb/ws_myway_company_details/0");
					SAXParserFactory spf = SAXParserFactory.newInstance(); // create SAXParserFactory
					SAXParser sp = spf.newSAXParser(); // create SAXParser
					XMLReader xr = sp.getXMLReader(); // create XMLReader
					// Assigned before parsing starts, so xmldata is set even when parsing fails
					// partway.
					xmldata = new XMLDataHandler_loginScreen(Login_Screen.this);
					xr.setContentHandler(xmldata);
					xr.parse(new InputSource(website.openStream()));	//starts fetching data	
					connectionStatus =1;
				} 
					catch (ParserConfigurationException e) {e.printStackTrace();} 
					catch (SAXException e) {e.printStackTrace();} 
					catch (MalformedURLException e) {e.printStackTrace();} 
					catch (IOException e) {e.printStackTrace();	}
			}
				//no internet connection
			else
			{
				runOnUiThread(new Runnable() 
				{
	       			     public void run() 
	       			     {
	       			    	 	Toast toast  = Toast.makeText(Login_Screen.this,
	       			    	 			"Please connect to the internet",Toast.LENGTH_LONG); 
								toast.setGravity(Gravity.CENTER, 0 , 0);
								toast.show();
								//closes the login activity after a delay
	       			    	 new Handler().postDelayed(new Runnable(){
	       			    	      @Override
	       			    	      public void run() {
	       			    	          finish();
	       			    	      }
	       			    	 }, 3000);
	       			     }
	       			});
			}
			
		return connectionStatus;	
		}/*end of do in background*/
		/*make SPinner when data fetched, i.e. online*/
	protected void onPostExecute(Integer status) 
		{
	       super.onPostExecute(status);
	       if(status == 1)
	       {
	    	   // Only the first getRowCount entries are copied; an array of 50 slots with a row
	    	   // count of 7 yields 7 names.
	    	   String companiestext[] = new String[xmldata.getRowCount()];
				
				System.arraycopy(xmldata.getCompanies(), 0, companiestext, 0, xmldata.getRowCount());
				
				List<String> listpickup = Arrays.asList(companiestext);
				
				ArrayList<String> pickarrayList = new ArrayList<String>(listpickup);
				companiestext = pickarrayList.toArray(new String[listpickup.size()]);
				/*Adapter*/
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(Login_Screen.this, R.layout.spinner_text_layout, companiestext);
				companiesSpinner.setAdapter(adapter);
				// Reselects the company saved by the last successful login; without one the first
				// company is selected.
				if(sharedData.contains("company"))
				companiesSpinner.setSelection(adapter.getPosition(sharedData.getString("company", getString(R.string.user_code))));
				else
				companiesSpinner.setSelection(0);
	       }
	       loading.dismiss();
		}
	}

	/**
	 * 
	 * switch between logos according to the selected company in the spinner.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		//logo index of the selected company, default is 0.
		logoIndex= xmldata.getLogo(companiesSpinner.getSelectedItem().toString());
		// A name with no logo entry gives null, which is treated like index "0".
		if(logoIndex==null)
		{
			logoIndex = "0";
		}		
		// Works like About.setLogo: "3" shows bon50, while "0", "11" or any other value shows
		// yit50 and stores "0".
		int logoflag =1;
		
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
		//store the logo index so other screens show the right logo.	
		SharedPreferences.Editor sharedEditor = sharedData.edit();
		// About.setLogo reads this key from the same LoginData file.
		sharedEditor.putString("indexLogo", logoIndex);
		sharedEditor.commit();
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{		
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Ensures no dialog stays attached once the activity leaves the foreground.
		if(loading.isShowing())
			loading.dismiss();
	}
	
	/**
	 * Joins lines with no separator, so a stream holding "a\nb" returns "ab".
	 */
	private String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {

		/*
		 * Load data from stream to String
		 */
		StringBuilder result = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			result.append(line);
		}

		return result.toString();
	}
	public void setLang(Language language) {
		// Every enum case assigns its own code, so this "he" stays only if no case matches.
		String languageToLoad = "he";
		
		// here, we'll use Hebrew by default
		switch (language) {
		case HEBREW:
			languageToLoad = "he";
			SaveMyLanguage(languageToLoad);

			break;
		case JAPANESE:
			languageToLoad = "ja";
			SaveMyLanguage(languageToLoad);
			break;
		case RUSSIAN:
			languageToLoad = "ru";
			SaveMyLanguage(languageToLoad);
			break;
		case ENGLISH:
			languageToLoad = "en";
			SaveMyLanguage(languageToLoad);
			break;
		}

		Locale locale = new Locale(languageToLoad);
		// Changes the JVM default locale and the app resources' configuration, so newly loaded
		// strings and layouts use the chosen language.
		Locale.setDefault(locale);

		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		// Relaunches with the same intent so the screen is rebuilt with the new resources.
		finish();
		startActivity(getIntent());

	}

	/**
	 * Its public signature with a single View argument is what a layout's android:onClick
	 * attribute requires.
	 */
	public void languageClick(View view) {

		switch (view.getId()) {
		case R.id.japan:
			setLang(Language.JAPANESE);
			break;
		case R.id.israel:
			setLang(Language.HEBREW);
			break;
		case R.id.usa:
			setLang(Language.ENGLISH);
			break;
		case R.id.russia:
			setLang(Language.RUSSIAN);
			break;

		}
	}
	public void SaveMyLanguage(String lang) {
		
		log("MyLanguage "+lang);

		SharedPreferences langPref = getSharedPreferences("lang",	MODE_PRIVATE);
		SharedPreferences.Editor sharedEditor = langPref.edit();
		// Stored in the separate "lang" preferences file, not in LoginData.
		sharedEditor.putString("lang", lang);
		sharedEditor.commit();

	}
	/**
	 * Starts at 0, so the first log shows milliseconds since the epoch and later logs show the gap
	 * since the previous one.
	 */
	private long mLogTime;
	private void log(String log){
		Log.w("MY_LOG"," {"+(System.currentTimeMillis()-mLogTime)+"} "+ log);
		mLogTime=System.currentTimeMillis();
	}
	
	
	
	
}/*end of Login_Screen*/
