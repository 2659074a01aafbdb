/*
 * Lets a rider order, change or cancel a seat on a pickup ride and a dispersion ride for one day.
 * Each direction has its own row of spinners for hour, city and street. Loading runs as a chain of
 * callbacks: the shift-hours task fills both hour spinners, their selection events start the city
 * task, and city selections start the street task for that row. The order button compares the
 * spinners with the existing order passed in the intent extras, then runs the balance, validation
 * and order tasks one after another, waiting on each with get(). Shared integer flags record which
 * loads and orders have finished, and the login preferences supply the service base URL and the
 * rider codes.
 */
package com.renrolio.my_way;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Order_a_seat_Screen extends Activity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	Intent about_Screen_Intent_OaS;
	String backToPage;

	Button back_but;
	LinearLayout order_but;
	LinearLayout clear_form_but;
	ImageButton about_Button_Order_a_Seat;

	Spinner RouteSpinner;
	Spinner RouteSpinner2;

	Spinner StationSpinner;
	Spinner StationSpinner2;

	Spinner PickupSpinner;
	Spinner PickupSpinner2;
	ImageButton RouteArrow;
	ImageButton RouteArrow2;
	ImageButton StationArrow;
	ImageButton StationArrow2;
	ImageButton PickupArrow;
	ImageButton PickupArrow2;
	TextView dateText;
	ImageView Logo;

	protected Handler downloadHandler;
	protected Runnable postThread;
	SharedPreferences sharedData;
	/**
	 * Hour, city and street of the existing pickup order, filled from the intent extras by the
	 * shift, city and street tasks. An empty string means there is no existing pickup. The order
	 * button compares them with the first row of spinners to tell whether the rider changed
	 * anything.
	 */
	String city = "";
	String street = "";
	String time = "";
	String rawdatetxt;
	String datetxt;
	/**
	 * Same values as city, street and time, but for the existing dispersion order, compared with
	 * the second row of spinners.
	 */
	String city2 = "";
	String street2 = "";
	String time2 = "";
	String rawdatetxt2;
	String datetxt2;
	/**
	 * Hour chosen for the pending pickup (hour) and dispersion (hour2) order. orderpickup and
	 * orderdeploy set them just before running validateShiftTask, which reads them when it builds
	 * its URL, so they must be set first.
	 */
	String hour;
	String hour2;
	String depOrderStatus;
	String pickOrderStatus;
	String balance;
	int defaultcity = 0;
	int defaultstreet = 0;
	/**
	 * Becomes 1 once the first street list for the pickup row has loaded. While it is 0, the
	 * stored default street is applied to that row.
	 */
	int flag = 0;
	/**
	 * Set to 1 once the existing street, or the no-streets placeholder, has been applied to each
	 * row. While timeFlag is 0, a pickup hour selection reloads the cities instead of the streets,
	 * and the existing order's selections are still being applied.
	 */
	int timeFlag = 0;
	int timeFlag2 = 0;
	/**
	 * Set by the clear-form button and reset when that row's street load finishes. While set, hour
	 * selections reload the cities, and the stored default city and street are applied again.
	 */
	int clearformflag = 0;
	int clearformflag2 = 0;
	/**
	 * Becomes 1 once the dispersion row's first street list has loaded. After that, getCityTask no
	 * longer replaces the city adapters.
	 */
	int taskflag = 0;
	Date startDate = null;
	Date expiryDate = null;
	Date requestedDate = null;
	/**
	 * Outcome of the order-button checks: 1 means go on and send the orders, 0 means the requested
	 * date is outside the permission period, 2 means nothing changed, and 3 or 4 mean one row is
	 * unchanged while the other is left empty.
	 */
	int flagdate = 1;
	int flagstart = 0;
	int flagexpiry = 0;
	/**
	 * flagSuccess and flagSuccess2 count successful pickup and dispersion orders. flagSuccessAll
	 * is 4 for a pickup only, 5 for a dispersion only and 3 for both; any value above 0 makes the
	 * order button leave the screen.
	 */
	int flagSuccess = 0;
	int flagSuccess2 = 0;
	int flagSuccessAll = 0;
	MyProgressDialog loading;
	private static final String NEXTRIDEFILENAME = "NextRide";
	private static final String LOGINFILENAME = "LoginData";
	/**
	 * Kept so that getStreetsTask can map the selected city name to its code. Every run of
	 * getCityTask replaces it.
	 */
	XMLDataHandler_seatOrder_City xmlCityData;
	XMLDataHandler_seatOrder_Time xmlTimeData;
	int flagdelete = 0;
	String lastCity;
	String lastStreet;
	String lastHour;
	/**
	 * Set to 1 when that row's city came from the existing order, which keeps the stored default
	 * street from overriding the existing street.
	 */
	int flagcityhasfound = 0;
	int flagcityhasfound2 = 0;
	/**
	 * Set when the pickup cancellation navigates away, so that the dispersion cancellation does
	 * not start a second navigation.
	 */
	int cancelflag = 0;
	String shiftValidation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_a_seat_screen);
		initialize();
		setLogo();


		// The raw "date" extra is the value sent to the service. The "labelText" extra is only
		// shown, appended to the heading.
		rawdatetxt = getIntent().getStringExtra("date");
		datetxt = getIntent().getStringExtra("labelText");
		dateText.setText(dateText.getText().toString() + " " + datetxt);
		// onPostExecute of this AsyncTask runs on the UI thread after onCreate returns. The item
		// listeners registered below are therefore already in place when the hour adapters are
		// set, and their selection events start the city load.
		new getShiftTimeTask().execute();

		back_but.setOnClickListener(this);
		RouteArrow.setOnClickListener(this);
		StationArrow.setOnClickListener(this);
		PickupArrow.setOnClickListener(this);
		RouteArrow2.setOnClickListener(this);
		StationArrow2.setOnClickListener(this);
		PickupArrow2.setOnClickListener(this);
		clear_form_but.setOnClickListener(this);
		order_but.setOnClickListener(this);
		PickupSpinner.setOnItemSelectedListener(this);
		PickupSpinner2.setOnItemSelectedListener(this);
		RouteSpinner.setOnItemSelectedListener(this);
		RouteSpinner2.setOnItemSelectedListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
	
	}

	@Override
	public void onBackPressed() {
		// loading is created in getShiftTimeTask.onPreExecute, which runs synchronously inside
		// execute() in onCreate, so the dialog exists here.
		if (loading.isShowing()) {
			loading.dismiss();
		}
		super.onBackPressed();
		Intent intent = null;
		// The "page" extra, "1" or "2", picks which screen to return to. The back button, the
		// order button and the cancel task make the same choice.
		if (backToPage.equals("1")) {
			intent = new Intent("com.blueeii.NEXT_RIDE");
		}
		if (backToPage.equals("2")) {
			intent = new Intent("com.blueeii.NEXT_RIDE_NEXT");
		}
		startActivity(intent);
		finish();

	}

	private void setLogo() {
		sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
		// The login preferences hold the logo index as a string from "1" to "10". Each value picks
		// one drawable, and logoflag records that a match was found.
		String logoIndex = sharedData.getString("indexLogo", "");
		int logoflag=1;
		if (logoIndex.equals("1")){
			Logo.setImageResource(R.drawable.maya50);
		logoflag=0;}
		if (logoIndex.equals("2")){
			Logo.setImageResource(R.drawable.mash50);
		logoflag=0;}
		if (logoIndex.equals("3")){
			Logo.setImageResource(R.drawable.bon50);
		logoflag=0;}
		if (logoIndex.equals("4")){
			Logo.setImageResource(R.drawable.egged50);
		logoflag=0;}
		if (logoIndex.equals("5")){
			Logo.setImageResource(R.drawable.egged2_50);
		logoflag=0;}
		if (logoIndex.equals("6")){
			Logo.setImageResource(R.drawable.sufa50);
		logoflag=0;}
		if (logoIndex.equals("7")){
			Logo.setImageResource(R.drawable.rongal50);
		logoflag=0;}
		if (logoIndex.equals("8")){
			Logo.setImageResource(R.drawable.si50);
		logoflag=0;}
		if (logoIndex.equals("9")){
			Logo.setImageResource(R.drawable.amnon50);
		logoflag=0;}
		if (logoIndex.equals("10")){
			Logo.setImageResource(R.drawable.yaron50);
		logoflag=0;}
		// fall back to the default logo
		if (logoflag==1)
			Logo.setImageResource(R.drawable.yit50);
	}

	private void initialize() {

		back_but = (Button) findViewById(R.id.Back_Button);
		order_but = (LinearLayout) findViewById(R.id.Order_Button);
		clear_form_but = (LinearLayout) findViewById(R.id.Clear_Form_Button);
		about_Button_Order_a_Seat = (ImageButton) findViewById(R.id.about_Button_Order_a_Seat);
		about_Screen_Intent_OaS = new Intent("com.blueeii.ABOUT");
		RouteSpinner = (Spinner) findViewById(R.id.Route_Spinner);
		StationSpinner = (Spinner) findViewById(R.id.Station_Spinner);
		PickupSpinner = (Spinner) findViewById(R.id.Pick_Up_Spinner);
		RouteSpinner2 = (Spinner) findViewById(R.id.Route_Spinner2);
		StationSpinner2 = (Spinner) findViewById(R.id.Station_Spinner2);
		PickupSpinner2 = (Spinner) findViewById(R.id.Pick_Up_Spinner2);
		RouteArrow = (ImageButton) findViewById(R.id.drop_Down_Arrow_Route1);
		StationArrow = (ImageButton) findViewById(R.id.drop_Down_Arrow_Station1);
		PickupArrow = (ImageButton) findViewById(R.id.drop_Down_Arrow_Pickup1);
		RouteArrow2 = (ImageButton) findViewById(R.id.drop_Down_Arrow_Route2);
		StationArrow2 = (ImageButton) findViewById(R.id.drop_Down_Arrow_Station2);
		PickupArrow2 = (ImageButton) findViewById(R.id.drop_Down_Arrow_Pickup2);
		dateText = (TextView) findViewById(R.id.Order_Text);
		// Read once here and used by every navigation away from this screen.
		backToPage = getIntent().getStringExtra("page");
		Logo = (ImageView) findViewById(R.id.orderSeatLogo);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.Back_Button:
			Intent intent = null;
			if (backToPage.equals("1")) {
				intent = new Intent("com.blueeii.NEXT_RIDE");
			}
			if (backToPage.equals("2")) {
				intent = new Intent("com.blueeii.NEXT_RIDE_NEXT");
			}
			startActivity(intent);
			finish();
			break;

		case R.id.about_Button_Order_a_Seat:
			startActivity(about_Screen_Intent_OaS);
			break;

		case R.id.drop_Down_Arrow_Route1:
			RouteSpinner.performClick();
			break;

		case R.id.drop_Down_Arrow_Station1:
			StationSpinner.performClick();
			break;

		case R.id.drop_Down_Arrow_Pickup1:
			PickupSpinner.performClick();
			break;

		case R.id.drop_Down_Arrow_Route2:
			RouteSpinner2.performClick();
			break;

		case R.id.drop_Down_Arrow_Station2:
			StationSpinner2.performClick();
			break;

		case R.id.drop_Down_Arrow_Pickup2:
			PickupSpinner2.performClick();
			break;

		case R.id.Order_Button:

			// The progress dialog stays up while the checks and the order tasks below run on this
			// thread. It is dismissed after the last toast of this case.
			loading = MyProgressDialog.show(Order_a_seat_Screen.this, null, null);

			// check if network is available
			ConnectivityManager conMgr = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {

				flagdate = 1;

				sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
				DateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");

				// The permission period comes from the login preferences in yyyy-MM-dd form. An
				// empty string means there is no limit on that side, and flagstart or flagexpiry
				// records that so the comparison below is skipped.
				String startDateText = sharedData.getString("start_date", "");
				String expireDateText = sharedData.getString("expiry_date", "");
				String requestDateText = getIntent().getStringExtra("date");

				Log.d("Date", "Date Text = " + requestDateText);
				Log.d("startDateText", "Date Text = " + startDateText);
				Log.d("expireDateText", "Date Text = " + expireDateText);

				try {
					if (!startDateText.equals(null) && !startDateText.equals("")) {
						startDate = formatter1.parse(startDateText);

					}

					if (!expireDateText.equals(null) && !expireDateText.equals("")) {
						expiryDate = formatter1.parse(expireDateText);

					}

					// The requested day is parsed from the same "date" extra, in the same format.
					// A parse failure is only printed, and the flags below still decide whether
					// the comparison runs.
					requestedDate = formatter1.parse(requestDateText);

				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (expireDateText.equals(""))
					flagexpiry = 1;
				if (startDateText.equals(""))
					flagstart = 1;

				// Dates parse to midnight of their day. If the expiry is day D, a request for D
				// passes, because after() is false for equal instants, while a request for D plus
				// one shows the toast and sets flagdate to 0, so no order is sent.
				if (flagexpiry == 0) {

					// requested date is after the permission expires
					if (requestedDate.after(expiryDate)
							&& !requestedDate.equals("") && flagdate == 1) {
						Toast toast = Toast.makeText(this,
								getString(R.string.no_permission_to_proceed_on_this), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						flagdate = 0;
					}

				}
				if (flagstart == 0) {

					// requested date is before the permission starts
					if (requestedDate.before(startDate)
							&& !requestedDate.equals("") && flagdate == 1) {
						Toast toast = Toast.makeText(this,
								getString(R.string.no_permission_to_proceed_on_this), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						flagdate = 0;
					}

				}
				System.out.println("-------------------");
				System.out.println("-------------------");
				System.out.println("-------------------");
				// When all six spinners still show the existing order's values, nothing changed,
				// and flagdate 2 makes this click show only the already-booked message.
				if (time.equals(PickupSpinner.getSelectedItem().toString())
						&& time2.equals(PickupSpinner2.getSelectedItem()
								.toString())
						&& city.equals(RouteSpinner.getSelectedItem()
								.toString())
						&& city2.equals(RouteSpinner2.getSelectedItem()
								.toString())
						&& street.equals(StationSpinner.getSelectedItem()
								.toString())
						&& street2.equals(StationSpinner2.getSelectedItem()
								.toString()))
					flagdate = 2;


				// flagdate 4 covers an unchanged dispersion row, where a placeholder street also
				// counts as unchanged, while the pickup row is on the no-pickup entry and there
				// was no pickup before. flagdate 3 is the mirror case. Because of the else, 4 wins
				// when both hold.
				if (time2.equals(PickupSpinner2.getSelectedItem()
						.toString())
						&& city2.equals(RouteSpinner2.getSelectedItem()
								.toString())
								&&(street2.equals(StationSpinner2.getSelectedItem()
										.toString())||street2.equals(getString(R.string.no_streets)))
                                        && PickupSpinner.getSelectedItem()
											.toString().equals(
													getString(R.string.without_collecting)) && time.equals("")
					)
					flagdate=4;
				else
				if (time.equals(PickupSpinner.getSelectedItem().toString())
						&& city.equals(RouteSpinner.getSelectedItem()
								.toString())
								&&(street.equals(StationSpinner.getSelectedItem()
										.toString())||street.equals(getString(R.string.no_streets)))
                        && PickupSpinner2.getSelectedItem()
											.toString().equals(
													getString(R.string.no_dispersed))  && time2.equals("")
					)
					flagdate=3;

				// A row is sent only when one of its three values differs from the existing order.
				// With no existing orders the dispersion row goes first; otherwise the pickup row
				// does. Each successful call sets flagSuccessAll from the other row's counter, so
				// when both succeed the second one sets 3.
				if (flagdate == 1) {

					String picktime = getIntent().getStringExtra("pickuphour");
					String returntime = getIntent().getStringExtra("deployhour");
					// picktime and returntime are the existing order's hours. Both empty means
					// this is a new booking rather than a change.
					if (picktime.equals("") && returntime.equals("")) {

						if (!time2.equals(PickupSpinner2.getSelectedItem()
								.toString())
								|| !city2.equals(RouteSpinner2.getSelectedItem()
										.toString())
								|| !street2.equals(StationSpinner2
										.getSelectedItem().toString())) {
							orderdeploy();
						}
						if (!time.equals(PickupSpinner.getSelectedItem()
								.toString())
								|| !city.equals(RouteSpinner.getSelectedItem()
										.toString())
								|| !street.equals(StationSpinner
										.getSelectedItem().toString())) {
							orderpickup();
						}

					} else {
						if (!time.equals(PickupSpinner.getSelectedItem().toString())
								|| !city.equals(RouteSpinner.getSelectedItem()
								.toString())
								|| !street.equals(StationSpinner.getSelectedItem().toString())) {
							orderpickup();
						}
						if (!time2.equals(PickupSpinner2.getSelectedItem().toString())
								|| !city2.equals(RouteSpinner2.getSelectedItem().toString())
								|| !street2.equals(StationSpinner2.getSelectedItem().toString())) {
							orderdeploy();
						}

					}

                    // Both rows on their empty entries with no existing order means orderpickup
                    // and orderdeploy had nothing to send or cancel.
                    if (PickupSpinner.getSelectedItem().toString()
                            .equals(getString(R.string.without_collecting))
                            && (PickupSpinner2.getSelectedItem().toString()
                            .equals(getString(R.string.no_dispersed)))
                           && picktime.equals("")
                        && returntime.equals("")) {
                        Toast toast = Toast.makeText(this,
                                getString(R.string.not_selected_any_invitation_shuttle),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

					// flagSuccessAll is still 0 when every attempted order failed. Those failures
					// already showed their own toasts, so no summary is shown.
					if (flagSuccessAll == 4) {
						Toast toast = Toast.makeText(this,
								getString(R.string.order_collection_was_successful),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					} else if (flagSuccessAll == 5) {
						Toast toast = Toast.makeText(this,
								getString(R.string.successful_diversification_of_their),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (flagSuccessAll == 3) {
						Toast toast = Toast.makeText(this,
								getString(R.string.collecting_and_distributing_successfully_invited),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				}

				if (flagdate == 2) {
					Toast toast = Toast.makeText(this,
							 getString(R.string.chosen_booked_shuttle),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				if (flagdate == 3) {
					Toast toast = Toast.makeText(this,
							getString(R.string.not_selected_any_invitation_shuttle),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				if (flagdate == 4) {
					Toast toast = Toast.makeText(this,
							getString(R.string.not_selected_any_invitation_shuttle),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this,
						"Please connect to the internet", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			loading.dismiss();
			// Leaves to the screen chosen by "page" once at least one order succeeded in this
			// activity.
			if (flagSuccessAll > 0) {
				Intent orderIntent = null;
				if (backToPage.equals("1")) {
					orderIntent = new Intent("com.blueeii.NEXT_RIDE");
				}
				if (backToPage.equals("2")) {
					orderIntent = new Intent("com.blueeii.NEXT_RIDE_NEXT");

				}
				startActivity(orderIntent);
				finish();


			}

			break;

		case R.id.Clear_Form_Button:
			clearformflag = 1;
			clearformflag2 = 1;
			flagcityhasfound = 0;
			flagcityhasfound2 = 0;
			sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
			// The last entry of each hour adapter is the no-pickup or no-dispersion entry that
			// getShiftTimeTask appends.
			final int last1 = this.PickupSpinner.getAdapter().getCount() - 1;
			final int last2 = this.PickupSpinner2.getAdapter().getCount() - 1;

			// A Spinner does not call onItemSelected when it is set to the position it already
			// shows. So when the pickup row is already on its last entry, the city load is started
			// here directly. Otherwise setSelection fires onItemSelected, which loads the cities
			// because clearformflag is set.
			if (PickupSpinner.getSelectedItemPosition() == last1) {

				try {
					if (!loading.isShowing()) {
						loading = MyProgressDialog.show(Order_a_seat_Screen.this, null,
								null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				PickupSpinner2.setSelection(last2);
				new getCityTask().execute();
			} else {
				PickupSpinner.setSelection(last1);
				PickupSpinner2.setSelection(last2);
			}
			break;

		}
	}

	/**
	 * Sends or cancels the pickup part of the order on the UI thread, blocking on each AsyncTask
	 * with get(). The steps are a balance check, shift validation and the order request, and the
	 * first failing step shows a toast and stops. A balance of "0" blocks the order, while the
	 * empty string returned by a failed balance request still passes. A null balance throws at
	 * equals and is caught below as insufficient balance.
	 */
	private void orderpickup() {
		// if a pickup hour is selected send order request
		if (!PickupSpinner.getSelectedItem().toString()
				.equals(getString(R.string.without_collecting))) {

			// check balance
			String balanceObj = "";
			try {
				balanceObj = new checkBalanceTask().execute().get();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			}
			try {
				if (!balanceObj.equals("0")) {

					// hour is stored in the field so that validateShiftTask, started next, sends
					// it.
					hour = PickupSpinner.getSelectedItem().toString();
					if (hour.equals(getString(R.string.without_collecting)))
						hour = "";
					String valObj="";
					try {
						valObj = new validateShiftTask().execute(1).get();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					} catch (ExecutionException e1) {
						e1.printStackTrace();
					}

					// validateShiftTask is run with 1, so it checks the first row. Only the reply
					// "1" lets the order go on.
					if (valObj!=null) {
						if (valObj.equals("1")) {

							String ordVal = null;
							try {
								ordVal = new pickupRideOrder().execute().get();
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							} catch (ExecutionException e1) {
								e1.printStackTrace();
							}
							// null: the request failed, which is shown as a failed order
							if (ordVal == null)
								ordVal = "";
							Log.i("PICKUP ORDER TASK is : ", ordVal);
							int balanceNum = -1;
							try {
								// Examples: "NULL" or "12" count as success. "-1" shows the
								// specific refusal message. "-3", "" or any other non-number
								// leaves balanceNum at -1 and shows the general failure message.
								balanceNum = Integer.parseInt(ordVal);
							} catch (NumberFormatException e) {
							}

							if (!ordVal.equals("NULL") && balanceNum < 0) {
								if (ordVal.equals("-1")) {
									Toast toast = Toast
											.makeText(
													Order_a_seat_Screen.this,
													 getString(R.string.abuse_cancellation_no_balance_or_the_wrong_code_traveler),
													Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else {
									Toast toast = Toast.makeText(
											Order_a_seat_Screen.this,
											getString(R.string.failure_on_demand),
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							} else {
								// If the dispersion order succeeded earlier in this click, both
								// directions are now booked, so the result is 3.
								flagSuccess++;
								if (flagSuccess2 == 1)
									flagSuccessAll = 3;
								else
									flagSuccessAll = 4;
							}

						} else {
							Toast toast = Toast
									.makeText(Order_a_seat_Screen.this,
											 getString(R.string.you_can_not_order_it_at_this_diversification),
											Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
						}

					} else {
						Log.i("Error valObj", "valObj = " + valObj);
						Toast toast = Toast
								.makeText(Order_a_seat_Screen.this,
										 getString(R.string.you_can_not_order_it_at_this_diversification),
										Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} else {
					Toast toast = Toast.makeText(Order_a_seat_Screen.this,
							 getString(R.string.unable_reserve_diversification_insufficient),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (NullPointerException e1) {
				Toast toast = Toast.makeText(Order_a_seat_Screen.this,
						 getString(R.string.unable_reserve_diversification_insufficient),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		} else if (PickupSpinner.getSelectedItem().toString()
				.equals(getString(R.string.without_collecting))
				&& getIntent().getStringExtra("pickuphour").equals("") == false) {
			// no pickup hour selected while one was ordered: cancel the order
			new cancelOrderTask().execute(1);
		}

	}

	/**
	 * Same steps as orderpickup, for the dispersion row. It uses the second row of spinners,
	 * validateShiftTask run with 0 and deployRideOrder, and a chosen no-dispersion entry with an
	 * existing dispersion hour cancels that order.
	 */
	private void orderdeploy() {
		// if a dispersion hour is selected send order request
		if (!PickupSpinner2.getSelectedItem().toString()
				.equals(getString(R.string.no_dispersed))) {

			String balanceObj = "";
			// check balance
			try {
				balanceObj = new checkBalanceTask().execute().get();

			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			}
			if (!balanceObj.equals("0")) {
				// The comparison with the no-pickup label only blanks hour2 if that label appears
				// in the dispersion list. The dispersion list normally ends with the no-dispersion
				// entry, which the outer check already excluded.
				hour2 = PickupSpinner2.getSelectedItem().toString();
				if (hour2.equals(getString(R.string.without_collecting)))
					hour2 = "";

				String valObj = "";
				try {
					valObj = new validateShiftTask().execute(0).get();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (ExecutionException e1) {
					e1.printStackTrace();
				}

				if (valObj!=null) {
					if (valObj.equals("1")) {

						String ordVal = null;
						try {
							ordVal = new deployRideOrder().execute().get();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						} catch (ExecutionException e1) {
							e1.printStackTrace();
						}
						// null: the request failed, which is shown as a failed order
						if (ordVal == null)
							ordVal = "";
						Log.i("DEPLOY ORDER TASK is : ", ordVal);
						int balanceNum = -1;
						try {
							balanceNum = Integer.parseInt(ordVal);
						} catch (NumberFormatException e) {
						}

						if (!ordVal.equals("NULL") && balanceNum < 0) {
							if (ordVal.equals("-1")) {
								Toast toast = Toast
										.makeText(
												Order_a_seat_Screen.this,
												 getString(R.string.abuse_cancellation_no_balance_or_the_wrong_code_traveler),
												Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								Toast toast = Toast.makeText(
										Order_a_seat_Screen.this,
										getString(R.string.failure_on_demand),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} else {
							// If the pickup order succeeded earlier in this click, both directions
							// are booked, so the result is 3; otherwise it is 5.
							flagSuccess2++;
							if (flagSuccess == 1)
								flagSuccessAll = 3;
							else
								flagSuccessAll = 5;
						}

					} else {
						Toast toast = Toast
								.makeText(Order_a_seat_Screen.this,
										 getString(R.string.you_can_not_order_it_at_this_diversification),
										Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					// A null validation reply is only logged here, with no toast for the rider.
					Log.i("DEPLOY ORDER TASK is : ", "ordVal = null");
					
				}

			} else {
				Toast toast = Toast.makeText(Order_a_seat_Screen.this,
						 getString(R.string.unable_reserve_diversification_insufficient),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		else if (PickupSpinner2.getSelectedItem().toString()
				.equals(getString(R.string.no_dispersed))
				&& getIntent().getStringExtra("deployhour").equals("") == false) {
			// no dispersion hour selected while one was ordered: cancel the order
			new cancelOrderTask().execute(2);
		}

	}

	/**
	 * Reads the whole stream as UTF-8 and joins the lines with no separator, so line breaks in the
	 * response are dropped.
	 */
	private String readIt(InputStream stream) throws IOException,
			UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				stream, "UTF-8"));
		String line = null;
		while ((line = reader.readLine()) != null) {
			result.append(line);
		}
		return result.toString();
	}

	/**
	 * Sends the pickup order, as_pickup=1, to the add_order endpoint. City and street are
	 * URL-encoded, the date and hour are inserted as they are, and the no-streets placeholder is
	 * sent as an empty street. Returns the value that XMLOrderHandler extracts, or null when
	 * offline or when any step throws.
	 */
	public class pickupRideOrder extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... arg0) {
			// check if network is available
			ConnectivityManager conMgr = (ConnectivityManager) Order_a_seat_Screen.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				try {
					sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
					String city = RouteSpinner.getSelectedItem().toString();
					String street = StationSpinner.getSelectedItem()
							.toString();
					if (street
							.equals(getString(R.string.no_streets)))
						street = "";
					String hour = PickupSpinner.getSelectedItem().toString();
					// The result has the shape
					// base/ws_myway_add_order?al_pass_code=…&ad_order_date=…&at_shift_time=…&as_pickup=1&as_city=…&as_street=…,
					// with base taken from "sw_String" in the login preferences.
					String wsString = sharedData.getString("sw_String", "")
							+ "/ws_myway_add_order?" + "al_pass_code="
							+ sharedData.getString("pass_code", null)
							+ "&ad_order_date=" + rawdatetxt
							+ "&at_shift_time=" + hour + "&as_pickup=" + 1
							+ "&as_city=" + URLEncoder.encode(city, "UTF-8") + "&as_street="
							+ URLEncoder.encode(street, "UTF-8");

					Log.i("myWayRequestTasklog", "url = " + wsString);
					URL website = new URL(wsString);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					XMLOrderHandler xmlOrder = new XMLOrderHandler(
							Order_a_seat_Screen.this);
					xr.setContentHandler(xmlOrder);


					HttpClient client = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(wsString);
					HttpResponse httpResponse = client.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					// convert content stream to a String
					String result = readIt(is);

					Log.e("myWayRequestTasklog", "response - " + result);
					// The order is sent once: the answer read above is logged, then parsed.
					xr.parse(new InputSource(new StringReader(result)));

					return xmlOrder.getOrderValue();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return null;

		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// The result reaches orderpickup through get(). This callback only logs it.
			Log.d("myWayRequestTasklog", "response - " + response);

		}
	}

	/**
	 * Sends the dispersion order the same way as pickupRideOrder, with as_pickup=0 and the second
	 * row of spinners. The response stream is parsed directly instead of being read into a string
	 * first.
	 */
	public class deployRideOrder extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... arg0) {
			// check if network is available
			ConnectivityManager conMgr = (ConnectivityManager) Order_a_seat_Screen.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				String hour = PickupSpinner2.getSelectedItem().toString();
				String city = RouteSpinner2.getSelectedItem().toString();
				String street = StationSpinner2.getSelectedItem().toString();

				if (street
						.equals(getString(R.string.no_streets)))
					street = "";
				try {
					sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
					String wsString = sharedData.getString("sw_String", "")
							+ "/ws_myway_add_order?" + "al_pass_code="
							+ sharedData.getString("pass_code", null)
							+ "&ad_order_date=" + rawdatetxt
							+ "&at_shift_time=" + hour + "&as_pickup=" + 0
							+ "&as_city=" + URLEncoder.encode(city, "UTF-8")
							+ "&as_street=" + URLEncoder.encode(street, "UTF-8");
					Log.i("order deploy URL : ", wsString);
					URL website = new URL(wsString);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					XMLOrderHandler xmlOrder = new XMLOrderHandler(
							Order_a_seat_Screen.this);
					xr.setContentHandler(xmlOrder);
					InputSource is = new InputSource(website.openStream());
					xr.parse(is);
					return xmlOrder.getOrderValue();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return null;

		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

		}

	}

	/**
	 * Hour selections reload either the cities or that row's streets. City selections reload that
	 * row's streets. Before any reload, the progress dialog is shown if it is not already up.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		log("onItemSelected OVBMF " + parent.getId());
		switch (parent.getId()) {

		case R.id.Pick_Up_Spinner:
			log("Pick_Up_Spinner");
			try {
				if (!loading.isShowing()) {
					loading = MyProgressDialog.show(Order_a_seat_Screen.this, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			flagcityhasfound = 0;
			flagcityhasfound2 = 0;
			// During the first load (timeFlag 0) or after a clear-form, the chain has to restart
			// at the cities. Otherwise only the pickup streets for the new hour are needed.
			if (timeFlag != 0 && clearformflag != 1 && clearformflag2 != 1) {
				log("---- start getStreetsTask() ---");
				// The first argument picks the row, 0 for pickup and 1 for dispersion. The second
				// argument only appears in the task's log line.
				new getStreetsTask().execute(0, 5);
			} else {
				new getCityTask().execute();
			}

			break;

		case R.id.Route_Spinner:

			try {

				if (!loading.isShowing()) {
					loading = MyProgressDialog.show(Order_a_seat_Screen.this, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			new getStreetsTask().execute(0, 3);
			break;

		case R.id.Pick_Up_Spinner2:
			log("Pick_Up_Spinner2");
			try {
				if (!loading.isShowing()) {
					loading = MyProgressDialog.show(Order_a_seat_Screen.this, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			flagcityhasfound = 0;
			flagcityhasfound2 = 0;
			if (timeFlag != 0 && clearformflag != 1 && clearformflag2 != 1) {

				log("---- start getStreetsTask() ---");
				new getStreetsTask().execute(1, 6);
			} else {
				new getCityTask().execute();
			}

			break;

		case R.id.Route_Spinner2:
			try {
				if (!loading.isShowing()) {
					loading = MyProgressDialog.show(Order_a_seat_Screen.this, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			new getStreetsTask().execute(1, 4);
			break;

		}

	}

	public void log(String log) {
		Log.v("MY_LOG", "" + log);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Fetches the streets served for one row's city and hour and puts them into that row's station
	 * spinner. It then applies the preserved, default or existing-order street and updates the
	 * first-load and clear-form flags for that row.
	 */
	public class getStreetsTask extends AsyncTask<Integer, Void, Integer> {

		XMLDataHandler_seatOrder_Street xmlStreetData;
		String[] Streets = null;
		/**
		 * Set to 1 only when the fetch and parse finish. onPostExecute rebuilds the list only in
		 * that case but always updates the flags and dismisses the dialog.
		 */
		int okConnect = 0;
		String wsString = null; 

		@Override
		protected Integer doInBackground(Integer... params) {
			log("getStreetsTask "+Arrays.toString(params));
			ConnectivityManager conMgr = (ConnectivityManager) Order_a_seat_Screen.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				try {
					if (params[0] == 0) {
						String cityName = RouteSpinner.getSelectedItem().toString();

						// The city name is mapped to its code through the last city reply. If no
						// city list has loaded, xmlCityData is null, the NullPointerException is
						// caught, and okConnect stays 0.
						String cityCode = xmlCityData.getcitycode(cityName);

						String time = "";

						// For city code C and hour "07:30" the URL is
						// base/ws_myway_streets/C/P/07:30. With the no-pickup entry selected, the
						// hour segment is left out and the URL ends at /P.
						if (!PickupSpinner.getSelectedItem()
								.toString()
								.matches(
										getString(R.string.without_collecting))) {

							time = "/"
									+ PickupSpinner.getSelectedItem().toString();
						}

						wsString = sharedData.getString("sw_String", "")
								+ "/ws_myway_streets/" + cityCode + "/P" + time;
						System.out.println("wsString " + wsString);
						log("wsString " + wsString);
					} else {
						String cityName = RouteSpinner2.getSelectedItem().toString();
						String cityCode = xmlCityData.getcitycode(cityName);

						String time = "";

						if (!PickupSpinner2.getSelectedItem()
								.toString()
								.matches(getString(R.string.no_dispersed))) {
							time = "/"
									+ PickupSpinner2.getSelectedItem()
											.toString();
						}

						wsString = sharedData.getString("sw_String", "")
								+ "/ws_myway_streets/" + cityCode + "/D" + time;

						log("wsString " + wsString);
					}

					URL website = new URL(wsString);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xmlStreetData = new XMLDataHandler_seatOrder_Street(
							Order_a_seat_Screen.this);
					xr.setContentHandler(xmlStreetData);
					xr.parse(new InputSource(website.openStream()));
					okConnect = 1;
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast toast = Toast.makeText(Order_a_seat_Screen.this,
								"Please connect to the internet", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
			// The returned row number tells onPostExecute which station spinner to fill.
			if (params[0] == 0)
				return 0;
			else
				return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (okConnect == 1) {

				Streets = new String[xmlStreetData.getStreetSize()];
				System.arraycopy(xmlStreetData.getStreetsNames(), 0, Streets, 0,
						xmlStreetData.getStreetSize());
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						Order_a_seat_Screen.this, R.layout.spinner_text_layout,
						Streets);
				// The previously selected station is kept if the new list still contains it;
				// otherwise the first street is selected.
				int index1 = 0;
				String station1 = (String) StationSpinner.getSelectedItem();
				boolean stationExist1 = Arrays.asList(Streets).contains(
						station1);
				if (stationExist1)
					index1 = Arrays.asList(Streets).indexOf(station1);
				log("Myway check:: stationExist 1 station|stationExist|index" + stationExist1
						+ "|" + index1 + "|" + index1);

				int index2 = 0;
				String station2 = (String) StationSpinner2.getSelectedItem();
				boolean stationExist2 = Arrays.asList(Streets).contains(
						station2);
				if (stationExist2)
					index2 = Arrays.asList(Streets).indexOf(station2);
				log("Myway check:: stationExist 2 station|stationExist|index" + stationExist2
						+ "|" + index2 + "|" + index2);
				if (result == 0) {
					StationSpinner.setAdapter(adapter);
					if (index1 != -1) {
						StationSpinner.setSelection(index1);
					}
				} else {
					StationSpinner2.setAdapter(adapter);
					if (index2 != -1) {
						StationSpinner2.setSelection(index2);
					}
				}

				if (result == 0) {
					// On the first load, or after a clear-form, the stored default street is
					// selected, unless this row's city came from the existing order.
					if ((flag == 0 && flagcityhasfound == 0 ) || (flagcityhasfound == 0 && clearformflag == 1)) {
						log("MyWay check: set street default");
						if (sharedData.contains("default_street")
								&& (xmlStreetData.checkStreetExist(sharedData
										.getString("default_street", null)))) {
							StationSpinner.setSelection(xmlStreetData
									.streetIndex(sharedData.getString(
											"default_street", null)));
							defaultstreet = xmlStreetData
									.streetIndex(sharedData.getString(
											"default_street", null));
						}

					}
				}
				if (result == 1) {
					if ((taskflag == 0   && flagcityhasfound2 == 0)||(flagcityhasfound2 == 0 && clearformflag2 == 1)) {
						log("MyWay check: set street default2");
						if (sharedData.contains("default_street")
								&& (xmlStreetData.checkStreetExist(sharedData
										.getString("default_street", null)))) {
							StationSpinner2.setSelection(xmlStreetData
									.streetIndex(sharedData.getString(
											"default_street", null)));

						}

					}
				}
				// An empty reply is replaced by a single no-streets entry, and both the spinner
				// and its arrow are made unclickable. This placeholder text is what the order
				// button and the order tasks treat as having no street.
				if (adapter.getCount() == 0) {
					log("Myway check:: adapter.getCount() == 0");
					ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(
							Order_a_seat_Screen.this,
							R.layout.spinner_text_layout);
					adapter3.add(getString(R.string.no_streets));
					if (result == 0) {
						StationSpinner.setClickable(false);
						StationSpinner.setAdapter(adapter3);
						StationArrow.setClickable(false);
					} else {
						StationSpinner2.setClickable(false);
						StationSpinner2.setAdapter(adapter3);
						StationArrow2.setClickable(false);

					}

				} else {
					if (result == 0) {
						StationSpinner.setClickable(true);
						StationArrow.setClickable(true);
					} else {
						StationSpinner2.setClickable(true);
						StationArrow2.setClickable(true);
					}
				}

				String pickstreet = getIntent().getStringExtra("pickupStreet");
				String returnstreet = getIntent().getStringExtra(
						"deployStreet");


				// The existing pickup street is applied only once, on the first pickup-row load
				// that is not part of a clear-form. timeFlag then switches later hour selections
				// to street reloads.
				if (!pickstreet.equals("") && timeFlag == 0 && result == 0
						&& clearformflag == 0) {

					log("Myway check:: pickstreet");
					StationSpinner.setSelection(adapter.getPosition(pickstreet));
					street = pickstreet;
					timeFlag = 1;
				}
				// With no existing pickup street, street takes the placeholder text, so a row that
				// shows the placeholder compares as unchanged.
				if ((getIntent().getStringExtra("pickupStreet").equals("") )) {
					log("Myway check:: pickstreet1");
					street = getString(R.string.no_streets);
					timeFlag = 1;
				}
				if (!returnstreet.equals("") && timeFlag2 == 0 && result != 0
						&& clearformflag2 == 0) {

					log("Myway check:: pickstreet2");
					StationSpinner2.setSelection(adapter
							.getPosition(returnstreet));
					street2 = returnstreet;
					timeFlag2 = 1;
				}
				if ((getIntent().getStringExtra("deployStreet").equals(""))) {
					log("Myway check:: pickstreet3");
					street2 = getString(R.string.no_streets);
					timeFlag2 = 1;
				}
			}
			// Marks this row's first load as done and ends any clear-form for it, whether or not
			// the fetch worked.
			okConnect = 0;
			if (result == 0) {
				flag = 1;
				clearformflag = 0;
			}

			else {
				taskflag = 1;
				clearformflag2 = 0;
			}

			try {

				loading.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dismissal is repeated while the dialog still reports showing. loading is replaced
			// whenever a new dialog is shown.
			try {
				if (loading.isShowing())
					loading.dismiss();
				if (loading.isShowing())
					loading.dismiss();
				if (loading.isShowing())
					loading.dismiss();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the rider's balance from base/ws_myway_balance/pass_code. Returns the handler's
	 * value, or "" when offline or when the request or parse fails.
	 */
	public class checkBalanceTask extends AsyncTask<Void, Void, String> {

		String balance;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
			String wsString = sharedData.getString("sw_String", "")
					+ "/ws_myway_balance/"
					+ sharedData.getString("pass_code", "");

			ConnectivityManager conMgr = (ConnectivityManager) Order_a_seat_Screen.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {

				try {
					URL website = new URL(wsString);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					XMLDataHandler_CheckBalance xmlBalanceCheck = new XMLDataHandler_CheckBalance(
							Order_a_seat_Screen.this);
					xr.setContentHandler(xmlBalanceCheck);
					xr.parse(new InputSource(website.openStream()));
					balance = xmlBalanceCheck.getBalance();
					return balance;

				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast toast = Toast.makeText(Order_a_seat_Screen.this,
								"Please connect to the internet", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

		public String getbalance() {
			return balance;
		}
	}

	/**
	 * Cancels an existing order by sending add_order with only the existing hour from the intent
	 * and no city or street. Argument 1 cancels the pickup and 2 the dispersion. doInBackground
	 * returns that same number on success and null otherwise.
	 */
	public class cancelOrderTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(Integer... params) {

			// A request that fails stores nothing and returns null, so no earlier answer may be
			// left to read as its outcome.
			getSharedPreferences(NEXTRIDEFILENAME, Context.MODE_PRIVATE).edit().remove("order_return_value").commit();
			ConnectivityManager conMgr = (ConnectivityManager) Order_a_seat_Screen.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				try {
					if (params[0] == 1) {
						sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
						String wsString = sharedData.getString("sw_String", "")
								+ "/ws_myway_add_order?" + "al_pass_code="
								+ sharedData.getString("pass_code", null)
								+ "&ad_order_date="
								+ getIntent().getStringExtra("date")
								+ "&at_shift_time="
								+ getIntent().getStringExtra("pickuphour")
								+ "&as_pickup=1";

						Log.i("Cancel No Deploy URL : ", wsString);
						URL website = new URL(wsString);
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						XMLOrderHandler xmlOrder = new XMLOrderHandler(
								Order_a_seat_Screen.this);
						xr.setContentHandler(xmlOrder);
						xr.parse(new InputSource(website.openStream()));
						return 1;
					} else if (params[0] == 2) {
						sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
						String wsString = sharedData.getString("sw_String", "")
								+ "/ws_myway_add_order?" + "al_pass_code="
								+ sharedData.getString("pass_code", null)
								+ "&ad_order_date="
								+ getIntent().getStringExtra("date")
								+ "&at_shift_time="
								+ getIntent().getStringExtra("deployhour")
								+ "&as_pickup=0";

						Log.i("Cancel No Pick URL : ", wsString);
						URL website = new URL(wsString);
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						XMLOrderHandler xmlOrder = new XMLOrderHandler(
								Order_a_seat_Screen.this);
						xr.setContentHandler(xmlOrder);
						xr.parse(new InputSource(website.openStream()));
						return 2;
					}
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				// Offline: the screen closes itself three seconds after the toast.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast toast = Toast.makeText(Order_a_seat_Screen.this,
								"Please connect to the internet", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						// add a delay(3000ms = 3sec)
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								Order_a_seat_Screen.this.finish();
							}
						}, 3000);

					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The outcome is read back from the NextRide preferences; a missing value counts as
			// "-2". A local keeps the sharedData field on the login file.
			SharedPreferences sharedData = getSharedPreferences(NEXTRIDEFILENAME, Context.MODE_PRIVATE);
			String cancelResult = sharedData.getString("order_return_value",
					"-2");
			int balanceNum = -1;
			try {
				balanceNum = Integer.parseInt(cancelResult);
			} catch (NumberFormatException e) {
			}
			// Examples: "-1" shows the specific refusal. "0", or "-2" when nothing was stored,
			// shows the dismissed message. "4" or "NULL" count as a cancellation and show the
			// message for the direction in result.
			if (!cancelResult.equals("NULL") && balanceNum <= 0) {
				if (cancelResult.equals("-1")) {
					Toast toast = Toast
							.makeText(
									Order_a_seat_Screen.this,
									 getString(R.string.abuse_cancellation_no_balance_or_the_wrong_code_traveler),
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(Order_a_seat_Screen.this,
							 getString(R.string.abuse_dismissed),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				if (result == 1) {

					Toast toast = Toast.makeText(Order_a_seat_Screen.this,
							getString(R.string.collection_canceled), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// The screen is left only when no order succeeded in the same click.
					// cancelflag stops the dispersion branch from starting a second navigation.
					if (flagSuccessAll == 0) {
						Intent orderIntent = null;
						if (backToPage.equals("1")) {
							orderIntent = new Intent("com.blueeii.NEXT_RIDE");
						}
						if (backToPage.equals("2")) {
							orderIntent = new Intent(
									"com.blueeii.NEXT_RIDE_NEXT");

						}
						cancelflag = 1;
						startActivity(orderIntent);
						finish();

					}
				}
				if (result == 2) {
					Toast toast = Toast.makeText(Order_a_seat_Screen.this,
							getString(R.string.dispersion_canceled), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					if (flagSuccessAll == 0 && cancelflag != 1) {
						Intent orderIntent = null;
						if (backToPage.equals("1")) {
							orderIntent = new Intent("com.blueeii.NEXT_RIDE");
						}
						if (backToPage.equals("2")) {
							orderIntent = new Intent(
									"com.blueeii.NEXT_RIDE_NEXT");

						}
						startActivity(orderIntent);
						finish();

					}
				}
			}
		}
	}

	/**
	 * Loads the cities served on the requested date and fills both city spinners on first load. It
	 * then selects the existing order's cities, or the stored default city, on the first load and
	 * again after a clear-form. Those selections fire onItemSelected, which loads the streets.
	 */
	public class getCityTask extends AsyncTask<Integer, Void, Integer> {

		String[] Cities;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(Integer... params) {

			ConnectivityManager conMgr = (ConnectivityManager) Order_a_seat_Screen.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				try {

					String date = getIntent().getStringExtra("date");

					sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
					// The URL has the shape base/ws_myway_cities/pass_code/client_code/date.
					String wsString = sharedData.getString("sw_String", "")
							+ "/ws_myway_cities/"
							+ sharedData.getString("pass_code", null)
							+ "/"
							+ sharedData.getString("client_code", null) + "/"
							+ date;
					log("wsString " + wsString);
					URL website = new URL(wsString);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xmlCityData = new XMLDataHandler_seatOrder_City(
							Order_a_seat_Screen.this);
					xr.setContentHandler(xmlCityData);
					xr.parse(new InputSource(website.openStream()));
					Cities = new String[xmlCityData.getCitiesNameSize()];
					System.arraycopy(xmlCityData.getCitiesNames(), 0, Cities, 0,
							xmlCityData.getCitiesNameSize());
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast toast = Toast.makeText(Order_a_seat_Screen.this,
								"Please connect to the internet", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			ArrayAdapter<String> adapter = null;
			try {

				adapter = new ArrayAdapter<String>(
						Order_a_seat_Screen.this, R.layout.spinner_text_layout,
						Cities);
				// Once the dispersion row's first street load is done, the city adapters are left
				// as they are, but the new adapter is still used below for position lookups.
				if (taskflag == 0) {
					RouteSpinner.setAdapter(adapter);
					RouteSpinner2.setAdapter(adapter);
				} else {
					try {
						if (loading.isShowing()) {
							loading.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// The fetch failed on the first load: there is no list to select the cities in.
			if (adapter == null) {
				loading.dismiss();
				return;
			}

			log("timeFlag "+timeFlag );
			// First load: a city from the existing order is selected by its position in the list.
			// Without one, the stored default city is selected if the reply contains it, or else
			// the first city.
			if (timeFlag == 0) {
				String pickcity = getIntent().getStringExtra("pickupCity");
				String returncity = getIntent().getStringExtra("deployCity");
				if (!pickcity.equals("")) {
					RouteSpinner.setSelection(adapter.getPosition(pickcity));
					flagcityhasfound = 1;
					city = pickcity;
				}

				else {
					city = "";

					if (sharedData.contains("default_city")) {
						if ((xmlCityData.checkCityExist(sharedData.getString(
								"default_city", "")))) {

							RouteSpinner.setSelection(xmlCityData
									.cityIndex(sharedData.getString(
											"default_city", null)));
							defaultcity = xmlCityData.cityIndex(sharedData
									.getString("default_city", null));

						} else {

							RouteSpinner.setSelection(0);
						}
					} else {

						RouteSpinner.setSelection(0);
					}
				}

				if (!returncity.equals("")) {
					RouteSpinner2
							.setSelection(adapter.getPosition(returncity));

					flagcityhasfound2 = 1;
					city2 = returncity;
				}

				else {
					city2 = "";
					if (sharedData.contains("default_city")) {
						if ((xmlCityData.checkCityExist(sharedData.getString(
								"default_city", "")))) {
							RouteSpinner2.setSelection(xmlCityData
									.cityIndex(sharedData.getString(
											"default_city", null)));

						} else {

							RouteSpinner2.setSelection(0);
						}

					}

					else {
						RouteSpinner2.setSelection(0);
					}

				}

			}
			// After a clear-form, each flagged row is reset to the stored default city.
			if (clearformflag==1||clearformflag2==1)
			{

				log("sharedData " + sharedData.contains("default_city") );

				if (sharedData.contains("default_city")
						&& clearformflag == 1) {
					log("sharedData - >  "+ sharedData.getString("default_city", ""));
					
					if ((xmlCityData.checkCityExist(sharedData.getString(
							"default_city", "")))) {
						// the selection does not change, so reload the streets directly
						if (RouteSpinner.getSelectedItem()
								.toString()
								.equals(sharedData.getString("default_city", "")))
						{
							try {
								if (!loading.isShowing()) {
									loading = MyProgressDialog.show(Order_a_seat_Screen.this,
											null, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							new getStreetsTask().execute(0, 1);
						}
						RouteSpinner
								.setSelection(xmlCityData.cityIndex(sharedData
										.getString("default_city", null)));

						defaultcity = xmlCityData.cityIndex(sharedData.getString(
								"default_city", null));

					} else {
						RouteSpinner.setSelection(0);
					}
				}
				if (sharedData.contains("default_city")
						 && clearformflag2 == 1) {
					if ((xmlCityData.checkCityExist(sharedData.getString(
							"default_city", "")))) {
						if (RouteSpinner2.getSelectedItem()
								.toString()
								.equals(sharedData.getString("default_city", "")))
						{
							try {
								if (!loading.isShowing()) {
									loading = MyProgressDialog.show(Order_a_seat_Screen.this,
											null, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							new getStreetsTask().execute(1, 2);
						} else {
							RouteSpinner2.setSelection(xmlCityData.cityIndex(sharedData
									.getString("default_city", null)));
						}

					} else {
						RouteSpinner2.setSelection(0);
					}

				} else {

					RouteSpinner2.setSelection(0);

				}

			}

		}

	}

	/**
	 * Fetches the pickup (P) and dispersion (D) hours for the date in two requests and appends a
	 * no-pickup or no-dispersion entry to the end of each list. It then fills both hour spinners,
	 * and setting their adapters starts the rest of the load chain.
	 */
	public class getShiftTimeTask extends AsyncTask<Void, Void, Integer> {
		String pickupHours[];
		String deployHours[];

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread inside execute(), so loading is set before onCreate returns.
			// Every later handler that touches the dialog depends on this.
			loading = new MyProgressDialog(Order_a_seat_Screen.this);
			loading.setCancelable(true);
			loading = loading.show(Order_a_seat_Screen.this, null, null);

		}

		@Override
		protected Integer doInBackground(Void... arg0) {

			ConnectivityManager conMgr = (ConnectivityManager) Order_a_seat_Screen.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				try {
					String date = getIntent().getStringExtra("date");

					sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
					// The URL has the shape base/ws_myway_shifts/pass_code/client_code/date/P. The
					// second request below differs only in ending with D.
					String wsString = sharedData.getString("sw_String", "")
							+ "/ws_myway_shifts/"
							+ sharedData.getString("pass_code", null)
							+ "/"
							+ sharedData.getString("client_code", null) + "/"
							+ date + "/" + "P";
					URL website = new URL(wsString);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xmlTimeData = new XMLDataHandler_seatOrder_Time(
							Order_a_seat_Screen.this);
					xr.setContentHandler(xmlTimeData);
					xr.parse(new InputSource(website.openStream()));
					pickupHours = new String[xmlTimeData.getsize()];
					System.arraycopy(xmlTimeData.getHours(), 0, pickupHours, 0,
							xmlTimeData.getsize());
					wsString = sharedData.getString("sw_String", "")
							+ "/ws_myway_shifts/"
							+ sharedData.getString("pass_code", null)
							+ "/"
							+ sharedData.getString("client_code", null) + "/"
							+ date + "/" + "D";
					website = new URL(wsString);
					spf = SAXParserFactory.newInstance();
					sp = spf.newSAXParser();
					xr = sp.getXMLReader();
					xmlTimeData = new XMLDataHandler_seatOrder_Time(
							Order_a_seat_Screen.this);
					xr.setContentHandler(xmlTimeData);
					xr.parse(new InputSource(website.openStream()));
					deployHours = new String[xmlTimeData.getsize()];
					System.arraycopy(xmlTimeData.getHours(), 0, deployHours, 0,
							xmlTimeData.getsize());

					// append the "no pickup" / "no dispersion" entries at the end
					List<String> listpickup = Arrays.asList(pickupHours);
					ArrayList<String> pickarrayList = new ArrayList<String>(listpickup);
					pickarrayList.add(pickarrayList.size(),
							getString(R.string.without_collecting));
					pickupHours = pickarrayList
							.toArray(new String[listpickup.size()]);

					List<String> listdeploy = Arrays.asList(deployHours);
					ArrayList<String> deparrayList = new ArrayList<String>(listdeploy);
					deparrayList.add(deparrayList.size(),
							getString(R.string.no_dispersed));
					deployHours = deparrayList
							.toArray(new String[listdeploy.size()]);
					return 1;
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast toast = Toast.makeText(Order_a_seat_Screen.this,
								"Please connect to the internet", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						// add a delay(3000ms = 3sec)
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								Order_a_seat_Screen.this.finish();
							}
						}, 3000);

					}
				});
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == 1) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						Order_a_seat_Screen.this, R.layout.spinner_text_layout,
						pickupHours);
				PickupSpinner.setAdapter(adapter);

				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
						Order_a_seat_Screen.this, R.layout.spinner_text_layout,
						deployHours);
				PickupSpinner2.setAdapter(adapter2);

				// The existing order's hours are selected. A missing hour selects the appended
				// last entry and leaves time or time2 empty.
				if (timeFlag == 0) {
					String picktime = getIntent().getStringExtra("pickuphour");
					String returntime = getIntent()
							.getStringExtra("deployhour");
					if (!picktime.equals("")) {

						PickupSpinner
								.setSelection(adapter.getPosition(picktime));
						time = picktime;
					} else {

						PickupSpinner.setSelection(adapter.getCount() - 1);
						time = "";
					}

					if (!returntime.equals("")) {

						PickupSpinner2.setSelection(adapter2
								.getPosition(returntime));
						time2 = returntime;
					} else {

						PickupSpinner2.setSelection(adapter2.getCount() - 1);
						time2 = "";
					}
				}

			}

		}

	}

	/**
	 * Asks the chk_order endpoint whether the chosen hour, city and street may be ordered.
	 * Argument 1 checks the pickup row with hour, and any other value checks the dispersion row
	 * with hour2. The callers treat only the reply "1" as allowed.
	 */
	public class validateShiftTask extends AsyncTask<Integer, Void, String> {
		String pickup;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			XMLDataHandler_ShiftValidate xmlShiftValidate = null;
			ConnectivityManager conMgr = (ConnectivityManager) Order_a_seat_Screen.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				try {
					sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
					String wsString;
					if (params[0] == 1) {
						pickup = "1";
						wsString = sharedData.getString("sw_String", "")
								+ "/ws_myway_chk_order?" + "al_pass_code="
								+ sharedData.getString("pass_code", null)
								+ "&ad_order_date=" + rawdatetxt
								+ "&at_shift_time=" + hour + "&as_pickup="
								+ pickup + "&as_city="
								+ URLEncoder.encode(RouteSpinner.getSelectedItem().toString(), "UTF-8") + "&as_street="
								+ URLEncoder.encode(StationSpinner.getSelectedItem().toString(), "UTF-8");

					} else {
						pickup = "0";
						wsString = sharedData.getString("sw_String", "")
								+ "/ws_myway_chk_order?" + "al_pass_code="
								+ sharedData.getString("pass_code", null)
								+ "&ad_order_date=" + rawdatetxt
								+ "&at_shift_time=" + hour2 + "&as_pickup="
								+ pickup + "&as_city="
								+ URLEncoder.encode(RouteSpinner2.getSelectedItem().toString(), "UTF-8") + "&as_street="
								+ URLEncoder.encode(StationSpinner2.getSelectedItem().toString(), "UTF-8");
					}
					URL url = new URL(wsString);
					Log.i("myWayRequestTasklog", wsString);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xmlShiftValidate = new XMLDataHandler_ShiftValidate(
							Order_a_seat_Screen.this);
					xr.setContentHandler(xmlShiftValidate);
					// The parsed reply decides the result. The second request below is read into a
					// string only so that it can be logged.
					xr.parse(new InputSource(url.openStream()));

					HttpClient client = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(wsString);
					HttpResponse httpResponse = client.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					// convert content stream to a String
					String result = readIt(is);

					Log.e("myWayRequestTasklog", "response - " + result);

					return xmlShiftValidate.getValue();
				}

				catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return xmlShiftValidate.getValue();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}
}
