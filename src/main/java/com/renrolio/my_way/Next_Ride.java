/*
 * Shows the passenger's rides for the seven days starting today and lets them open or cancel each
 * day's order. On start the activity deletes a local database, picks a header logo from stored
 * login data and, if a network is connected, runs a background task. That task downloads the
 * week's orders from the web service named in the login preferences, has them parsed into a SQLite
 * helper, and fills seven fixed table rows with pickup and return times. Each row's arrow opens
 * the order page; a horizontal swipe on the row turns that arrow into a cancel button, whose click
 * runs a second task that sends order requests and reports the outcome it reads back from shared
 * preferences. Both tasks share the single loading dialog field, and with no network the activity
 * shows a notice and closes itself after three seconds.
 */
package com.renrolio.my_way;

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
 * The class is intended to show the passenger the coming week's rides
 */
public class Next_Ride extends Activity implements OnClickListener {
    /**
     * Preferences file that cancelOrderTask clears before its requests and reads afterwards under
     * the key order_return_value.
     */
    private static final String NEXTRIDEFILENAME = "NextRide";
    /**
     * Preferences file holding login data; this class reads sw_String (the prefix of every service
     * URL), pass_code and indexLogo from it.
     */
    private static final String LOGINFILENAME="LoginData";
    /**
     * The XML parsing result
     */
    SQLiteDatabase DBRidesData;
    /**
     * Cursor over every row of the rides table, opened in XMLDataTask_NextRide.onPostExecute and
     * closed there after the loop together with the database; the per-day lookups use their own
     * cursors.
     */
    Cursor datanav;
    /**
     * Pickup values for the day currently being built. Each loop pass overwrites all three with
     * the matching row's street, city and time, or with empty strings when that day has no pickup
     * row, so they only ever hold one day's data.
     */
    String navPickupTime=null;
    String navPickupCity=null;
    String navPickupStreet=null;
    /**
     * Return values filled the same way as the pickup fields, but from rows matched on
     * relative_date with pickup '0'.
     */
    String navReturnTime=null;
    String navReturnCity=null;
    String navReturnStreet=null;
    /**
     * Flag indicating whether to refresh the page
     */
    int refresh;
    /**
     * An intent that hosts the about page
     */
    Intent about_Screen_Next_Ride;
    /**
     * Pop-up displayed while waiting for the server
     */
    MyProgressDialog loading;
    /**
     * Return button to category screen
     */
    Button back_but;
    /**
     * Button about screen
     */
    ImageButton about_Button_Next_ride;
    /**
     * Table in the layout that holds the header and the seven day rows; the rows themselves are
     * looked up by their own ids in onPostExecute.
     */
    TableLayout SQLTable;
    /**
     * Label of the rides period
     */
    TextView nextText;
    /**
     * Background screen
     */
    RelativeLayout mainLayout;
    /**
     * Button for next week
     */
    ImageButton nextButton;
    /**
     * Button for last week
     */
    ImageButton lastButton;
    /**
     * Header image whose drawable setLogo chooses from the stored logo index.
     */
    ImageView Logo;
    /**
     * Points to whichever preferences file was loaded last, LoginData or NextRide, since different
     * methods reassign it to both; every read in this class comes right after such a reassignment.
     */
    SharedPreferences sharedData;
    /**
     * SQLLite database that contains the week's journeys
     */
    DatabaseHelper_NextRide dbCheck;


    ActivitySwipeDetector activitySwipeDetector;

