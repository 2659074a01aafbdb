/*
 * Shows the rider's trips for the days seven to thirteen days ahead in a fixed seven-row table,
 * and lets each day be ordered or cancelled. onCreate checks the network and starts
 * XMLDataTask_NextRide. That task hands the downloaded stream to XmlPullParsing, queries the rides
 * table of the database helper it returns, and fills one row per day with pickup and return times.
 * Each row's button opens the order screen with that day's data. A long right-to-left swipe on the
 * row turns the button into a cancel button that runs cancelOrderTask, which reports the result
 * from the NextRide preference file.
 */
package com.renrolio.my_way;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Handles clicks only for the buttons registered in onCreate. The row buttons get their own
 * anonymous listeners in XMLDataTask_NextRide.onPostExecute.
 */
public class Next_Ride_Next extends Activity implements OnClickListener
{		
	ActivitySwipeDetector activitySwipeDetector;
	Button back_but;
	ImageButton about_Button_Next_ride;
	Intent about_Screen_Next_Ride;
	/**
	 * Preference file holding the server base address (sw_String), the pass code and the logo
	 * index.
	 */
	private final static String LOGINFILENAME = "LoginData";
	/**
	 * Preference file from which cancelOrderTask reads the order result under order_return_value.
	 */
	private final static String NEXTRIDEFILENAME = "NextRide";
	XmlPullParsing xmlRidesData;
	DatabaseHelper_NextRide dbCheck;
	SQLiteDatabase DBRidesData;
	TableLayout SQLTable;
	TextView nextText;
	RelativeLayout mainLayout;
	ImageButton nextButton;
	ImageButton lastButton;
	/**
	 * Scratch values for the day being built in XMLDataTask_NextRide.onPostExecute. Each of the
	 * seven loop passes overwrites them, so listeners capture final copies instead of reading
	 * these fields later.
	 */
	String navPickupTime = null;	
	String navPickupCity = null;
	String navPickupStreet = null;
	String navReturnTime = null;
	String navReturnCity = null;
	String navReturnStreet = null;
	/**
	 * Cursor over every row of the rides table; it stays open until the end of onPostExecute.
	 */
	Cursor datanav;
	/**
	 * Progress dialog shown in onPreExecute of the data task; each exit of its onPostExecute
	 * dismisses it.
	 */
	MyProgressDialog loading;
	/**
	 * Reassigned to whichever preference file a method needs, LoginData or NextRide. Every reader
	 * therefore reloads it before use instead of relying on the file it last pointed to.
	 */
	SharedPreferences sharedData;
	ImageView Logo;
	int refresh;
	/**
	 * Builds the screen and either starts the download or, when offline, shows a message and
	 * closes after a delay. The table itself is filled later, on the UI thread, when the data task
	 * finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.next_ride);
		// Must run before setLogo and the listener setup below, because it assigns every view
		// field they use.
		initialize();
		// setLogo reads the logo index from this file, so the assignment has to come first.
		sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);		
		setLogo();		
		refresh = 0;
		// Removes any ridesDB database left from an earlier load, so the table is built only from
		// the fresh download.
		deleteDatabase("ridesDB");	
		ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// A null active network (airplane mode, no connection) is treated like a disconnected one.
		if (activeNetwork != null && activeNetwork.isConnected()) 
		{
			try 
			{
				// Runs asynchronously; onCreate goes on to set the button images before any data
				// arrives.
				new XMLDataTask_NextRide().execute();
			} 
			catch (Exception e) 
			{
				e.printStackTrace(); 
			}
		} 
		else
		{
			Toast toast = Toast.makeText(this, "Please connect to the internet",Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,0, 0);
			toast.show();
			// The 3000 ms delay leaves the toast on screen before finish() closes the activity.
			Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() 
			{ 
			    public void run() 
			    { 
			       finish();
			    } 
			}, 3000);
		}
		
		// The week buttons get their images here but become visible only when the data task
		// completes.
		lastButton.setImageResource(R.drawable.forward_button);
		nextButton.setImageResource(R.drawable.back_button_grey);
		// Only these two buttons use this activity as their click listener.
		back_but.setOnClickListener(this);
		lastButton.setOnClickListener(this);
	}
	
	/**
	 * Maps the stored logo index "1" to "10" to one drawable each. A missing key yields "", which
	 * matches no case, so logoflag stays true and the default logo is shown. The checks are
	 * separate ifs, but at most one can match a given string.
	 */
	private void setLogo() {
		boolean logoflag = true;
		String logoIndex = sharedData.getString("indexLogo", "");

		try {
			if (logoIndex.equals("1")) {
				Logo.setImageResource(R.drawable.maya50);
				logoflag = false;
			}
			if (logoIndex.equals("2")) {
				Logo.setImageResource(R.drawable.mash50);
				logoflag = false;
			}
			if (logoIndex.equals("3")) {
				Logo.setImageResource(R.drawable.bon50);
				logoflag = false;
			}
			if (logoIndex.equals("4")) {
				Logo.setImageResource(R.drawable.egged50);
				logoflag = false;
			}
			if (logoIndex.equals("5")) {
				Logo.setImageResource(R.drawable.egged2_50);
				logoflag = false;
			}
			if (logoIndex.equals("6")) {
				Logo.setImageResource(R.drawable.sufa50);
				logoflag = false;
			}
			if (logoIndex.equals("7")) {
				Logo.setImageResource(R.drawable.rongal50);
				logoflag = false;
			}
			if (logoIndex.equals("8")) {
				Logo.setImageResource(R.drawable.si50);
				logoflag = false;
			}
			if (logoIndex.equals("9")) {
				Logo.setImageResource(R.drawable.amnon50);
				logoflag = false;
			}
			if (logoIndex.equals("10")) {
				Logo.setImageResource(R.drawable.yaron50);
				logoflag = false;
			}
			if (logoflag) {
				Logo.setImageResource(R.drawable.yit50);
			}
		} catch (NullPointerException e) {
			// Reached when the logo view was not found in the layout, leaving the screen without a
			// logo.
			e.printStackTrace();
		}
	}

