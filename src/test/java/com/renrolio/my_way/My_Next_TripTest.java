/*
 * Opens My Next Trip from a logged-in main menu, with orders placed on the test server, and checks
 * the trip's date, hour, address, status and shift lines. It also checks the cancel button with
 * its approval dialog and the map button's location flow. openTrip waits for the screen's loading
 * dialog to close before views are read. pressMap adds today's under-way pickup and presses the
 * map button, after which the tests feed simulated fixes and advance the main looper's clock with
 * waitSeconds to reach the timeouts.
 */
package com.renrolio.my_way;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class My_Next_TripTest extends Screens {

	static My_Next_Trip openTrip() {
		Main_Menu menu = Login_ScreenTest.logIn();
		menu.findViewById(R.id.my_Next_Trip_Button).performClick();
		My_Next_Trip trip = next(menu);
		// The trip's fields are read only after the loading dialog has closed.
		until(() -> !trip.loading.isShowing());
		return trip;
	}

	static String text(My_Next_Trip trip, int id) {
		return ((TextView) trip.findViewById(id)).getText().toString();
	}

	@Test
	public void todaysOrderIsUnderWay() {
		// The order arguments as used throughout are date, "1" for a pickup or "0" for a
		// dispersal, hour, city and street.
		order(day(0), "1", "06:30", "Haifa", "Herzl");
		My_Next_Trip trip = openTrip();
		// The date shows as dd.MM.yyyy of the order's day.
		assertEquals("Date: " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), text(trip, R.id.pickup_Date));
		assertEquals("Next pickup at: 06:30", text(trip, R.id.pickup_Hour));
		assertEquals("Address: Haifa, Herzl", text(trip, R.id.pickup_Address));
		// A pickup today counts as on the way, and the map button stays fully opaque.
		assertEquals("Status: On the way", text(trip, R.id.pickup_Status));
		assertEquals("Shift: Morning", text(trip, R.id.pickup_Shift));
		assertEquals(1.0f, trip.findViewById(R.id.map_Button).getAlpha(), 0);
	}

	@Test
	public void tomorrowsOrderIsPlannedAndCanBeCancelled() {
		order(day(1), "0", "15:00", "Tel Aviv", "Dizengoff");
		My_Next_Trip trip = openTrip();
		assertEquals("Status: Not on the way yet", text(trip, R.id.pickup_Status));
		assertEquals("Next dispersal at: 15:00", text(trip, R.id.pickup_Hour));
		// Tomorrow's order is not on the way yet, so the map button is dimmed to alpha 0.4.
		assertEquals(0.4f, trip.findViewById(R.id.map_Button).getAlpha(), 0.01);
		View cancel = trip.findViewById(R.id.btn_cancel_drive);
		assertEquals(View.VISIBLE, cancel.getVisibility());

		cancel.performClick();
		AlertDialog approval = ShadowAlertDialog.getLatestAlertDialog();
		// Approving returns to the main menu at once; the deletion and its toast follow when the
		// request ends.
		approval.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> true);
		assertEquals("com.blueeii.MAIN_MENU", shadowOf(trip).getNextStartedActivity().getAction());
		until(() -> server.orders("5001").isEmpty() && ShadowToast.getTextOfLatestToast() != null);
		// After the cancel the balance is back at the 20 seen at login.
		assertEquals(20, server.balance("5001"));
	}

	@Test
	public void aCancelThatFailsSaysSo() {
		order(day(1), "0", "15:00", "Tel Aviv", "Dizengoff");
		My_Next_Trip trip = openTrip();
		// An empty web service address makes the cancel request fail, so the order must stay on
		// the server.
		Login_ScreenTest.loginData().edit().putString("sw_String", "").commit();
		trip.findViewById(R.id.btn_cancel_drive).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The cancellation was refused", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.orders("5001").size());
	}

	@Test
	public void withNoNetworkItOpensTheMenuOnce() throws Exception {
		Main_Menu menu = Login_ScreenTest.logIn();
		// With no active network the screen must leave for the main menu by itself.
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu.findViewById(R.id.my_Next_Trip_Button).performClick();
		My_Next_Trip trip = next(menu);
		until(() -> !trip.loading.isShowing());
		// Both real time and looper time pass, so a second start, whether threaded or posted,
		// would show up; the null after the first intent means the menu opened once.
		Thread.sleep(2500);
		waitSeconds(3);
		assertEquals("com.blueeii.MAIN_MENU", shadowOf(trip).getNextStartedActivity().getAction());
		assertNull(shadowOf(trip).getNextStartedActivity());
	}

	@Test
	public void withNoTripItSaysSoAndReturnsToTheMenu() {
		My_Next_Trip trip = openTrip();
		// With no order the screen toasts, opens the main menu and finishes.
		assertEquals("No trip is ordered", ShadowToast.getTextOfLatestToast());
		Main_Menu menu = next(trip);
		assertTrue(trip.isFinishing());
		assertTrue(menu != null);
	}

	@Test
	public void theShiftFollowsTheShiftTime() {
		// Each entry holds the pickup flag, the hour and the expected shift: 12:30 gives Morning,
		// 23:00 Noon, 00:30 Evening, and an empty hour an empty shift.
		String[][] shifts = { { "1", "12:30", "Morning" }, { "0", "23:00", "Noon" }, { "0", "00:30", "Evening" }, { "1", "", "" } };
		for (String[] shift : shifts) {
			// Clearing the previous order leaves each pass with one trip.
			server.reset();
			order(day(2), shift[0], shift[1], "Haifa", "Herzl");
			assertEquals("Shift: " + shift[2], text(openTrip(), R.id.pickup_Shift));
		}
	}

	@Test
	public void theCancelButtonShowsOnlyWhileTheTripIsFarEnough() {
		order(day(0), "1", "06:30", "Haifa", "Herzl");
		// The button shows only while now is before 06:00, half an hour ahead of the 06:30 pickup,
		// so the expected visibility depends on when the test runs.
		boolean farEnough = LocalDateTime.now().isBefore(LocalDate.now().atTime(6, 0));
		assertEquals(farEnough ? View.VISIBLE : View.GONE, openTrip().findViewById(R.id.btn_cancel_drive).getVisibility());
	}

	static LocationManager locations(My_Next_Trip trip) {
		return (LocationManager) trip.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Stamps the fix with the current wall-clock and elapsed-realtime times, so it reads as a
	 * current fix with 10 m accuracy.
	 */
	static Location fix(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	static void waitSeconds(int seconds) {
		// Advances the main looper's clock, running any posted timeouts that fall due within the
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Today's trip, under way, with its map button pressed. */
	static My_Next_Trip pressMap() {
		order(day(0), "1", "06:30", "Haifa", "Herzl");
		My_Next_Trip trip = openTrip();
		trip.findViewById(R.id.map_Button).performClick();
		return trip;
	}

	@Test
	public void aGpsFixOpensTheMapWithBothPositions() {
		My_Next_Trip trip = pressMap();
		// A GPS fix opens the map within two seconds, with the driver's stored position first and
		// the fix second.
		shadowOf(locations(trip)).simulateLocation(fix(LocationManager.GPS_PROVIDER, 32.1, 34.8));
		waitSeconds(2);
		Map_Display map = next(trip);
		assertEquals("Driver's position: 32.0853, 34.7818\nYour position: 32.1, 34.8", mapText(map));
	}

	static String mapText(Map_Display map) {
		// Map_Display sets a bare TextView as its content, so that view is the content frame's
		// first child.
		android.view.ViewGroup content = map.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	@Test
	public void theMapWaitsForANetworkFixAndOpensWithoutOneAtTheEnd() {
		My_Next_Trip trip = pressMap();
		// A network fix alone has not opened the map at 10 s but has by 19 s, with the network
		// latitude passed along.
		shadowOf(locations(trip)).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 32.5, 35.0));
		waitSeconds(10);
		assertNull(shadowOf(trip).getNextStartedActivity());
		waitSeconds(9);
		assertEquals("32.5", shadowOf(trip).getNextStartedActivity().getStringExtra("mLat"));

		server.reset();
		My_Next_Trip alone = pressMap();
		// With no fix at all, the map opens by 21 s with the driver's position only, and no
		// location listener is left registered.
		waitSeconds(21);
		assertEquals("Driver's position: 32.0853, 34.7818", mapText(next(alone)));
		assertTrue(shadowOf(locations(alone)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withGpsOffTheMapOffersTheLocationSettings() {
		order(day(0), "1", "06:30", "Haifa", "Herzl");
		My_Next_Trip trip = openTrip();
		// With GPS disabled, the map button first asks; the positive answer opens the location
		// source settings.
		shadowOf(locations(trip)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		trip.findViewById(R.id.map_Button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> true);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(trip).getNextStartedActivity().getAction());
	}
}