    /**
     * Builds the screen in a fixed order: initialize must find the views before setLogo sets the
     * image and before click listeners are attached. The download task starts only when a network
     * reports connected. Here, only the back and next-week buttons get this activity as their
     * click listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.next_ride);
        //Create initialization
        initialize();
        sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
        //Set the logo of the browser activity
        setLogo();
        //Sets to not refresh the page
        refresh=0;
        //check connection
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; the check below treats that
        // the same as a network that is not connected, and both lead to the notice and delayed
        // close.
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // An exception from starting the task is only printed; the activity then stays open
            // without loaded rows.
            try {
                //Run the bakund process of checking the weekly journeys and updating the SQLLite database
                new XMLDataTask_NextRide().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            //Pop-up and inform the user that there is no connection
            Toast toast = Toast.makeText(Next_Ride.this, "Please connect to the internet",Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            //Close the activity after a delay
            Handler handler = new Handler();
            // The three-second delay keeps the activity open while the toast shows, then finish
            // closes it. The buttons wired below still respond during that time.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000); // 3 seconds
        }

        //Check clicks on the buttons
        back_but.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }
    //-------------------------------------------------------------
    /**
     * Set the logo of the browser activity
     */
    private void setLogo() {
        sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
        // indexLogo is compared as text. "1" through "10" each select one drawable and clear
        // logoflag. Any other value, including the empty default when the key is missing, leaves
        // logoflag at 1.
        int logoflag=1;
        String logoIndex=sharedData.getString("indexLogo", "");

        try {
            if (logoIndex.equals("1")) {
                Logo.setImageResource(R.drawable.maya50);
                logoflag=0;
            }
            if (logoIndex.equals("2")) {
                Logo.setImageResource(R.drawable.mash50);
                logoflag=0;
            }
            if (logoIndex.equals("3")) {
                Logo.setImageResource(R.drawable.bon50);
                logoflag=0;
            }
            if (logoIndex.equals("4")) {
                Logo.setImageResource(R.drawable.egged50);
                logoflag=0;
            }
            if (logoIndex.equals("5")) {
                Logo.setImageResource(R.drawable.egged2_50);
                logoflag=0;
            }
            if (logoIndex.equals("6")) {
                Logo.setImageResource(R.drawable.sufa50);
                logoflag=0;
            }
            if (logoIndex.equals("7")) {
                Logo.setImageResource(R.drawable.rongal50);
                logoflag=0;
            }
            if (logoIndex.equals("8")) {
                Logo.setImageResource(R.drawable.si50);
                logoflag=0;
            }
            if (logoIndex.equals("9")) {
                Logo.setImageResource(R.drawable.amnon50);
                logoflag=0;
            }
            if (logoIndex.equals("10")) {
                Logo.setImageResource(R.drawable.yaron50);
                logoflag=0;
            }
            // Still 1 only when none of the ten indexes matched, for example "11" or "", so the
            // fallback image is shown.
            if(logoflag==1){
                Logo.setImageResource(R.drawable.yit50);
            }
        } catch (NullPointerException e) {
            // A NullPointerException, such as from a Logo view that findViewById did not find, is
            // printed, and the header is left without a chosen image.
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------------
    /**
     * Create initialization
     */
    private void initialize() {
        // Deletes the app database named ridesDB each time the screen is created, before any view
        // lookup or download, so nothing stored under that name by an earlier visit remains.
        deleteDatabase("ridesDB");
        back_but = (Button) findViewById(R.id.Back_Button_Next);
        about_Button_Next_ride = (ImageButton) findViewById(R.id.about_Button_Next_Ride);
        // The about intent is built once, resolved by its action string, and reused by each click
        // that reaches the about case in onClick.
        about_Screen_Next_Ride = new Intent("com.blueeii.ABOUT");
        SQLTable = (TableLayout) findViewById(R.id.main_table);
        nextText = (TextView) findViewById(R.id.Next_Text);
        mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
       nextButton = (ImageButton) findViewById(R.id.nextweek);
        lastButton = (ImageButton) findViewById(R.id.lastweek);

        Logo = (ImageView) findViewById(R.id.NextRideLogo);
    }
    //------------------------------------------------------------------
    /**
     * Checking button click events
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each day row's arrow has its own anonymous listener
        // and is renumbered to 100000 and up, so arrow clicks never reach this switch.
        switch (v.getId()) {
            case R.id.Back_Button_Next:
                Intent mainintent = new Intent("com.blueeii.MAIN_MENU");
                startActivity(mainintent);
                // Finishing after startActivity removes this screen from the back stack, so going
                // back from the main menu does not return to this week.
                finish();
                break;
            case R.id.about_Button_Next_Ride:
                // Unlike the other cases, the about screen opens on top without finishing this
                // one, so returning from it shows the loaded week again.
                startActivity(about_Screen_Next_Ride);
                break;

            case R.id.nextweek:
                // Opens the following week's screen by its action string and closes this one.
                Intent next=new Intent("com.blueeii.NEXT_RIDE_NEXT");
                startActivity(next);
                finish();
                break;
            default:
                break;

        }
    }




    /**
     * Back navigation ends in the main menu rather than in whatever activity lies below this one.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default; the main menu is started
        // afterwards so it becomes the visible screen.
        super.onBackPressed();
        Intent mainintent = new Intent("com.blueeii.MAIN_MENU");
        startActivity(mainintent);
    }

    //-------------------------------------------------------------------------------
    /**
     * Canceling the order from the list
     *
     */
    public class cancelOrderTask extends AsyncTask<String, Void, String> {
        /**
         * PreExecute function that activates code before the AsynTask run of the #doInBackground function.
         * Pop-up before waiting for the result
         */
        @Override
        protected void onPreExecute() {
            // Shows the waiting dialog in the shared loading field, which this task's
            // onPostExecute dismisses after reading the result.
            super.onPreExecute();
            loading = MyProgressDialog.show(Next_Ride.this, null, null);
        }
        /**
         * Run the background process
         *
         */
        @Override
        protected String doInBackground(String... params) {
            // s ends as the last URL sent. It stays null when neither time is set or when an
            // exception comes before the assignment. onPostExecute does not use it, because the
            // outcome is read from preferences instead.
            String s = null;
            String wsString = null;
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            // A request that fails stores nothing, so no earlier answer may be left to read.
            getSharedPreferences(NEXTRIDEFILENAME, Context.MODE_PRIVATE).edit().remove("order_return_value").commit();
            // The network state is read again at run time, independently of the check made in
            // onCreate when the screen loaded.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                try {
                    // params must hold three entries: date, pickup time and return time. Each
                    // time that is set sends its own order request, with as_pickup 1 for the
                    // pickup and 0 for the return. An empty time (no order that side) sends none.
                    if(params[1]!=null && !params[1].equals("")) {
                        // The URL is built by plain concatenation of the stored prefix, the pass
                        // code and the given date and time. A missing pass_code key puts the text
                        // "null" into the query, because Java turns a null String into "null" when
                        // concatenating.
                        sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
                        //Forms the pass code, date and pickup time into the order URL

                        wsString = sharedData.getString("sw_String", "") + "/ws_myway_add_order?" + "al_pass_code=" + sharedData.getString("pass_code", null) + "&ad_order_date=" + params[0] + "&at_shift_time=" + params[1]+ "&as_pickup="+1 ;
                        //Send the request and parse the result
                        URL website = new URL(wsString);
                        // Each request uses a fresh SAX parser whose content handler is an
                        // XMLOrderHandler bound to this activity; the parse itself returns nothing
                        // to this method.
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        XMLOrderHandler xmlOrder = new XMLOrderHandler(Next_Ride.this);
                        xr.setContentHandler(xmlOrder);
                        // openStream blocks on the network, so this runs in doInBackground. An
                        // IOException or SAXException here also skips the return-time request,
                        // since both requests share one try block.
                        xr.parse(new InputSource(website.openStream()));

                    }if(params[2]!=null && !params[2].equals("")) {
                        // With both times set, the pickup request is sent and parsed first and the
                        // return request second, so the return response is always parsed last.
                        sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
                        //Forms the pass code, date and return time into the order URL

                        wsString = sharedData.getString("sw_String", "") + "/ws_myway_add_order?" + "al_pass_code=" + sharedData.getString("pass_code", null) + "&ad_order_date=" + params[0] + "&at_shift_time=" + params[2]+ "&as_pickup="+0 ;
                        //Send the request and parse the result
                        URL website = new URL(wsString);
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        XMLOrderHandler xmlOrder = new XMLOrderHandler(Next_Ride.this);
                        xr.setContentHandler(xmlOrder);
                        xr.parse(new InputSource(website.openStream()));

                    }
                    s = wsString;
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
                // Toasts and the Handler timer need the main thread, so the notice is posted with
                // runOnUiThread. The Handler created inside run is therefore bound to the main
                // looper.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Popup notifying the user of no network connection
                        Toast toast = Toast.makeText(Next_Ride.this, "Please connect to the internet", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        //Close the activity after a delay
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 3000); // 3 seconds
                    }
                });
            }
            return s;
        }
        /**
         * PostExecute A function that activates the code that needs to run after the #doInBackground function has finished
         *
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            sharedData = getSharedPreferences(NEXTRIDEFILENAME, Context.MODE_PRIVATE);
            // When no answer was stored, the default "-2" is read. It is not "NULL", parses to -2,
            // which is not above zero, and is not "-1", so it falls to the last branch.
            String cancelResult = sharedData.getString("order_return_value", "-2");
            // balanceNum stays -1 when the text is not a number. That does not select the "-1"
            // branch, which compares the original text: "abc" goes to the last branch, "3" gives
            // balanceNum 3 and the success branch, and "0" goes to the last branch.
            int balanceNum = -1;
            try {
                balanceNum = Integer.parseInt(cancelResult);
            } catch (NumberFormatException e) {

            }
            //Pop-ups marking the result of the cancellation
            if (cancelResult.equals("NULL") || balanceNum > 0) {
                // Success is the literal text NULL or any positive number. The screen is then
                // reopened through the NEXT_RIDE action and this instance is finished.
                Toast toast = Toast.makeText(Next_Ride.this, getString(R.string.the_order_was_canceled), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                //Page refresh
                Intent intent = new Intent("com.blueeii.NEXT_RIDE");
                startActivity(intent);
                finish();
            } else if (cancelResult.equals("-1")) {
                // Only the exact text "-1" selects this message; the rows and the swiped button
                // stay as they were.
                Toast toast = Toast.makeText(Next_Ride.this, getString(R.string.abuse_cancellation_no_balance_or_the_wrong_code_traveler), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {

                // Every other answer ends here, including the "-2" default, zero, negative numbers
                // other than -1, and non-numeric text.
                Toast toast = Toast.makeText(Next_Ride.this, getString(R.string.abuse_dismissed), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            // Dismissed on each of the three branches, after the success branch has already called
            // finish.
            loading.dismiss();

        }
    }


    /**
     * Parse weekly journeys
     *
     */
    public class XMLDataTask_NextRide extends AsyncTask<Void, Void, DatabaseHelper_NextRide> {
        /**
         * Shows the loading dialog; both return paths of onPostExecute dismiss it, including the
         * failed download.
         */
        @Override
        protected void onPreExecute() {
            loading = MyProgressDialog.show(Next_Ride.this, null, null);
        }
        /**
         * Requests the orders from today to seven days ahead and hands the open stream to
         * XmlPullParsing, whose database helper is returned for the main thread to query.
         */
        @Override
        protected DatabaseHelper_NextRide doInBackground(Void... params) {
            //Set the current date in the method first
            long yourDateMillis = System.currentTimeMillis();
            Time yourDate = new Time();
            yourDate.set(yourDateMillis);

            // Time.format uses strftime patterns, so this gives a year-month-day text with
            // zero-padded month and day, the same shape later used to match order_date and
            // relative_date.
            String formattedDate = yourDate.format("%Y-%m-%d");

            //Set the date seven days to go in the method
            //7 days from today
            long yourDateMillis2 = System.currentTimeMillis()+604800000;
            // 604800000 ms is 7 × 24 × 60 × 60 × 1000, so the range ends on the same weekday one
            // week later; both ends go into the request path.
            Time yourDate2 = new Time();
            yourDate2.set(yourDateMillis2);

            String formattedDate2 = yourDate2.format("%Y-%m-%d");

            XmlPullParsing xpp = null;
            try {
                // The path has the form prefix/ws_myway_pass_orders/passcode/start/end. The prefix
                // is the empty string when sw_String is missing, which leaves a URL without a
                // host.
                sharedData = getSharedPreferences(LOGINFILENAME, Context.MODE_PRIVATE);
                //A URL that contains a list of weekly journeys.
                String wsRideString = sharedData.getString("sw_String", "")+"/ws_myway_pass_orders/"+sharedData.getString("pass_code", null) + "/" +formattedDate+ "/" +formattedDate2;
                // Opening the stream and giving it to XmlPullParsing both happen on this
                // background thread, because reading from the network blocks.
                xpp = new XmlPullParsing(new URL(wsRideString).openStream(), Next_Ride.this);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This is null when the URL is malformed or the stream cannot be opened, and
            // onPostExecute then only closes the dialog.
            return xpp != null ? xpp.getDBHelper() : null;
        }

        /**
         * Runs on the main thread and fills the seven fixed rows from the helper's database, one
         * day per loop pass, then shows the week arrows.
         */
        @Override
        protected void onPostExecute(DatabaseHelper_NextRide DBdata) {
            super.onPostExecute(DBdata);
            // On this path the week arrows stay hidden and the rows keep their layout text.
            if (DBdata == null) {
                loading.dismiss();
                return;
            }

            // The same database handle serves all fourteen per-day queries, two for each of the
            // seven days, and is closed only after the loop.
            DBRidesData = DBdata.getWritableDatabase();
            // Opened here and closed after the loop together with the database.
            datanav = DBRidesData.rawQuery("SELECT * FROM rides", null);
            datanav.moveToFirst();
            TableRow tr_head = (TableRow) Next_Ride.this.findViewById(R.id.headers);
            // The header row and its labels are renumbered to 10 and 20 to 23. Once changed,
            // findViewById with their layout ids no longer finds them, so this block works only on
            // a freshly inflated layout.
            tr_head.setId(10);
            TextView blank = (TextView) findViewById(R.id.label_blank);
            blank.setId(23);
            TextView label_return = (TextView) findViewById(R.id.label_return);
            label_return.setId(22);
            TextView label_pickup = (TextView) findViewById(R.id.label_pickup);
            label_pickup.setId(21);
            TextView label_date = (TextView) findViewById(R.id.label_date);
            label_date.setId(20);
            //Add title

            for (int i = 0; i <= 6; i++) {
                //generate seven consecutive dates


                long yourDateMillis2 = System.currentTimeMillis()+i * 24 * 60 * 60 * 1000;
                // i × 86400000 ms steps one day at a time from now. The largest step, 6 × 86400000
                // = 518400000, fits in an int, so the int product cannot overflow before it is
                // added to the long.
                Time yourDate2 = new Time();
                yourDate2.set(yourDateMillis2);

                String formattedDate = yourDate2.format("%Y-%m-%d");
                // The text is parsed back in the default time zone, the same zone Time used to
                // format it, so parsed falls on the same calendar day.
                DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                inputFormat.setTimeZone(TimeZone.getDefault());
                // Turns the parsed date into two-digit day, month and year separated by dots, used
                // for the row label, the header and the order page.
                DateFormat outputFormat = new SimpleDateFormat("dd.MM.yy");
                java.util.Date parsed = null;
                try {
                    parsed = inputFormat.parse(formattedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                final String outputText = outputFormat.format(parsed);
                // The weekday name is formatted in the device's language. Only the seven English
                // names are replaced by string resources; any other name is shown exactly as
                // formatted.
                String day = android.text.format.DateFormat.format("EEEE", parsed).toString();

                String dayText;
                if (day.equals("Sunday"))
                    day = getString(R.string.first);
                if (day.equals("Monday"))
                    day = getString(R.string.other);
                if (day.equals("Tuesday"))
                    day = getString(R.string.third);
                if (day.equals("Wednesday"))
                    day = getString(R.string.fourth);
                if (day.equals("Thursday"))
                    day = getString(R.string.fifth);
                if (day.equals("Friday"))
                    day = getString(R.string.friday);
                if (day.equals("Saturday"))
                    day = getString(R.string.sabbath);
                dayText = day;
                // The header label is written in two steps: on the first day it becomes the title
                // and that date, and on the last day "-" and the last date are appended.
                if (i == 0)
                    nextText.setText(getString(R.string.the_following_trips) + " " + outputText);
                if (i == 6)
                    nextText.setText(nextText.getText().toString() + "-" + outputText);
                //---pickup checkboxes-------------------------------------

                Cursor cur = DBRidesData.rawQuery("SELECT * FROM rides WHERE order_date='"
                        + formattedDate + "'" + " AND " + "pickup=" + "'1'", null);
                // Pickup rows are matched on order_date with pickup '1', and only the first
                // matching row is used. Columns are read by position: 1 street, 2 city, 3 time.
                if (cur != null  && cur.moveToFirst()) {
                    // Found dao in DB
                    navPickupTime = cur.getString(3);
                    navPickupCity = cur.getString(2);
                    navPickupStreet = cur.getString(1);
                } else {
                    // A day without a pickup gets empty strings, which the row shows as a blank
                    // label and the order page receives as empty extras.
                    navPickupTime="";
                    navPickupCity="";
                    navPickupStreet="";
                }
                // Per-day copies are taken because the nav fields change on the next pass, while
                // the click listener and swipe detector created below must keep this day's values.
                String pickupTime=navPickupTime;
                String pickupCity=navPickupCity;
                String pickupStreet=navPickupStreet;
                cur.close();

                //---retern-------------------------------------------------

                cur = DBRidesData.rawQuery("SELECT * FROM rides WHERE relative_date='"
                        + formattedDate + "'" + " AND " + "pickup=" + "'0'", null);
                // Return rows are matched on relative_date instead of order_date, with pickup '0'.
                // The same column positions are read as for the pickup.
                if (cur != null && cur.moveToFirst()) {
                    // Found dao in DB
                    navReturnTime = cur.getString(3);
                    navReturnCity = cur.getString(2);
                    navReturnStreet = cur.getString(1);
                } else {
                    navReturnTime="";
                    navReturnCity="";
                    navReturnStreet="";
                }
                String returnTime=navReturnTime;
                String returnCity=navReturnCity;
                String returnStreet=navReturnStreet;
                cur.close();
                //-------------------------------------------------------------------
                switch (i) {
                    // Each case wires one fixed layout row, so i must stay within 0 to 6. The
                    // cases differ only in the view ids they look up and the row id they assign.
                    case 0:
                        TableRow tr1 = (TableRow) findViewById(R.id.date1);
                        final ImageButton buttonImage1 = (ImageButton) findViewById(R.id.ImageButton1);
                        TextView labelRETURN1 = (TextView) findViewById(R.id.retText1);
                        TextView labelPICKUP1 = (TextView) findViewById(R.id.pickText1);
                        TextView labelDATE1 = (TextView) findViewById(R.id.dateText1);
                        TextView labelDAY1= (TextView) findViewById(R.id.dayText1);
                        // Views are renumbered after lookup: the row to i+1, the arrow to
                        // 100000+i, and the return, pickup and date labels to 10000+i, 1000+i and
                        // 100+i. For i = 0 that gives 1, 100000, 10000, 1000 and 100. The day
                        // label keeps its layout id.
                        tr1.setId(1);
                        buttonImage1.setId(100000 + i);
                        labelRETURN1.setId(i + 10000);
                        labelPICKUP1.setId(i + 1000);
                        labelDATE1.setId(i + 100);
                        // The arrow opens the order page with this day's label and query date plus
                        // the pickup and return details, sets "page" to "1", and finishes this
                        // screen. A later swipe on the row replaces this listener through
                        // setOnClickListener.
                        buttonImage1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
                                showpage.putExtra("labelText", outputText);
                                showpage.putExtra("date", formattedDate);
                                showpage.putExtra("pickuphour", pickupTime);
                                showpage.putExtra("pickupCity",pickupCity);
                                showpage.putExtra("pickupStreet",pickupStreet);
                                showpage.putExtra("deployhour", returnTime);
                                showpage.putExtra("deployCity",returnCity);
                                showpage.putExtra("deployStreet",returnStreet);
                                showpage.putExtra("page", "1");
                                refresh=1;
                                startActivity(showpage);
                                finish();
                            }
                        });
                        // The labels show the nav fields, which at this point still equal this
                        // day's copies.
                        labelRETURN1.setText(navReturnTime);
                        labelPICKUP1.setText(navPickupTime);
                        labelDATE1.setText(outputText);
                        labelDAY1.setText(dayText);
                        // The detector gets this day's values and this row's arrow, so swipes on
                        // one row change only that row's button.
                        tr1.setOnTouchListener(new ActivitySwipeDetector(Next_Ride.this,buttonImage1,formattedDate,outputText,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));
                        break;

                    case 1:
                        // Same wiring as case 0 for the second day: the row id becomes 2, the
                        // arrow 100001, and the labels 10001, 1001 and 101.
                        TableRow tr2 = (TableRow) findViewById(R.id.date2);
                        final ImageButton buttonImage2 = (ImageButton) findViewById(R.id.ImageButton2);
                        TextView labelRETURN2 = (TextView) findViewById(R.id.retText2);
                        TextView labelPICKUP2 = (TextView) findViewById(R.id.pickText2);
                        TextView labelDATE2 = (TextView) findViewById(R.id.dateText2);
                        TextView labelDAY2 = (TextView) findViewById(R.id.dayText2);
                        tr2.setId(2);
                        buttonImage2.setId(100000 + i);
                        labelRETURN2.setId(i + 10000);
                        labelPICKUP2.setId(i + 1000);
                        labelDATE2.setId(i + 100);
                        buttonImage2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
                                showpage.putExtra("labelText", outputText);
                                showpage.putExtra("date", formattedDate);
                                showpage.putExtra("pickuphour", pickupTime);
                                showpage.putExtra("pickupCity",pickupCity);
                                showpage.putExtra("pickupStreet",pickupStreet);
                                showpage.putExtra("deployhour", returnTime);
                                showpage.putExtra("deployCity",returnCity);
                                showpage.putExtra("deployStreet",returnStreet);
                                showpage.putExtra("page", "1");
                                refresh=1;
                                startActivity(showpage);
                                finish();
                            }
                        });
                        labelRETURN2.setText(navReturnTime);
                        labelPICKUP2.setText(navPickupTime);
                        labelDATE2.setText(outputText);
                        labelDAY2.setText(dayText);
                        tr2.setOnTouchListener(new ActivitySwipeDetector(Next_Ride.this,buttonImage2,formattedDate,outputText,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));
                        break;
                    case 2:
                        // Third day: the row id becomes 3, the arrow 100002, and the labels 10002,
                        // 1002 and 102.
                        TableRow tr3 = (TableRow) findViewById(R.id.date3);
                        final ImageButton buttonImage3 = (ImageButton) findViewById(R.id.ImageButton3);
                        TextView labelRETURN3 = (TextView) findViewById(R.id.retText3);
                        TextView labelPICKUP3 = (TextView) findViewById(R.id.pickText3);
                        TextView labelDATE3= (TextView) findViewById(R.id.dateText3);
                        TextView labelDAY3 = (TextView) findViewById(R.id.dayText3);
                        tr3.setId(3);
                        buttonImage3.setId(100000 + i);
                        labelRETURN3.setId(i + 10000);
                        labelPICKUP3.setId(i + 1000);
                        labelDATE3.setId(i + 100);
                        buttonImage3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
                                showpage.putExtra("labelText", outputText);
                                showpage.putExtra("date", formattedDate);
                                showpage.putExtra("pickuphour", pickupTime);
                                showpage.putExtra("pickupCity",pickupCity);
                                showpage.putExtra("pickupStreet",pickupStreet);
                                showpage.putExtra("deployhour", returnTime);
                                showpage.putExtra("deployCity",returnCity);
                                showpage.putExtra("deployStreet",returnStreet);
                                showpage.putExtra("page", "1");
                                refresh=1;
                                startActivity(showpage);
                                finish();
                            }
                        });
                        labelRETURN3.setText(navReturnTime);
                        labelPICKUP3.setText(navPickupTime);
                        labelDATE3.setText(outputText);
                        labelDAY3.setText(dayText);
                        tr3.setOnTouchListener(new ActivitySwipeDetector(Next_Ride.this,buttonImage3,formattedDate,outputText,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));
                        break;
                    case 3:
                        // Fourth day: the row id becomes 4 and the arrow 100003.
                        TableRow tr4 = (TableRow) findViewById(R.id.date4);
                        final ImageButton buttonImage4 = (ImageButton) findViewById(R.id.ImageButton4);
                        TextView labelRETURN4 = (TextView) findViewById(R.id.retText4);
                        TextView labelPICKUP4 = (TextView) findViewById(R.id.pickText4);
                        TextView labelDATE4 = (TextView) findViewById(R.id.dateText4);
                        TextView labelDAY4 = (TextView) findViewById(R.id.dayText4);
                        tr4.setId(4);
                        buttonImage4.setId(100000 + i);
                        labelRETURN4.setId(i + 10000);
                        labelPICKUP4.setId(i + 1000);
                        labelDATE4.setId(i + 100);
                        buttonImage4.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
                                showpage.putExtra("labelText", outputText);
                                showpage.putExtra("date", formattedDate);
                                showpage.putExtra("pickuphour", pickupTime);
                                showpage.putExtra("pickupCity",pickupCity);
                                showpage.putExtra("pickupStreet",pickupStreet);
                                showpage.putExtra("deployhour", returnTime);
                                showpage.putExtra("deployCity",returnCity);
                                showpage.putExtra("deployStreet",returnStreet);
                                showpage.putExtra("page", "1");
                                refresh=1;
                                startActivity(showpage);
                                finish();
                            }
                        });
                        labelRETURN4.setText(navReturnTime);
                        labelPICKUP4.setText(navPickupTime);
                        labelDATE4.setText(outputText);
                        labelDAY4.setText(dayText);
                        tr4.setOnTouchListener(new ActivitySwipeDetector(Next_Ride.this,buttonImage4,formattedDate,outputText,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));

                        break;

                    case 4:
                        // Fifth day: the row id becomes 5 and the arrow 100004.
                        TableRow tr5 = (TableRow) findViewById(R.id.date5);
                        final ImageButton buttonImage5 = (ImageButton) findViewById(R.id.ImageButton5);
                        TextView labelRETURN5 = (TextView) findViewById(R.id.retText5);
                        TextView labelPICKUP5 = (TextView) findViewById(R.id.pickText5);
                        TextView labelDATE5 = (TextView) findViewById(R.id.dateText5);
                        TextView labelDAY5 = (TextView) findViewById(R.id.dayText5);
                        tr5.setId(5);
                        buttonImage5.setId(100000 + i);
                        labelRETURN5.setId(i + 10000);
                        labelPICKUP5.setId(i + 1000);
                        labelDATE5.setId(i + 100);
                        buttonImage5.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
                                showpage.putExtra("labelText", outputText);
                                showpage.putExtra("date", formattedDate);
                                showpage.putExtra("pickuphour", pickupTime);
                                showpage.putExtra("pickupCity",pickupCity);
                                showpage.putExtra("pickupStreet",pickupStreet);
                                showpage.putExtra("deployhour", returnTime);
                                showpage.putExtra("deployCity",returnCity);
                                showpage.putExtra("deployStreet",returnStreet);
                                showpage.putExtra("page", "1");
                                refresh=1;
                                startActivity(showpage);
                                finish();
                            }
                        });
                        labelRETURN5.setText(navReturnTime);
                        labelPICKUP5.setText(navPickupTime);
                        labelDATE5.setText(outputText);
                        labelDAY5.setText(dayText);
                        tr5.setOnTouchListener(new ActivitySwipeDetector(Next_Ride.this,buttonImage5,formattedDate,outputText,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));

                        break;

                    case 5:
                        // Sixth day: the row id becomes 6 and the arrow 100005.
                        TableRow tr6 = (TableRow) findViewById(R.id.date6);
                        final ImageButton buttonImage6 = (ImageButton) findViewById(R.id.ImageButton6);
                        TextView labelRETURN6 = (TextView) findViewById(R.id.retText6);
                        TextView labelPICKUP6 = (TextView) findViewById(R.id.pickText6);
                        TextView labelDATE6 = (TextView) findViewById(R.id.dateText6);
                        TextView labelDAY6 = (TextView) findViewById(R.id.dayText6);
                        tr6.setId(6);
                        buttonImage6.setId(100000 + i);
                        labelRETURN6.setId(i + 10000);
                        labelPICKUP6.setId(i + 1000);
                        labelDATE6.setId(i + 100);
                        buttonImage6.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
                                showpage.putExtra("labelText", outputText);
                                showpage.putExtra("date", formattedDate);
                                showpage.putExtra("pickuphour", pickupTime);
                                showpage.putExtra("pickupCity",pickupCity);
                                showpage.putExtra("pickupStreet",pickupStreet);
                                showpage.putExtra("deployhour", returnTime);
                                showpage.putExtra("deployCity",returnCity);
                                showpage.putExtra("deployStreet",returnStreet);
                                showpage.putExtra("page", "1");
                                refresh=1;
                                startActivity(showpage);
                                finish();
                            }
                        });
                        labelRETURN6.setText(navReturnTime);
                        labelPICKUP6.setText(navPickupTime);
                        labelDATE6.setText(outputText);
                        labelDAY6.setText(dayText);
                        tr6.setOnTouchListener(new ActivitySwipeDetector(Next_Ride.this,buttonImage6,formattedDate,outputText,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));

                        break;

                    case 6:
                        // Last day, i = 6, whose date also closes the header label: the row id
                        // becomes 7 and the arrow 100006.
                        TableRow tr7 = (TableRow) findViewById(R.id.date7);
                        final ImageButton buttonImage7 = (ImageButton) findViewById(R.id.ImageButton7);
                        TextView labelRETURN7 = (TextView) findViewById(R.id.retText7);
                        TextView labelPICKUP7 = (TextView) findViewById(R.id.pickText7);
                        TextView labelDATE7 = (TextView) findViewById(R.id.dateText7);
                        TextView labelDAY7 = (TextView) findViewById(R.id.dayText7);
                        tr7.setId(7);
                        buttonImage7.setId(100000 + i);
                        labelRETURN7.setId(i + 10000);
                        labelPICKUP7.setId(i + 1000);
                        labelDATE7.setId(i + 100);
                        buttonImage7.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
                                showpage.putExtra("labelText", outputText);
                                showpage.putExtra("date", formattedDate);
                                showpage.putExtra("pickuphour", pickupTime);
                                showpage.putExtra("pickupCity",pickupCity);
                                showpage.putExtra("pickupStreet",pickupStreet);
                                showpage.putExtra("deployhour", returnTime);
                                showpage.putExtra("deployCity",returnCity);
                                showpage.putExtra("deployStreet",returnStreet);
                                showpage.putExtra("page", "1");
                                refresh=1;
                                startActivity(showpage);
                                finish();
                            }
                        });
                        labelRETURN7.setText(navReturnTime);
                        labelPICKUP7.setText(navPickupTime);
                        labelDATE7.setText(outputText);
                        labelDAY7.setText(dayText);
                        tr7.setOnTouchListener(new ActivitySwipeDetector(Next_Ride.this,buttonImage7,formattedDate,outputText,dayText,pickupTime,pickupCity,pickupStreet,returnTime,returnCity,returnStreet));


                        break;

                    // Not reached, since the loop runs i only from 0 to 6.
                    default:
                        break;

                }//end of switch


            }//end of for
            // Closed only after all fourteen lookups; each per-day cursor was already closed
            // inside the loop.
            DBRidesData.close();
            datanav.close();

            // The week arrows are shown only after a successful load, because the failure path
            // above returns before this point.
            nextButton.setVisibility(View.VISIBLE);
            lastButton.setVisibility(View.VISIBLE);
            loading.dismiss();
        }


    }
    //------------------------------------------------------------------------------
    /**
     * Detects horizontal swipes on a table row
     *
     */
    public class ActivitySwipeDetector implements OnTouchListener {
        /**
         * The row's arrow button. onTouch passes this field to both swipe handlers, so they always
         * act on the same view.
         */
        ImageButton arrowButton;
        /**
         * Day values copied at construction: query date, display date, weekday text, and pickup
         * and return time, city and street. Later changes to the nav fields do not reach them.
         */
        String formdate;
        String parsedDate;
        String parsedDay;
        String pickTime;
        String pickCity;
        String pickStreet;
        String retTime;
        String retCity;
        String retStreet;
        static final String logTag = "ActivitySwipeDetector";

        /**
         * Minimum horizontal travel, in the units of MotionEvent.getX, for a swipe to count. A
         * move of exactly 160 does not count.
         */
        static final int MIN_DISTANCE = 160;
        /**
         * Set on ACTION_DOWN and ACTION_UP of one gesture. The vertical values are recorded, but
         * the swipe decision uses only x.
         */
        private float downX, downY, upX, upY;

        /**
         * Stores what the swipe handlers need to rebuild the order intent or the cancel request
         * without querying the rides table again.
         */
        public ActivitySwipeDetector(Context cont,ImageButton button,String formatDate, String outputText,String dayText,String pickupTime,String pickupCity,String pickupStreet,String returnTime,String returnCity,String returnStreet) {
            this.arrowButton = button;
            this.formdate = formatDate;
            this.parsedDate = outputText;
            this.parsedDay=dayText;
            this.pickTime=pickupTime;
            this.pickCity=pickupCity;
            this.pickStreet=pickupStreet;
            this.retTime=returnTime;
            this.retCity=returnCity;
            this.retStreet=returnStreet;
        }

        /**
         * Turns the row button into a cancel button that cancels the day's order
         *
         */
        public void onRightToLeftSwipe(ImageButton arrowbutton) {
            // Width and height are read before the image changes and passed on as maximum sizes,
            // tying the cancel image to the arrow's current size.
            int widthSize = arrowbutton.getWidth();
            int heightSize = arrowbutton.getHeight();
            arrowbutton.setImageResource(R.drawable.cancel_button);
            arrowbutton.setMaxWidth(widthSize);
            arrowbutton.setMaxHeight(heightSize);
            arrowbutton.setPadding(3, 10, 3, 15);
            // Replaces the arrow's order-page listener, so a click on this row now cancels instead
            // of opening the order page.
            arrowbutton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh=1;//flag to indicate if you should refresh the activity

                    // A new task is created for each click, since an AsyncTask instance can run
                    // only once; every click sends its own requests.
                    new cancelOrderTask().execute(formdate, pickTime, retTime);
                }
            });
        }

        /**
         * Turns the row button back into the arrow that opens the order page
         *
         */
        public void onLeftToRightSwipe(ImageButton arrowbutton) {
            // Restores the arrow image, its padding, and an order-page listener with the same
            // extras as the one set when the row was built.
            arrowButton.setImageResource(R.drawable.choose_arrow);
            arrowButton.setPadding(3, 1, 3, 1);
            arrowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent showpage = new Intent("com.blueeii.ORDER_RIDE");
                    showpage.putExtra("labelText", parsedDate);
                    showpage.putExtra("date", formdate);
                    showpage.putExtra("pickuphour", pickTime);
                    showpage.putExtra("pickupCity",pickCity);
                    showpage.putExtra("pickupStreet",pickStreet);
                    showpage.putExtra("deployhour", retTime);
                    showpage.putExtra("deployCity",retCity);
                    showpage.putExtra("deployStreet",retStreet);
                    showpage.putExtra("page", "1");
                    refresh=1;
                    startActivity(showpage);
                    finish();
                }
            });
        }

        /**
         * Top to bottom swipe, no action
         *
         */
        public void onTopToBottomSwipe() {
        }
        /**
         * Bottom to top swipe, no action
         *
         */
        public void onBottomToTopSwipe() {
        }
        /**
         * Handles touch events on the row
         *
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true on ACTION_DOWN keeps the gesture with this listener, so ACTION_UP
            // reaches it. Moves and any other actions fall through to the final false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    upY = event.getY();

                    // deltaX is start minus end. With downX 400 and upX 200 it is 200, above 160
                    // and positive, so the finger moved left and the cancel button is shown. With
                    // downX 200 and upX 400 it is -200, and the arrow is restored.
                    float deltaX = downX - upX;

                    // swipe horizontal?
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // left or right
                        if (deltaX < 0) {
                            this.onLeftToRightSwipe(arrowButton);
                            return true;
                        }
                        if (deltaX > 0) {
                            this.onRightToLeftSwipe(arrowButton);
                            return true;
                        }
                    } else {
                        // Horizontal moves of up to 160 in either direction are not consumed, so
                        // other handlers may still treat them as a tap.
                        return false; // We don't consume the event
                    }

                    return true;
                }
            }
            return false;
        }

    }


}