	/**
	 * Looks up every view this activity touches; it must be called after setContentView, or
	 * findViewById returns null.
	 */
	private void initialize()
	{
		back_but = (Button)findViewById(R.id.Back_Button_Next);
		about_Button_Next_ride = (ImageButton)findViewById(R.id.about_Button_Next_Ride);
		// Built once and reused by each click on the about button.
		about_Screen_Next_Ride = new Intent("com.blueeii.ABOUT");	
		SQLTable = (TableLayout)findViewById(R.id.main_table);
		nextText = (TextView)findViewById(R.id.Next_Text);
		mainLayout = (RelativeLayout)findViewById(R.id.mainlayout);
		nextButton = (ImageButton)findViewById(R.id.nextweek);
		lastButton = (ImageButton)findViewById(R.id.lastweek);
		Logo = (ImageView)findViewById(R.id.NextRideLogo);
	}
		
	/**
	 * Dispatches on the clicked view's id. The back button returns to the main menu, and the
	 * lastweek button starts the screen registered for the NEXT_RIDE action; both finish this
	 * activity.
	 */
	@Override
	public void onClick(View v) 
    {
		switch(v.getId())
		{
		case R.id.Back_Button_Next:
			// Both targets are implicit intents resolved by action string.
			Intent mainintent = new Intent("com.blueeii.MAIN_MENU");
			startActivity(mainintent);
			finish();
			break;
			
		case R.id.about_Button_Next_Ride:
			startActivity(about_Screen_Next_Ride);
		    break;
		    
		case R.id.lastweek:
			// finish() removes this screen from the back stack, so Back from the started screen
			// does not return here.
			Intent next = new Intent("com.blueeii.NEXT_RIDE");
			startActivity(next);
			finish();
			break;
		}
    }
	
	/**
	 * super finishes this activity, then the main menu is started explicitly.
	 */
	@Override
	public void onBackPressed() 
    {
		super.onBackPressed();
		Intent mainintent = new Intent("com.blueeii.MAIN_MENU");
		startActivity(mainintent);
    }
	
