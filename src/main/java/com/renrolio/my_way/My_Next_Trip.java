/*
 * Shows the user's next booked trip and lets them cancel it or open a map. On creation, a
 * background task checks connectivity, downloads an XML document from the server named in the
 * login preferences, and parses it with XMLDataHandler_NextTrip. onPostExecute then reads the
 * trip's fields from the NextRide preferences file and fills the date, hour, address, status and
 * shift labels. It may also show a cancel button with a countdown, and cancelling sends a request
 * URL through RequestTask. When the trip status is "3", a map button gathers a location fix for up
 * to 20 seconds before opening the map screen; being offline or having no trip returns to the main
 * menu after a delay.
 */
package com.renrolio.my_way;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class My_Next_Trip extends Activity implements View.OnClickListener{

	Intent about_screen_Intent_Mnt,mapIntent;
	ImageButton about_Button_My_Next_Order; 
	Button back_But_Mnt,mapButton,cancelOrder_btn;
	LocationManager locationManager;
	LocationListener mlocListener = null;
	TextView statusText,dateText,cancelTimer,realTimeText,shiftText,hourText,addressText;
	/**
	 * sharedData starts on the login file and is repointed at NextRide in onCreate, so readers
	 * reopen the file they need; nextshareddata is only set once a trip has been loaded.
	 */
	SharedPreferences sharedData,nextshareddata;
	ImageView Logo;
	/**
	 * Whole seconds left in the location search, refreshed on every tick of mCountDown.
	 */
	int secondsCount;
	/**
	 * The four shift boundaries are parsed as HH:mm in UTC inside onPostExecute; FRYAFTERNOON is
	 * the upper bound of the morning range, not a start time.
	 */
	final String MORNING  = "06:00";
	final String AFTERNOON= "15:00";
	final String FRYAFTERNOON= "16:00";
	final String EVENING = "23:00";
	private static final String LOGINFILENAME ="LoginData";
	private static final String NEXTTRIPFILENAME ="NextRide";
	MyProgressDialog loading;
	/**
	 * mCountDown drives the 20-second location search; cancelOrderTimer counts down to the trip's
	 * start and is kept in a field so onDestroy can stop it.
	 */
	private CountDownTimer mCountDown,cancelOrderTimer;
	/**
	 * lat and lon stay empty strings until the first location update; logoIndex becomes "0" when
	 * no known index matched.
	 */
	String lat="",lon="",logoIndex;
	XMLDataHandler_NextTrip xmldata;
	/**
	 * 0 means no GPS fix yet, 1 means the best fix came from the GPS provider, and 2 means the map
	 * screen has already been launched, which stops the timer callbacks from launching it a second
	 * time.
	 */
	int GPSFlag=0;
	/**
	 * The most accurate fix seen so far; it is null until the first update arrives and is compared
	 * against by isBetterLocation.
	 */
	Location bestLocation=null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_next_trip);
		// initialize must run before setLogo because setLogo writes into the Logo view, and
		// sharedData must point at the login file while setLogo reads it.
		initialize();
		sharedData=getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
		setLogo();
	
		// The task runs asynchronously, so its results reach the views only after onCreate has
		// returned and the listeners below are set.
		new checkNextTrip().execute();

		sharedData=getSharedPreferences(NEXTTRIPFILENAME, Context.MODE_PRIVATE);


		back_But_Mnt.setOnClickListener(this);
		cancelOrder_btn.setOnClickListener(this);
	}

	/**
	 * Reads indexLogo from the login preferences. Each value "1" through "10" picks its own
	 * drawable and clears logoflag; any other value falls through to the default drawable and
	 * resets logoIndex to "0". For example, "4" shows the fourth drawable in the chain, and "11"
	 * shows the default.
	 */
	private void setLogo() {
		boolean logoflag=true; 

		logoIndex = sharedData.getString("indexLogo",null);



		if(logoIndex.equals("1"))
		{
			Logo.setImageResource(R.drawable.maya50);
			logoflag=false;
		}
		if(logoIndex.equals("2"))
		{
			Logo.setImageResource(R.drawable.mash50);
			logoflag=false;
		}
		if(logoIndex.equals("3"))
		{
			Logo.setImageResource(R.drawable.bon50);
			logoflag=false;
		}
		if(logoIndex.equals("4"))
		{
			Logo.setImageResource(R.drawable.egged50);
			logoflag=false;
		}
		if(logoIndex.equals("5"))
		{
			Logo.setImageResource(R.drawable.egged2_50);
			logoflag=false;
		}
		if(logoIndex.equals("6"))
		{
			Logo.setImageResource(R.drawable.sufa50);
			logoflag=false;
		}
		if(logoIndex.equals("7"))
		{
			Logo.setImageResource(R.drawable.rongal50);
			logoflag=false;
		}
		if(logoIndex.equals("8"))
		{
			Logo.setImageResource(R.drawable.si50);
			logoflag=false;
		}
		if(logoIndex.equals("9"))
		{
			Logo.setImageResource(R.drawable.amnon50);
			logoflag=false;
		}
		if(logoIndex.equals("10"))
		{
			Logo.setImageResource(R.drawable.yaron50);
			logoflag=false;
		}
		if(logoflag==true)
		{
			Logo.setImageResource(R.drawable.yit50);
			logoIndex="0";
		}
	}

	/**
	 * Looks up every view once; mapButton keeps its layout state until a trip with status "3"
	 * makes it opaque and clickable.
	 */
	private void initialize() {
		//buttons		
		back_But_Mnt = (Button)findViewById(R.id.Back_Button_Trip);
		about_Button_My_Next_Order=(ImageButton)findViewById(R.id.about_Button_My_Next_Trip);
		about_screen_Intent_Mnt = new Intent("com.blueeii.ABOUT");
		mapButton=(Button)findViewById(R.id.map_Button);

		//text veiws
		hourText=(TextView)findViewById(R.id.pickup_Hour);
		addressText=(TextView)findViewById(R.id.pickup_Address);
		statusText=(TextView)findViewById(R.id.pickup_Status);
		shiftText=(TextView)findViewById(R.id.pickup_Shift);
		realTimeText=(TextView)findViewById(R.id.real_Time_Text);
		dateText=(TextView)findViewById(R.id.pickup_Date);

		//images
		Logo = (ImageView)findViewById(R.id.nextTripLogo);
		
		//buttons
		cancelOrder_btn = (Button) findViewById(R.id.btn_cancel_drive);
		cancelTimer = (TextView) findViewById(R.id.txt_timer);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{

		// Only the back and cancel buttons are registered with this listener in onCreate.
		case R.id.Back_Button_Trip:
			Intent mainintent = new Intent("com.blueeii.MAIN_MENU");
			startActivity(mainintent);
			// Finishing keeps this screen from staying beneath the main menu on the back stack.
			finish();
			break;
		case R.id.about_Button_My_Next_Trip:
			startActivity(about_screen_Intent_Mnt);
			break;
		case R.id.btn_cancel_drive:
			buildCancelOrderDialog();
			break;
		}
	}

	/**
	 * Offers to open the system location settings; both choices only close the dialog, and the map
	 * is not opened from here.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.gps_is_turned_off_do_you_want_to_run_it))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.interested), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				dialog.cancel();
			}
		})
		.setNegativeButton(getString(R.string.not_interested), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alertGPS = builder.create();
		alertGPS.show();
	}
	
	/**
	 * Approving sends the cancel request and then leaves through onBackPressed, so the result
	 * toasts from the network callback may appear after this screen has finished.
	 */
	private void buildCancelOrderDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.are_you_sure_you_want_to_cancel_the_trip))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.approval), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				performCancelOrder();
				onBackPressed();
			}
		})
		.setNegativeButton(getString(R.string.cancellation), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alertOrderCancel = builder.create();
		alertOrderCancel.show();
	}
	
	
	/**
	 * nextshareddata is assigned only in the branch of onPostExecute that loaded a trip, which is
	 * also the only branch that can show the cancel button. A toast tells whether the cancel
	 * went through.
	 */
	protected void performCancelOrder() {
		// The current device time is formatted with Locale.US so the digits are ASCII; it becomes
		// the last path segment of the cancel URL.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd/HH:mm", Locale.US);
		Date date = new Date();
		String currentTime = dateFormat.format(date);
		// sharedData may point at NextRide by now, so the login file is opened again here.
		sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
		String pass_code = sharedData.getString("pass_code",null);
		String sw_String = sharedData.getString("sw_String","");
		String line_code = nextshareddata.getString("line_code", null);
		
		try {
			// The path is sw_String/ws_myway_cancel_order/line_code/pass_code/time, and each value
			// is inserted exactly as it was stored.
			String website = sw_String+"/ws_myway_cancel_order/"+line_code+"/"+pass_code+"/"+currentTime;
			Log.i("Post URL: ",website);
			// Both failure paths show the same dismissal toast; only onDataReceived shows the
			// success toast and logs the response body.
			NetworkCallback callback = new NetworkCallback() {

				@Override
				public void onResponseError(Context context) {
					Toast.makeText(My_Next_Trip.this, getString(R.string.abuse_dismissed), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onRequestError(Context context, Exception e) {
					Toast.makeText(My_Next_Trip.this, getString(R.string.abuse_dismissed), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onDataReceived(Context context, String result) {
					Toast.makeText(My_Next_Trip.this, getString(R.string.order_collection_was_successful), Toast.LENGTH_SHORT).show();
					Log.e("ResponseLog", "Response: " + result);
				}
			};
			
			
			// The request runs asynchronously; the catch below only covers exceptions thrown while
			// the task is built or started.
			RequestTask cancelTask = new RequestTask(this, website, callback);
			cancelTask.execute();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * A fix wins when there is no best fix yet or when its accuracy radius is smaller. The
	 * difference is cast to int, so an accuracy of 10.4 against 10.0 gives 0.4, which truncates to
	 * 0, and the new fix is not better; equal accuracy is also not better.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean isMoreAccurate = true;
		if (currentBestLocation != null)
		{
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			isMoreAccurate = accuracyDelta < 0;
			boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
		}
		return isMoreAccurate;
	}
	
	/**
	 * Null-safe string equality: two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) 
		{
			return provider2 == null;
		}
		else
			return provider1.equals(provider2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the cancel countdown would otherwise tick on until the trip's start
		if (cancelOrderTimer != null)
			cancelOrderTimer.cancel();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent mainintent = new Intent("com.blueeii.MAIN_MENU");
		startActivity(mainintent);
		finish();
	}

	/**
	 * One instance receives updates from both the GPS and network providers, so bestLocation is
	 * compared across providers.
	 */
	public class MyLocationListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location loc) 
		{
			
			if (isBetterLocation(loc, bestLocation)) {
				bestLocation = loc;
			}
			
			// lat and lon are refreshed from bestLocation on every update, even when the new fix
			// was rejected.
			lat=String.valueOf(bestLocation.getLatitude());
			lon=String.valueOf(bestLocation.getLongitude());
			// The flag becomes 1 only when the kept fix came from the GPS provider; a better
			// network fix leaves it unchanged.
			if(bestLocation.getProvider().equals(LocationManager.GPS_PROVIDER))
				GPSFlag=1;
		}

		@Override
		public void onProviderDisabled(String provider) 
		{

		}

		@Override
		public void onProviderEnabled(String provider) 
		{

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{

		}

	}

	/**
	 * checkconnection is 1 after a complete parse, -1 when there is no active network, and stays 0
	 * when parsing or the connection throws.
	 */
	public class checkNextTrip extends AsyncTask<Void, Void, Void>
	{
		int checkconnection=0;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();				
			// The progress dialog is shown before the network work and dismissed at the end of
			// onPostExecute on every branch.
			loading = MyProgressDialog.show(My_Next_Trip.this, null, null);
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{

			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) 
			{
				try 
				{

					// onCreate repoints sharedData at NextRide right after starting this task, so
					// sw_String and pass_code are read from a local of the login file.
					SharedPreferences loginData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
					URL website= new URL(loginData.getString("sw_String", "")+"/ws_myway_next_trip/"+loginData.getString("pass_code",null));
					Log.i("URL", website.toString());
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// do not resolve external entities where the parser allows turning them off
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
					}
					xmldata = new XMLDataHandler_NextTrip(
							My_Next_Trip.this);
					xr.setContentHandler(xmldata);
					// Opening and parsing the stream blocks this background thread;
					// checkconnection reaches 1 only if parse returns without an exception.
					xr.parse(new InputSource(website.openStream()));
					checkconnection=1;
				}
				catch (ParserConfigurationException e1) 
				{
					e1.printStackTrace();
				} 
				catch (SAXException e1)
				{
					e1.printStackTrace();
				}
				catch (MalformedURLException e1)
				{
					e1.printStackTrace();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
			else {
				// Toasts and the delayed return to the main menu must run on the UI thread, so
				// they are posted from the background here. The menu opens 3000 ms after the
				// toast; -1 keeps onPostExecute from opening it a second time.
				checkconnection=-1;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						final Toast toast=Toast.makeText(
								My_Next_Trip.this,
								"Please connect to the internet", 
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();

						// The Handler is created inside the UI-thread runnable, so it posts to the
						// main looper.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable()
						{   public void run() { 
							Intent mainintent = new Intent("com.blueeii.MAIN_MENU");
							startActivity(mainintent);
							finish();
						}
						}, 3000);
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// When checkconnection is 0, xmldata may never have been assigned; the &&
			// short-circuit stops it from being read in that case.
			if(checkconnection==1 && xmldata.getStatus() ==1 && xmldata.getRow()==1)
			{
				nextshareddata=getSharedPreferences(NEXTTRIPFILENAME, Context.MODE_PRIVATE);

				String statusState=nextshareddata.getString("line_status",null);
				// "3" is the only status that shows the traveling text and enables the map button;
				// any other value is labeled as no trip.
				if(statusState.equals("3")) {
					statusState=getString(R.string.traveling);
					mapButton.setAlpha(1.0f);
					mapButton.setClickable(true);
					mapButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) 
						{
							// If the GPS provider is off, the user is offered the settings screen
							// instead. Otherwise the listener is registered with both providers
							// and a dialog with a live countdown is shown.
							locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

							//check for GPS
							if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
							{
								buildAlertMessageNoGps();
							}
							else
							{
								final AlertDialog.Builder builder = new AlertDialog.Builder(My_Next_Trip.this);
								builder.setMessage(getString(R.string.current_location_finder))
								.setCancelable(false)

								.setNegativeButton(getString(R.string.cancellation), new DialogInterface.OnClickListener() {
									// A manual cancel opens the map with the current GPSFlag (0 or
									// 1) and no coordinates, then sets the flag to 2 and stops the
									// search.
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.dismiss();
										
										mapIntent = new Intent("com.blueeii.MAPDISPLAY");
										mapIntent.putExtra("GPSFlag", GPSFlag);
										GPSFlag= 2;
										mCountDown.cancel();
										locationManager.removeUpdates(mlocListener);
										Toast.makeText(My_Next_Trip.this, getString(R.string.the_current_location_is_not_found_displays_only_the_drivers_position), Toast.LENGTH_LONG).show();
										startActivity(mapIntent);
										finish();
									}
								});
								final AlertDialog alert = builder.create();



								if (mlocListener == null) 
								{
									mlocListener = new MyLocationListener();
								}

								// GPS updates arrive at least 100 ms and 1 m apart; network
								// updates have no limits. The listener is created only once and
								// then reused.
								locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, mlocListener);
								locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);						
								alert.show();

								// 20000 ms with 1000 ms ticks gives about twenty ticks before
								// onFinish runs.
								mCountDown = new CountDownTimer(20000,1000) {

									@Override
									public void onTick(long millisUntilFinished) {

										// Integer division gives whole seconds, so 14999 ms left
										// is shown as 14.
										alert.setMessage(", "+getString(R.string.current_location_finder)+millisUntilFinished/1000 + getString(R.string.seconds));

										secondsCount=(int) (millisUntilFinished/1000);
										// A fix from any provider is taken only once fewer than 3
										// whole seconds remain; for example, a tick at 2500 ms
										// gives secondsCount 2 and accepts it. Earlier ticks leave
										// time for a GPS fix to arrive.
										if(bestLocation!=null && secondsCount<3)
										{
											//if a location was found before timeout
											if(GPSFlag!= 2)
											{
												GPSFlag=2;
												mCountDown.cancel();
												locationManager.removeUpdates(mlocListener);
												try {
													alert.dismiss();
												} catch (Exception e) {
													e.printStackTrace();
												}
												mapIntent = new Intent("com.blueeii.MAPDISPLAY");
												mapIntent.putExtra("GPSFlag", 1);
												mapIntent.putExtra("mLat", lat);
												mapIntent.putExtra("mLon", lon);
												startActivity(mapIntent); 
												finish();
											}
										}

										//if GPS was found before timeout
										if(GPSFlag==1 && !(lon.equals("")) && !(lat.equals(""))){
											mCountDown.cancel();
											locationManager.removeUpdates(mlocListener);
											try {
												alert.dismiss();
											} catch (Exception e) {
												e.printStackTrace();
											}
											mapIntent = new Intent("com.blueeii.MAPDISPLAY");
											mapIntent.putExtra("GPSFlag", GPSFlag);
											mapIntent.putExtra("mLat", lat);
											mapIntent.putExtra("mLon", lon);
											GPSFlag=2;
											startActivity(mapIntent); 
											finish();
										}
									}

									@Override
									public void onFinish() {
										if(GPSFlag!=2){
											locationManager.removeUpdates(mlocListener);
											try {
												alert.dismiss();
											} catch (Exception e) {
												e.printStackTrace();
											}
											mapIntent = new Intent("com.blueeii.MAPDISPLAY");
											mapIntent.putExtra("GPSFlag", GPSFlag);
											startActivity(mapIntent); 
											finish();

										}
									}
								}.start();
							}//else
						}
					});
					realTimeText.setTextColor(Color.BLACK);
				}
				else{
					statusState=getString(R.string.no_trip);
				}
				
				String line_code = nextshareddata.getString("line_code", null);
				String cancel_minutes = nextshareddata.getString("cancel_minutes", null);
				int int_cancel_minutes = 0;
				try {
					// A missing or non-numeric cancel_minutes leaves 0, and isCanCancelOrder
					// treats 0 as not cancellable.
					int_cancel_minutes = Integer.parseInt(cancel_minutes);
				} catch (Exception e) {

				}
				// The product is computed in int before being widened to long; for example, 30
				// minutes gives 1,800,000 ms.
				long cancelMinutesInMillis = int_cancel_minutes * 60000;
				String start_time = nextshareddata.getString("start_time", null);
				String line_date = nextshareddata.getString("line_date", null);
				// A parse failure returns 0, the epoch, which puts the cancel deadline far in the
				// past so the button stays hidden.
				long startTimeInMillis = getMillisOfParsingDateString("yyyy-MM-dd HH:mm",line_date+" "+start_time,0);
				Log.i("CANCEL_LOG", "Line_Date :"+start_time+", "+line_date);
				Log.i("CANCEL_LOG", "cancel_minutes :"+line_code+", "+cancel_minutes);
				Log.i("CANCEL_LOG", "start time in millis :"+startTimeInMillis+", cancel minutes in millis "+cancelMinutesInMillis);
				// The button shows while the trip's start is still at least cancel_minutes away.
				if(isCanCancelOrder(cancelMinutesInMillis, startTimeInMillis))
				{
					cancelOrder_btn.setVisibility(View.VISIBLE);
					cancelTimer.setVisibility(View.VISIBLE);
					// The countdown covers the full time left until the trip's start; when it
					// ends, onFinish hides the button.
					createCancelOrderTimer(startTimeInMillis-System.currentTimeMillis());
				}
				else
				{
					cancelTimer.setVisibility(View.GONE);
					cancelOrder_btn.setVisibility(View.GONE);
				}
				
				// Parsing HH:mm in UTC places every time on the same epoch day, so Date
				// comparisons order them by clock time alone.
				SimpleDateFormat dateFormatStartTime = new SimpleDateFormat("HH:mm");
				dateFormatStartTime.setTimeZone(TimeZone.getTimeZone("UTC"));

				Date morning = null;
				Date afternoon = null;
				Date frinoon = null;
				Date evening = null;
				// These four strings are constants in the expected format, so this catch is not
				// expected to run.
				try {
					morning = dateFormatStartTime.parse(MORNING);
					afternoon = dateFormatStartTime.parse(AFTERNOON);
					frinoon = dateFormatStartTime.parse(FRYAFTERNOON);
					evening = dateFormatStartTime.parse(EVENING);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Date checkedTime = null;
				Date startTime = null;
				try {

					// A missing or malformed shift_time or start_time is caught below and leaves
					// the value null, which gives an empty shift.
					checkedTime = dateFormatStartTime.parse(nextshareddata.getString("shift_time",null));
					startTime = dateFormatStartTime.parse(nextshareddata.getString("start_time",null));

				} catch (android.net.ParseException e) {

					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String finalShift = "";
				// When shift_time equals start_time, each range excludes its lower bound and
				// includes its upper; otherwise it includes the lower and excludes the upper. The
				// morning range runs up to 16:00 and is tested first, so 15:30 is classed as
				// morning rather than noon. The evening range runs past midnight to 06:00. A
				// missing or unparsable time leaves the shift empty.
				if(checkedTime==null || startTime==null)
					finalShift = "";
				else if(checkedTime.compareTo(startTime)==0)
				{
					// Because the lower bound is excluded here, 06:00 is not morning; it falls
					// through to the evening branch through the compareTo(morning)<=0 test.
					if((checkedTime.compareTo(morning)>0&&checkedTime.compareTo(frinoon)<=0)){
						finalShift = getString(R.string.morning);
					}
					else if((checkedTime.compareTo(afternoon)>0&&checkedTime.compareTo(evening)<=0)){
						finalShift = getString(R.string.noon);
					}
					else if((checkedTime.compareTo(evening)>0||checkedTime.compareTo(morning)<=0)){
						finalShift = getString(R.string.evening);
					}
				}
				else
				{					 
					// With the lower bound included, 06:00 is morning, 23:00 is evening, and 05:59
					// is evening because it lies before the morning bound.
					if((checkedTime.compareTo(morning)>=0&&checkedTime.compareTo(frinoon)<0)){
						finalShift = getString(R.string.morning);
					}
					else if((checkedTime.compareTo(afternoon)>=0&&checkedTime.compareTo(evening)<0)){
						finalShift = getString(R.string.noon);
					}
					else if((checkedTime.compareTo(evening)>=0||checkedTime.compareTo(morning)<0)){
						finalShift = getString(R.string.evening);
					}
				}


				// line_date is read as yyyy-MM-dd in the default time zone and printed as
				// dd.MM.yyyy, which reorders day, month and year.
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
				dateFormat.setTimeZone(TimeZone.getDefault());
				SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
				Date putIntoDate = null;
				try {
					putIntoDate = dateFormat.parse(nextshareddata.getString("line_date",null));
				} catch (ParseException e) {

					e.printStackTrace();
				} 
				String formattedDate = df.format(putIntoDate);
				// Each label keeps its layout text as a prefix and has the loaded value appended
				// after a space.
				dateText.setText(dateText.getText().toString()+" "+formattedDate);

				// is_pickup defaults to "1", so a missing key uses the pickup wording; any other
				// value replaces the label prefixes with the dispersal wording.
				if(nextshareddata.getString("is_pickup","1").equals("1"))
				{
					hourText.setText(hourText.getText().toString()+" "+nextshareddata.getString("start_time", null));
					addressText.setText(addressText.getText().toString()+" "+nextshareddata.getString("station_city", null)+", "+nextshareddata.getString("station_street", null));
				} 
				else
				{
					hourText.setText(getString(R.string.next_dispersed_at)+" "+nextshareddata.getString("start_time", null));
					addressText.setText(getString(R.string.address)+" "+nextshareddata.getString("station_city", null)+", "+nextshareddata.getString("station_street", null));
				}
				statusText.setText(statusText.getText().toString()+" "+statusState);
				shiftText.setText(shiftText.getText().toString()+" "+finalShift);
			}
			else if(checkconnection!=-1){

				Toast toast =Toast.makeText(My_Next_Trip.this, getString(R.string.no_trip_is_invited), 
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				// A plain thread sleeps 2000 ms and then starts the main menu and finishes this
				// screen from that thread.
				new Thread(new Runnable(){

					@Override
					public void run() 
					{
						try {
							Thread.sleep(2000);
							Intent mainintent = new Intent("com.blueeii.MAIN_MENU");
							startActivity(mainintent);
							finish();
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
					}
				}).start();
			}


			loading.dismiss();
		}

		/**
		 * The literal zero date and any parse failure both return onFailureReturn. Other values
		 * are parsed with the given pattern in the default time zone and returned as epoch
		 * milliseconds.
		 */
		public long getMillisOfParsingDateString(String fromformat, String date,int onFailureReturn){

			if (date.equalsIgnoreCase("0000-00-00 00:00")) {
				return onFailureReturn;
			} else {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						fromformat);
				Date d = null;
				try {
					d = simpleDateFormat.parse(date);
				} catch (ParseException e) {

				}

				if (d == null) {
					return onFailureReturn;
				} else {
					return d.getTime();
				}
			}

		}
		
		/**
		 * True only when the window is positive and now is at or before start minus the window.
		 * For example, with a 30-minute window, it is true until 1,800,000 ms before the start
		 * time, and false from then on.
		 */
		private boolean isCanCancelOrder(long cancelOrderInMillis,long orderStartTimeInMillis)
		{
			if(cancelOrderInMillis>0)
			{
				long currentTime = System.currentTimeMillis();
				long sum = orderStartTimeInMillis - cancelOrderInMillis;
				if((sum)>= currentTime)
					return true;
			}
			return false;
		}

		/**
		 * Returns the milliseconds left after subtracting the cancel window from the gap between
		 * the two dates, or -1 when that result is negative or parsing fails. For example, a
		 * 3,600,000 ms gap with 30 minutes gives 1,800,000.
		 */
		private long compareDates(String currentDate,String line_date,int cancel_minutes) 
		{
			int ms_cancel_minutes = ((cancel_minutes*60)*1000);//convert it to milliseconds
			try 
			{
				DateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd HH:mm:ss", Locale.US);

				Date current_date = dateFormat.parse(currentDate);
				
				Date lineDate =dateFormat.parse(line_date);
				System.out.println("current_date - "+current_date);
				System.out.println("lineDate - "+lineDate);

			
				if (current_date != null && lineDate != null)
				{
					long diff = lineDate.getTime()-current_date.getTime();
					Log.i("diff, cancel_minutes :", diff+", "+cancel_minutes);
					Log.i("ms_time_remaining :",""+ms_cancel_minutes);
					long ms_time_remaining = diff-ms_cancel_minutes;
					if(ms_time_remaining>=0)
						return ms_time_remaining;
				}
			} catch (ParseException e) 
			{
				e.printStackTrace();
			}
			return -1;
		}

		/**
		 * Ticks every second and renders days, hours, minutes and seconds. For example, 90,061,000
		 * ms shows "001 days,01:01:01". When it finishes, the button becomes invisible while the
		 * last timer text stays on screen.
		 */
		private void createCancelOrderTimer(long datesDifference) {



			cancelOrderTimer = new CountDownTimer(datesDifference, 1000) {
				public void onTick(long millisUntilFinished) 
				{
					String seconds = String.format("%02d",(millisUntilFinished/1000 % 60));
					String minutes= String.format("%02d",(millisUntilFinished/60000 % 60));
					String hours= String.format("%02d",(millisUntilFinished/3600000 % 24));
					String days= String.format("%03d",(millisUntilFinished/86400000));
					cancelTimer.setText(days+" days,"+hours+":"+minutes+":"+seconds);
				}

				public void onFinish() {
					cancelOrder_btn.setVisibility(View.INVISIBLE);
				}
			}.start();
		}
	}
}