	/**
	 * Sends the cancel requests for one day and, on the UI thread, shows a message that depends on
	 * the stored result code. It takes three string parameters.
	 */
	public class cancelOrderTask extends AsyncTask<String, Void, Void>
	{
		@Override
		protected void onPreExecute() 
	    {
			super.onPreExecute();
	    }
		@Override
		protected Void doInBackground(String... params) 
		{	
			// Connectivity is checked here on the worker thread, not when the cancel button is
			// tapped.
			ConnectivityManager conMgr = (ConnectivityManager) Next_Ride_Next.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			// A request that fails stores nothing, so no earlier answer may be left to read.
			getSharedPreferences(NEXTRIDEFILENAME, Context.MODE_PRIVATE).edit().remove("order_return_value").commit();
			if (activeNetwork != null && activeNetwork.isConnected()) 
			{
				try
				{			 
					// params are date, pickup time and return time, in that order. Each non-empty
					// time sends its own request to the add_order endpoint: as_pickup=1 for the
					// pickup leg and as_pickup=0 for the return leg.
					if(params[1]!=null && !params[1].equals(""))//cancel pickup order
					{
						sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
						// The request is a GET on the base address from sw_String, with the pass
						// code, order date and shift time as query parameters. A missing pass code
						// is inserted as the text "null".
						String wsString = sharedData.getString("sw_String", "")+"/ws_myway_add_order?al_pass_code="+sharedData.getString("pass_code", null)+"&ad_order_date="+params[0]+"&at_shift_time="+params[1]+"&as_pickup=1";
						URL website = new URL(wsString);
						// A fresh SAX parser handles each request; XMLOrderHandler receives the
						// parse events for this response.
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						XMLOrderHandler xmlOrder = new XMLOrderHandler(Next_Ride_Next.this);
						xr.setContentHandler(xmlOrder);
						xr.parse(new InputSource(website.openStream()));
					}
					// When both times are present, two requests run one after the other. Only one
					// stored result is read afterwards in onPostExecute.
					if(params[2]!=null && !params[2].equals(""))//cancel deploy order
					{
						sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
						String wsString = sharedData.getString("sw_String", "")+"/ws_myway_add_order?al_pass_code="+sharedData.getString("pass_code", null)+"&ad_order_date="+params[0]+"&at_shift_time="+params[2]+"&as_pickup=0";
						URL website = new URL(wsString);
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						XMLOrderHandler xmlOrder = new XMLOrderHandler(Next_Ride_Next.this);
						xr.setContentHandler(xmlOrder);
						xr.parse(new InputSource(website.openStream()));
					}
					    
					} catch (ParserConfigurationException e) 
					{
						e.printStackTrace();
					} catch (SAXException e) 
					{
						e.printStackTrace();
					} catch (MalformedURLException e) 
					{
						e.printStackTrace();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}
				
			} 
			else
			{
				// Toast and new Handler() need the main thread's Looper, which doInBackground does
				// not have, so both are posted to the UI thread.
				runOnUiThread(new Runnable() 
				{
		            public void run() 
		            {
		            	Toast toast = Toast.makeText(Next_Ride_Next.this, "Please connect to the internet",Toast.LENGTH_LONG);
		    			toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,0, 0);
		    			toast.show();
		    			Handler handler = new Handler(); 
		    			handler.postDelayed(new Runnable() 
		    			{ 
		    			    public void run() 
		    			    { 
		    			       finish();
		    			    } 
		    			}, 3000);
		            }
		        });
			}		    	    	    	    
		    return null;
		}
		/**
		 * Turns the stored result code into one of three messages. Success relaunches this screen
		 * so the table reloads with the cancelled leg removed.
		 */
		@Override
		protected void onPostExecute(Void result) 
	    {
			super.onPostExecute(result);
			String cancelResult;
			sharedData = getSharedPreferences(NEXTRIDEFILENAME, Context.MODE_PRIVATE);
		    // "-2" stands for no stored value and falls through to the last branch.
		    cancelResult = sharedData.getString("order_return_value", "-2");
		    // Stays -1 when the text is not a number, so a non-numeric value other than "NULL"
		    // never counts as success.
		    int balanceNum = -1;
		    try 
		    {
		        balanceNum = Integer.parseInt(cancelResult);
		    } catch (NumberFormatException e) 
		    {
		    }
		    // For example, "NULL" or "3" means success, "-1" gives the no-balance message, and
		    // "0", "-2" or any other text gives the dismissed message.
		    if(cancelResult.equals("NULL")||balanceNum>0)
		    {
		    	Toast toast = Toast.makeText(Next_Ride_Next.this, getString(R.string.the_order_was_canceled), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				// Starting a new instance and finishing this one reruns onCreate, which deletes
				// the local database and downloads again.
				Intent intent = new Intent("com.blueeii.NEXT_RIDE_NEXT");
				startActivity(intent);
				finish();
		    }		    
		    else if(cancelResult.equals("-1"))
		    {
		    	// Only the exact text "-1" reaches this branch; the activity stays open.
		    	Toast toast = Toast.makeText(Next_Ride_Next.this, getString(R.string.abuse_cancellation_no_balance_or_the_wrong_code_traveler), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
		    }
		    else
		    {
	    		// Covers zero, the "-2" default and any other unrecognised value.
	    		Toast toast = Toast.makeText(Next_Ride_Next.this, getString(R.string.abuse_dismissed), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
		    }
		    
	    }
		
	}
	/**
	 * Touch listener for one table row. It keeps that row's day data and switches the row's button
	 * between the order arrow and a cancel button depending on swipe direction.
	 */
	@SuppressLint("ClickableViewAccessibility") 
	public class ActivitySwipeDetector implements OnTouchListener 
	{
	    static final String logTag = "ActivitySwipeDetector";
	    /**
	     * Minimum horizontal travel, in the pixels reported by MotionEvent.getX, for a touch to
	     * count as a swipe.
	     */
	    static final int MIN_DISTANCE = 160;
	    /**
	     * Set by ACTION_DOWN and ACTION_UP in onTouch. The vertical values are recorded but not
	     * compared.
	     */
	    private float downX, downY, upX, upY;
	    String parsedDate;
	    String formdate;
	    String parsedDay;
	    String pickTime;//the pickup hour from the list of orders
	    String pickCity;
	    String pickStreet;
	    String retTime;//return hour
	    String retCity;
	    String retStreet;
	    ImageButton arrowButton;

	    /**
	     * Turns the row button into a cancel button. The current width and height are read before
	     * the image changes and then applied as maximum sizes for the new drawable.
	     */
	    public void onRightToLeftSwipe(final ImageButton arrowbutton)
	    {
	    	int widthSize = arrowbutton.getWidth();
	    	int heightSize = arrowbutton.getHeight();
	    	arrowbutton.setImageResource(R.drawable.cancel_button);
	    	arrowbutton.setMaxWidth(widthSize);
	    	arrowbutton.setMaxHeight(heightSize);	    	
	    	arrowbutton.setPadding(3, 10, 3, 15);	    	
	    		
	    	arrowbutton.setOnClickListener(new OnClickListener() //every time the button is updated,the onclick listener is overridden, depending on each row.
	    	{
	        	
				public void onClick(View v) 
				{
					refresh = 1;
					cancelOrderTask cancelTask = new cancelOrderTask();
					// The three arguments match cancelOrderTask's parameter order: date, pickup
					// time, return time. An empty time skips that leg.
					cancelTask.execute(formdate,pickTime,retTime);
				}	
	    	});
	    	
	    }

	    /**
	     * Restores the order arrow and the listener that opens the order screen. It acts on the
	     * arrowButton field, which is the same button onTouch passes in.
	     */
	    public void onLeftToRightSwipe(final ImageButton arrowbutton)
	    {
	    	arrowButton.setImageResource(R.drawable.choose_arrow);
	    	arrowButton.setPadding(3, 1, 3, 1);
	    	
	    	arrowButton.setOnClickListener(new OnClickListener() //every time the button is updated,the onclick listener is overridden, depending on each row.
	    	{
	        	
				public void onClick(View v) 
				{
					// The extras carry the same keys and values as the button listeners set in
					// XMLDataTask_NextRide, so either path opens the same order screen.
					Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
					showpage.putExtra("labelText",parsedDate);
					showpage.putExtra("date",formdate);
					showpage.putExtra("pickuphour", pickTime);
					showpage.putExtra("pickupCity", pickCity);
					showpage.putExtra("pickupStreet", pickStreet);
					showpage.putExtra("deployhour", retTime);
					showpage.putExtra("deployCity", retCity);
					showpage.putExtra("deployStreet", retStreet);
					showpage.putExtra("page", "2");  
					refresh = 1;				
					startActivity(showpage);			
					finish();
				}	
	    	});

	    }	    

	    public void onTopToBottomSwipe()
	    {
	    }

	    public void onBottomToTopSwipe()
	    {
	    }

	    /**
	     * Stores the row button and the day's display and order data. Every value is captured when
	     * the row is built and does not change afterwards.
	     */
	    public ActivitySwipeDetector(Context cont, ImageButton button, String formatDate, String outputText, String dayText, String pickupTime, String pickupCity, String pickupStreet, String returnTime, String returnCity, String returnStreet)
	    {
	    	arrowButton = button;
	    	formdate = formatDate;
	    	parsedDate = outputText;
	    	parsedDay = dayText;
	    	pickTime = pickupTime;
	    	pickCity = pickupCity;
	    	pickStreet = pickupStreet;
	    	retTime = returnTime;
	    	retCity = returnCity;
	    	retStreet = returnStreet;
	    }

	    /**
	     * Classifies a tap as a horizontal swipe by comparing the x positions at press and
	     * release.
	     */
	    public boolean onTouch(View v, MotionEvent event) 
	    {
	        switch (event.getAction()) 
	        {
	        case MotionEvent.ACTION_DOWN:
	            {
	                downX = event.getX();
	                downY = event.getY();
	                // Returning true on press makes the row keep receiving this gesture's events,
	                // including ACTION_UP.
	                return true;
	            }
	        case MotionEvent.ACTION_UP: 
	            {
	                upX = event.getX();
	                upY = event.getY();

	                // Positive means the finger moved left. For example, press at x=400 and
	                // release at x=200 gives 200, which exceeds 160 and counts as right-to-left;
	                // 100 to 300 gives -200, which counts as left-to-right.
	                float deltaX = downX - upX;

	                // horizontal swipe detection
	                if (Math.abs(deltaX) > MIN_DISTANCE)
	                {
	                    // left or right
	                    if (deltaX < 0) { this.onLeftToRightSwipe(arrowButton); return true; }
	                    if (deltaX > 0) { this.onRightToLeftSwipe(arrowButton); return true; }
	                }
	                else 
	                {
	                	// Movement of 160 pixels or less is not consumed.
	                	return false; 
	                }
	                return true;
	            }
	        }
	        // Other actions, such as ACTION_MOVE, are not consumed.
	        return false;
	    }

	}
	
	/**
	 * Downloads the orders for the coming week range and builds the seven table rows from them.
	 * The result is the database helper produced by parsing, or null on a network or URL failure.
	 */
	public class XMLDataTask_NextRide extends AsyncTask<Void,Void,DatabaseHelper_NextRide>
	{
		@Override
		protected void onPreExecute() 
		{
			// Shown before any network work; both exits of onPostExecute dismiss it.
			loading = MyProgressDialog.show(Next_Ride_Next.this, null, null);
		}
	
		@Override
		protected DatabaseHelper_NextRide doInBackground(Void... params) 
		{	
			XmlPullParsing xpp = null;
			// 7 × 86,400,000 ms = 604,800,000 ms. Time() uses the device's default time zone, so
			// the date is the local calendar day.
			long yourDateMillis = System.currentTimeMillis() + 604800000L;//7 days ahead
			Time yourDate = new Time();
			yourDate.set(yourDateMillis);	
			// For example, a local day with year Y, month M and day D is written as Y-MM-DD, with
			// zero-padded month and day.
			String formattedDate = yourDate.format("%Y-%m-%d");
			// 13 × 86,400,000 ms = 1,123,200,000 ms. Together with the date above it makes the
			// inclusive range the loop in onPostExecute walks.
			long yourDateMillis2 = System.currentTimeMillis() + 1123200000L;//13 days ahead
			Time yourDate2 = new Time();
			yourDate2.set(yourDateMillis2);	
			String formattedDate2 = yourDate2.format("%Y-%m-%d");
			
			try 
			{	
				sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
				// The path holds the pass code and the start and end dates as path segments,
				// unlike the query-string form used for cancelling.
				String wsString = sharedData.getString("sw_String", "")+"/ws_myway_pass_orders/"+sharedData.getString("pass_code", null)+"/"+formattedDate+"/"+formattedDate2;
				URL website = new URL(wsString);
				InputStream is = website.openStream();
				// Parsing happens in this constructor on the worker thread, so the database is
				// ready before onPostExecute runs.
				xpp = new XmlPullParsing(is,Next_Ride_Next.this);
			}			 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			// This yields null whenever the URL or the stream could not be opened, and
			// onPostExecute then only closes the dialog.
			return xpp != null ? xpp.getDBHelper() : null;
		}
	
		/**
		 * Runs on the UI thread. It fills each of the seven fixed rows from the rides table, one
		 * row per day from seven to thirteen days ahead, then shows the week buttons.
		 */
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(DatabaseHelper_NextRide DBdata) 
		{
			super.onPostExecute(DBdata);
			// Nothing was downloaded, so the rows stay as laid out in XML and only the dialog is
			// closed.
			if (DBdata == null)
			{
				loading.dismiss();
				return;
			}
			
			// The database stays open through the loop and is closed after the last row.
			DBRidesData = DBdata.getWritableDatabase();
			datanav = DBRidesData.rawQuery("SELECT * FROM rides", null);
			datanav.moveToFirst();
			
			TableRow tr_head = (TableRow)findViewById(R.id.headers);				
			// The header views are renumbered here. After this, they can no longer be found by
			// their layout ids, so the lookups only work on the first pass in a given activity.
			tr_head.setId(10);
	        
			TextView blank = (TextView)findViewById(R.id.label_blank);
	        blank.setId(23);
	        TextView label_return = (TextView)findViewById(R.id.label_return);
	        label_return.setId(22);
	        TextView label_pickup = (TextView)findViewById(R.id.label_pickup);
	        label_pickup.setId(21);
	        TextView label_date = (TextView)findViewById(R.id.label_date);
	        label_date.setId(20);			        			        
			
			// i counts days ahead: 7 fills the first row and 13 the seventh.
			for(int i = 7; i<=13; i++)
			{
		        // The product is int arithmetic. It stays within range for this loop: the largest
		        // value, 13 × 86,400,000 = 1,123,200,000, is below 2,147,483,647.
		        long yourDateMillis = System.currentTimeMillis() + i * 24 * 60 * 60 * 1000;
				Time yourDate = new Time();
				yourDate.set(yourDateMillis);	
				String formattedDate = yourDate.format("%Y-%m-%d");
				// Final copy for the anonymous listener, since formattedDate is a per-pass local.
				final String formdate = formattedDate;
		        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		        inputFormat.setTimeZone(TimeZone.getDefault());//parse the date in the zone it is shown in
		        DateFormat outputFormat = new SimpleDateFormat("dd.MM.yy");
		        Date parsed = null;
		        try 
		        {
		            // Turns the query-format date back into a Date so it can be shown as dd.MM.yy
		            // and named by weekday.
		            parsed = inputFormat.parse(formattedDate);
		        } catch (ParseException e) 
		        {
		            e.printStackTrace();
		        }
		        String outputText = outputFormat.format(parsed);//formatting the date to the right format	   
		        final String parsedDate = outputText;
		        // The weekday name follows the device locale.
		        String dayText = android.text.format.DateFormat.format("EEEE", parsed).toString();//the result is the day of the week
		        // These checks match English weekday names; under a locale whose names differ,
		        // dayText keeps the system's name.
		        if(dayText.equals("Sunday"))//if the date is Sunday
		        {
		            dayText = getString(R.string.first);
		        }
		        if(dayText.equals("Monday"))//if the date is Monday
		        {
		           dayText = getString(R.string.other);
		        }
		        if(dayText.equals("Tuesday"))//if the date is Tuesday
		        {
		            dayText = getString(R.string.third);		
		        }
		        if(dayText.equals("Wednesday"))//if the date is Wednesday
		        {
		            dayText = getString(R.string.fourth);
		        }
		        if(dayText.equals("Thursday"))//if the date is Thursday
		        {
		            dayText = getString(R.string.fifth);
		        }
		        if(dayText.equals("Friday"))//if the date is Friday
		        {
		            dayText = getString(R.string.friday);
		        }
		        if(dayText.equals("Saturday"))//if the date is Saturday
		        {
		            dayText = getString(R.string.sabbath);
		        }
		        // The header text becomes the trips label, the first date, a dash and the last
		        // date, built over the first and last passes.
		        if(i==7)
		        {
		        	nextText.setText(getString(R.string.the_following_trips) + " " + outputText); 
		        }
		        if(i==13)
		        {
		        	nextText.setText(nextText.getText().toString() + "-" + outputText); 
		        }
		        // Pickup legs are matched by order_date. Only the first matching row is used, and
		        // the date is inserted into the SQL as text.
		        Cursor cur = DBRidesData.rawQuery("SELECT * FROM rides WHERE order_date='"+formattedDate+"' AND pickup='1'", null);
		        if(cur != null && cur.moveToFirst())
		        {
		        	// Column positions in the rides table: 3 is the time, 2 the city, 1 the
		        	// street.
		        	navPickupTime = cur.getString(3);
		        	navPickupCity = cur.getString(2);
		        	navPickupStreet = cur.getString(1);
		        }
		        else
		        {
		        	// With no pickup that day, empty strings are shown. They also make
		        	// cancelOrderTask skip the pickup request.
		        	navPickupTime = "";
		        	navPickupCity = "";
		        	navPickupStreet = "";
		        }
		        // The nav fields are overwritten on the next pass, so the listeners below must
		        // capture these final copies.
		        final String pickupTime = navPickupTime;
		        final String pickupCity = navPickupCity;
		        final String pickupStreet = navPickupStreet;
		        cur.close();
		        
		        // Return legs are matched by relative_date rather than order_date, with
		        // pickup='0'.
		        cur = DBRidesData.rawQuery("SELECT * FROM rides WHERE relative_date='"+formattedDate+"' AND pickup='0'", null);
		        if(cur != null && cur.moveToFirst())
		        {
		        	navReturnTime = cur.getString(3);
		        	navReturnCity = cur.getString(2);
		        	navReturnStreet = cur.getString(1);
		        }
		        else
		        {
		        	navReturnTime = "";
		        	navReturnCity = "";
		        	navReturnStreet = "";
		        }
		        final String returnTime = navReturnTime;
		        final String returnCity = navReturnCity;
		        final String returnStreet = navReturnStreet;
		        
		        cur.close();		        
		        
		        // Each day goes to its own fixed row in the layout; row k holds day 6+k.
		        switch(i)
				    {
				       case 7: 
				    	  TableRow tr1 = (TableRow)findViewById(R.id.date1);				
				          ImageButton buttonImage1 = (ImageButton)findViewById(R.id.ImageButton1);
				          TextView labelRETURN1 = (TextView)findViewById(R.id.retText1);
				          TextView labelPICKUP1 = (TextView)findViewById(R.id.pickText1);
				          TextView labelDATE1 = (TextView)findViewById(R.id.dateText1);
				          TextView labelDAY1 = (TextView)findViewById(R.id.dayText1);
				          // Renumbers the row and its views from i. For i=7 the row gets 1, the
				          // button 100007, return 10007, pickup 1007 and date 107. The same scheme
				          // in the later cases keeps ids distinct across rows.
				          tr1.setId(1);				        				          
				          buttonImage1.setId(i+100000);		          
				       		          
						  labelRETURN1.setId(i+10000);
						  labelPICKUP1.setId(i+1000);
						  labelDATE1.setId(i+100);
						  
						  // Opens the order screen for this day with its date, both legs and page
						  // "2". This activity then finishes, and refresh is set to 1.
						  buttonImage1.setOnClickListener(new OnClickListener() //every time the button is updated,the onclick listener is overridden, depending on each row.,
					      {
					      	
							public void onClick(View v) 
							{
								Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
								showpage.putExtra("labelText",parsedDate);
								showpage.putExtra("date",formdate);
								showpage.putExtra("pickuphour", pickupTime);
								showpage.putExtra("pickupCity", pickupCity);
								showpage.putExtra("pickupStreet", pickupStreet);
								showpage.putExtra("deployhour", returnTime);
								showpage.putExtra("deployCity", returnCity);
								showpage.putExtra("deployStreet", returnStreet);
								showpage.putExtra("page", "2");  
								refresh = 1;				
								startActivity(showpage);			
								finish();
							}	
					      });
						  
						  // These read the nav fields, which still hold this pass's values.
						  labelRETURN1.setText(navReturnTime);			  			 
						  labelPICKUP1.setText(navPickupTime);
						  labelDATE1.setText(parsedDate);
						  labelDAY1.setText(dayText);
						  
						  // The swipe detector gets the same day data, so a swipe can turn this
						  // row's button into a cancel button for this date.
						  tr1.setOnTouchListener(new ActivitySwipeDetector(Next_Ride_Next.this,buttonImage1,formdate,parsedDate,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));
				    	  
				     	  break;
				       case 8: 
				    	  TableRow tr2 = (TableRow)findViewById(R.id.date2);				
				          ImageButton buttonImage2 = (ImageButton)findViewById(R.id.ImageButton2);
				          TextView labelRETURN2 = (TextView)findViewById(R.id.retText2);
				          TextView labelPICKUP2 = (TextView)findViewById(R.id.pickText2);
				          TextView labelDATE2 = (TextView)findViewById(R.id.dateText2);
				          TextView labelDAY2 = (TextView)findViewById(R.id.dayText2);
				          // The second row follows the same steps as the first; i is 8, so its ids
				          // end in 8.
				          tr2.setId(2);				        				          
				          buttonImage2.setId(i+100000);		          
				       			          
						  labelRETURN2.setId(i+10000);
						  labelPICKUP2.setId(i+1000);
						  labelDATE2.setId(i+100);
						  
						  buttonImage2.setOnClickListener(new OnClickListener() //every time the button is updated,the onclick listener is overridden, depending on each row.
					      {
					      	
							public void onClick(View v) 
							{
								Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
								showpage.putExtra("labelText",parsedDate);
								showpage.putExtra("date",formdate);
								showpage.putExtra("pickuphour", pickupTime);
								showpage.putExtra("pickupCity", pickupCity);
								showpage.putExtra("pickupStreet", pickupStreet);
								showpage.putExtra("deployhour", returnTime);
								showpage.putExtra("deployCity", returnCity);
								showpage.putExtra("deployStreet", returnStreet);
								showpage.putExtra("page", "2");  
								refresh = 1;				
								startActivity(showpage);			
								finish();
							}	
					      });
						  								  
						  labelRETURN2.setText(navReturnTime);			  			 						  
						  labelPICKUP2.setText(navPickupTime);
						  labelDATE2.setText(parsedDate);
						  labelDAY2.setText(dayText);
						  
						  // Swipe handling for day eight, with this row's button and data.
						  tr2.setOnTouchListener(new ActivitySwipeDetector(Next_Ride_Next.this,buttonImage2,formdate,parsedDate,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));
				    
				    	  break;
				       case 9: 
				    	  TableRow tr3 = (TableRow)findViewById(R.id.date3);				
				          ImageButton buttonImage3 = (ImageButton)findViewById(R.id.ImageButton3);
				          TextView labelRETURN3 = (TextView)findViewById(R.id.retText3);
				          TextView labelPICKUP3 = (TextView)findViewById(R.id.pickText3);
				          TextView labelDATE3 = (TextView)findViewById(R.id.dateText3);
				          TextView labelDAY3 = (TextView)findViewById(R.id.dayText3);
				          // The third row; i is 9, so the row gets 3 and the button 100009.
				          tr3.setId(3);				        				          
				          buttonImage3.setId(i+100000);		        						          
						  labelRETURN3.setId(i+10000);
						  labelPICKUP3.setId(i+1000);
						  labelDATE3.setId(i+100);
						  
						  buttonImage3.setOnClickListener(new OnClickListener() //every time the button is updated,the onclick listener is overridden, depending on each row.,
					      {
					      	
							public void onClick(View v) 
							{
								Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
								showpage.putExtra("labelText",parsedDate);
								showpage.putExtra("date",formdate);
								showpage.putExtra("pickuphour", pickupTime);
								showpage.putExtra("pickupCity", pickupCity);
								showpage.putExtra("pickupStreet", pickupStreet);
								showpage.putExtra("deployhour", returnTime);
								showpage.putExtra("deployCity", returnCity);
								showpage.putExtra("deployStreet", returnStreet);
								showpage.putExtra("page", "2");  
								refresh = 1;				
								startActivity(showpage);			
								finish();
							}	
					      });
						  
						  labelRETURN3.setText(navReturnTime);			  			 						  
						  labelPICKUP3.setText(navPickupTime);
						  labelDATE3.setText(parsedDate);
						  labelDAY3.setText(dayText);
						  
						  // Swipe handling for day nine.
						  tr3.setOnTouchListener(new ActivitySwipeDetector(Next_Ride_Next.this,buttonImage3,formdate,parsedDate,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));
				    	  break;
				       case 10: 
				    	  TableRow tr4 = (TableRow)findViewById(R.id.date4);				
				          ImageButton buttonImage4 = (ImageButton)findViewById(R.id.ImageButton4);
				          TextView labelRETURN4 = (TextView)findViewById(R.id.retText4);
				          TextView labelPICKUP4 = (TextView)findViewById(R.id.pickText4);
				          TextView labelDATE4 = (TextView)findViewById(R.id.dateText4);
				          TextView labelDAY4 = (TextView)findViewById(R.id.dayText4);
				          // The fourth row, for day ten; the button gets 100010.
				          tr4.setId(4);				        				          
				          buttonImage4.setId(i+100000);		          
				       		          
						  labelRETURN4.setId(i+10000);
						  labelPICKUP4.setId(i+1000);
						  labelDATE4.setId(i+100);
						  
						  buttonImage4.setOnClickListener(new OnClickListener() //every time the button is updated,the onclick listener is overridden, depending on each row.
					      {
					      	
							public void onClick(View v) 
							{
								Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
								showpage.putExtra("labelText",parsedDate);
								showpage.putExtra("date",formdate);
								showpage.putExtra("pickuphour", pickupTime);
								showpage.putExtra("pickupCity", pickupCity);
								showpage.putExtra("pickupStreet", pickupStreet);
								showpage.putExtra("deployhour", returnTime);
								showpage.putExtra("deployCity", returnCity);
								showpage.putExtra("deployStreet", returnStreet);
								showpage.putExtra("page", "2");  
								refresh = 1;				
								startActivity(showpage);			
								finish();
							}	
					      });
						  
						  labelRETURN4.setText(navReturnTime);			  			 						  
						  labelPICKUP4.setText(navPickupTime);
						  labelDATE4.setText(parsedDate);
						  labelDAY4.setText(dayText);
						  
						  // Swipe handling for day ten.
						  tr4.setOnTouchListener(new ActivitySwipeDetector(Next_Ride_Next.this,buttonImage4,formdate,parsedDate,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));
				    	  break;
				       case 11: 
				    	  TableRow tr5 = (TableRow)findViewById(R.id.date5);				
				          ImageButton buttonImage5 = (ImageButton)findViewById(R.id.ImageButton5);
				          TextView labelRETURN5 = (TextView)findViewById(R.id.retText5);
				          TextView labelPICKUP5 = (TextView)findViewById(R.id.pickText5);
				          TextView labelDATE5 = (TextView)findViewById(R.id.dateText5);
				          TextView labelDAY5 = (TextView)findViewById(R.id.dayText5);
				          // The fifth row, for day eleven; the label ids are 10011, 1011 and 111.
				          tr5.setId(5);				        				          
				          buttonImage5.setId(i+100000);		          
				       		          
						  labelRETURN5.setId(i+10000);			  
						  labelPICKUP5.setId(i+1000);
						  labelDATE5.setId(i+100);
						  
						  buttonImage5.setOnClickListener(new OnClickListener() //every time the button is updated,the onclick listener is overridden, depending on each row.
					      {
					      	
							public void onClick(View v) 
							{
								Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
								showpage.putExtra("labelText",parsedDate);
								showpage.putExtra("date",formdate);
								showpage.putExtra("pickuphour", pickupTime);
								showpage.putExtra("pickupCity", pickupCity);
								showpage.putExtra("pickupStreet", pickupStreet);
								showpage.putExtra("deployhour", returnTime);
								showpage.putExtra("deployCity", returnCity);
								showpage.putExtra("deployStreet", returnStreet);
								showpage.putExtra("page", "2");  
								refresh = 1;				
								startActivity(showpage);			
								finish();
							}	
					      });
						  
						  labelRETURN5.setText(navReturnTime);			  			 						  
						  labelPICKUP5.setText(navPickupTime);
						  labelDATE5.setText(parsedDate);
						  labelDAY5.setText(dayText);
						  
						  // Swipe handling for day eleven.
						  tr5.setOnTouchListener(new ActivitySwipeDetector(Next_Ride_Next.this,buttonImage5,formdate,parsedDate,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));
				    	  break;
				       case 12: 
				    	  TableRow tr6 = (TableRow)findViewById(R.id.date6);				
				          ImageButton buttonImage6 = (ImageButton)findViewById(R.id.ImageButton6);
				          TextView labelRETURN6 = (TextView)findViewById(R.id.retText6);
				          TextView labelPICKUP6 = (TextView)findViewById(R.id.pickText6);
				          TextView labelDATE6 = (TextView)findViewById(R.id.dateText6);
				          TextView labelDAY6 = (TextView)findViewById(R.id.dayText6);
				          // The sixth row, for day twelve.
				          tr6.setId(6);				        				          
				          buttonImage6.setId(i+100000);		          
				       		          
						  labelRETURN6.setId(i+10000);			  
						  labelPICKUP6.setId(i+1000);
						  labelDATE6.setId(i+100);
						  
						  buttonImage6.setOnClickListener(new OnClickListener() //every time the button is updated,the onclick listener is overridden, depending on each row.
					      {
					      	
							public void onClick(View v) 
							{
								Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
								showpage.putExtra("labelText",parsedDate);
								showpage.putExtra("date",formdate);
								showpage.putExtra("pickuphour", pickupTime);
								showpage.putExtra("pickupCity", pickupCity);
								showpage.putExtra("pickupStreet", pickupStreet);
								showpage.putExtra("deployhour", returnTime);
								showpage.putExtra("deployCity", returnCity);
								showpage.putExtra("deployStreet", returnStreet);
								showpage.putExtra("page", "2");  
								refresh = 1;				
								startActivity(showpage);			
								finish();
							}	
					      });
						  
						  labelRETURN6.setText(navReturnTime);			  			 						  
						  labelPICKUP6.setText(navPickupTime);
						  labelDATE6.setText(parsedDate);
						  labelDAY6.setText(dayText);
						  
						  // Swipe handling for day twelve.
						  tr6.setOnTouchListener(new ActivitySwipeDetector(Next_Ride_Next.this,buttonImage6,formdate,parsedDate,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));
				    	  break;
				       case 13: 
				    	  TableRow tr7 = (TableRow)findViewById(R.id.date7);				
				          ImageButton buttonImage7 = (ImageButton)findViewById(R.id.ImageButton7);
				          TextView labelRETURN7 = (TextView)findViewById(R.id.retText7);
				          TextView labelPICKUP7 = (TextView)findViewById(R.id.pickText7);
				          TextView labelDATE7 = (TextView)findViewById(R.id.dateText7);
				          TextView labelDAY7 = (TextView)findViewById(R.id.dayText7);
				          // The seventh and last row, for day thirteen; the header date range is
				          // completed on this same pass.
				          tr7.setId(7);				        				          
				          buttonImage7.setId(i+100000);					      
						  labelRETURN7.setId(i+10000);
						  labelPICKUP7.setId(i+1000);
						  labelDATE7.setId(i+100);
						  
						  buttonImage7.setOnClickListener(new OnClickListener() 
					      {
					      	
							public void onClick(View v) 
							{
								Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
								showpage.putExtra("labelText",parsedDate);
								showpage.putExtra("date",formdate);
								showpage.putExtra("pickuphour", pickupTime);
								showpage.putExtra("pickupCity", pickupCity);
								showpage.putExtra("pickupStreet", pickupStreet);
								showpage.putExtra("deployhour", returnTime);
								showpage.putExtra("deployCity", returnCity);
								showpage.putExtra("deployStreet", returnStreet);
								showpage.putExtra("page", "2");  
								refresh = 1;				
								startActivity(showpage);			
								finish();
							}	
					      });
						  
						  labelRETURN7.setText(navReturnTime);			  			 						  
						  labelPICKUP7.setText(navPickupTime);
						  labelDATE7.setText(parsedDate);
						  labelDAY7.setText(dayText);
						  
						  // Swipe handling for the last day of the range.
						  tr7.setOnTouchListener(new ActivitySwipeDetector(Next_Ride_Next.this,buttonImage7,formdate,parsedDate,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));
				    	  break;
				    }	 
			}							
			// All per-day cursors were closed inside the loop; only the database and the datanav
			// cursor remain open here.
			DBRidesData.close();			
			datanav.close();//close the cursor		
			// The week navigation buttons appear only after a successful load, not on the
			// null-result path.
			nextButton.setVisibility(View.VISIBLE);
			lastButton.setVisibility(View.VISIBLE);
			
			// Closing the dialog last keeps it on screen while the rows are built.
			loading.dismiss();
		}
		
	}
}
