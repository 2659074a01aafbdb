/*
 * Tests the order page for one day, opened from a week page's arrow. On it, spinners choose the
 * pickup hour, city and street, and their counterparts suffixed 2 choose the dispersal ones; the
 * order button sends the choice. The helpers select spinner items by text and list a spinner's
 * items, and order presses the button and returns the toast it raises. The tests then check the
 * server's orders and balance and the screen that opens next. One test pauses the background tasks
 * to make the city list fail partway through the page's chained loads.
 */
package com.renrolio.my_way;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Order_a_seat_ScreenTest extends Screens {

	static Order_a_seat_Screen openDay(Activity week, int k) {
		Next_RideTest.arrow(week, k).performClick();
		Order_a_seat_Screen page = next(week);
		// settle lets the page's chained loads finish before its spinners are read.
		settle();
		return page;
	}

	static Order_a_seat_Screen openDay(int k) {
		return openDay(Next_RideTest.openWeek(), k);
	}

	static String selected(Order_a_seat_Screen page, int id) {
		return String.valueOf(((Spinner) page.findViewById(id)).getSelectedItem());
	}

	static void select(Order_a_seat_Screen page, int id, String item) {
		Spinner spinner = page.findViewById(id);
		// Selects by text and then asserts that the selection took, so a missing item fails at
		// once.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals(item))
				spinner.setSelection(i);
		settle();
		assertEquals(item, selected(page, id));
	}

	static String items(Order_a_seat_Screen page, int id) {
		Spinner spinner = page.findViewById(id);
		String[] items = new String[spinner.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = String.valueOf(spinner.getItemAtPosition(i));
		return Arrays.toString(items);
	}

	static String order(Order_a_seat_Screen page) {
		// Clearing old toasts makes the wait return this order's message only.
		ShadowToast.reset();
		page.findViewById(R.id.Order_Button).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void orderingReturnsToTheWeekWithTheOrder() {
		Order_a_seat_Screen page = openDay(1);
		// Day 1's pickup hours are 06:30 and 12:30 plus the No pickup choice. With no order, the
		// dispersal side shows No dispersal, and the pickup side shows the first city and street.
		assertEquals("[06:30, 12:30, No pickup]", items(page, R.id.Pick_Up_Spinner));
		assertEquals("No dispersal", selected(page, R.id.Pick_Up_Spinner2));
		assertEquals("Haifa", selected(page, R.id.Route_Spinner));
		assertEquals("Herzl", selected(page, R.id.Station_Spinner));
		select(page, R.id.Pick_Up_Spinner, "06:30");
		select(page, R.id.Pick_Up_Spinner2, "15:00");
		select(page, R.id.Route_Spinner2, "Tel Aviv");
		assertEquals("Pickup and dispersal ordered", order(page));
		// Each side becomes its own order (date, flag, hour, city, street), and the balance drops
		// by one per order, from 20 to 18.
		assertEquals(Arrays.asList(day(1) + " 0 15:00 Tel Aviv Dizengoff", day(1) + " 1 06:30 Haifa Herzl"), server.orders("5001"));
		assertEquals(18, server.balance("5001"));
		Next_Ride week = next(page);
		until(() -> !week.loading.isShowing());
		assertEquals("06:30", Next_RideTest.cell(week, 1, 2));
		assertEquals("15:00", Next_RideTest.cell(week, 1, 3));
	}

	@Test
	public void choosingNoneForAnOrderedSideCancelsIt() {
		order(day(2), "1", "12:30", "Tel Aviv", "Ibn Gabirol");
		Order_a_seat_Screen page = openDay(2);
		assertEquals("12:30", selected(page, R.id.Pick_Up_Spinner));
		assertEquals("Tel Aviv", selected(page, R.id.Route_Spinner));
		assertEquals("Ibn Gabirol", selected(page, R.id.Station_Spinner));
		// Choosing No pickup for the ordered side cancels it, restores the balance and reopens
		// this week.
		select(page, R.id.Pick_Up_Spinner, "No pickup");
		assertEquals("Pickup cancelled", order(page));
		assertTrue(server.orders("5001").isEmpty());
		assertEquals(20, server.balance("5001"));
		assertEquals("com.blueeii.NEXT_RIDE", shadowOf(page).getNextStartedActivity().getAction());
	}

	@Test
	public void aCancelThatFailsIsRefusedNotTakenForTheOrderBeforeIt() {
		// First an order succeeds, then a cancel is sent with the service unreachable; the refusal
		// must show, not the earlier success.
		Order_a_seat_Screen page = openDay(1);
		select(page, R.id.Pick_Up_Spinner, "06:30");
		assertEquals("Pickup ordered", order(page));
		Next_Ride week = next(page);
		until(() -> !week.loading.isShowing());
		Order_a_seat_Screen again = openDay(week, 1);
		select(again, R.id.Pick_Up_Spinner, "No pickup");
		Login_ScreenTest.loginData().edit().putString("sw_String", "").commit();
		assertEquals("The cancellation was refused", order(again));
		assertEquals(1, server.orders("5001").size());
	}

	@Test
	public void aCityListThatFailsOnTheFirstLoadLeavesThePageUsable() {
		order(day(1), "1", "06:30", "Haifa", "Herzl");
		Next_Ride week = Next_RideTest.openWeek();
		// A paused executor holds every AsyncTask until runAll, so the address can be broken
		// between the hour load and the city load.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Next_RideTest.arrow(week, 1).performClick();
		Order_a_seat_Screen page = next(week);
		// the hours load, and their selection starts the city load, which then fails
		tasks.runAll();
		// Lets the results posted to the main thread run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Login_ScreenTest.loginData().edit().putString("sw_String", "").commit();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The ordered hour stays chosen and the loading dialog closes despite the failed city
		// load.
		assertEquals("06:30", selected(page, R.id.Pick_Up_Spinner));
		assertFalse(page.loading.isShowing());
	}

	@Test
	public void aCityOrAnHourReloadsItsSidesStreets() {
		Order_a_seat_Screen page = openDay(1);
		select(page, R.id.Route_Spinner, "Tel Aviv");
		// Each side's street list follows its own city.
		assertEquals("[Dizengoff, Ibn Gabirol]", items(page, R.id.Station_Spinner));
		select(page, R.id.Route_Spinner2, "Haifa");
		assertEquals("[Herzl, Hanassi, Port Road]", items(page, R.id.Station_Spinner2));
		select(page, R.id.Route_Spinner, "Beer Sheva");
		// A city with no streets shows a single No streets item.
		assertEquals("[No streets]", items(page, R.id.Station_Spinner));
		select(page, R.id.Pick_Up_Spinner2, "15:00");
		// Changing the dispersal hour reloads that side's streets for its city.
		assertEquals("[Herzl, Hanassi, Port Road]", items(page, R.id.Station_Spinner2));
	}

	/** The passenger's tomorrow 06:30 pickup order: the message it gets. */
	static String orderPickupAs(String clientCode, String userCode, String password) {
		// Logs in as the given passenger, opens this week and orders a pickup on day 1.
		Order_a_seat_Screen page = openDay(Next_RideTest.openWeek(Login_ScreenTest.logIn(clientCode, userCode, password)), 1);
		select(page, R.id.Pick_Up_Spinner, "06:30");
		return order(page);
	}

	@Test
	public void anOrderOutsideThePermissionDatesIsRefused() {
		// Passenger lena has no permission to ride on tomorrow's date, so nothing is ordered.
		assertEquals("No permission to ride on this date", orderPickupAs("200", "lena", "9999"));
		assertTrue(server.orders("5003").isEmpty());
	}

	@Test
	public void anOrderWithNoBalanceLeftIsRefused() {
		// Passenger omer has no balance left, so the order is refused.
		assertEquals("Unable to order: no balance left", orderPickupAs("100", "omer", "5678"));
		assertTrue(server.orders("5002").isEmpty());
	}

	@Test
	public void aShiftTheServiceRefusesIsNotOrdered() {
		// the 12:30 pickup runs on every day but Saturday
		int saturday = (DayOfWeek.SATURDAY.getValue() - LocalDate.now().getDayOfWeek().getValue() + 7) % 7;
		Order_a_seat_Screen page = openDay(saturday);
		select(page, R.id.Pick_Up_Spinner, "12:30");
		assertEquals("This shift cannot be ordered", order(page));
		assertTrue(server.orders("5001").isEmpty());
	}

	@Test
	public void nothingChangedOrNothingChosenSendsNothing() {
		Order_a_seat_Screen empty = openDay(3);
		// A day with no order and nothing chosen sends nothing.
		assertEquals("No shuttle was chosen to order", order(empty));

		order(day(4), "1", "06:30", "Haifa", "Herzl");
		order(day(4), "0", "15:00", "Haifa", "Herzl");
		// Both sides are already ordered and left unchanged, so nothing is sent, and the two
		// orders and the balance of 18 stay.
		Order_a_seat_Screen ordered = openDay(4);
		assertEquals("The chosen shuttle is already ordered", order(ordered));
		assertEquals(2, server.orders("5001").size());
		assertEquals(18, server.balance("5001"));
	}

	@Test
	public void clearFormReturnsToTheDefaults() {
		order(day(1), "1", "12:30", "Tel Aviv", "Ibn Gabirol");
		Order_a_seat_Screen page = openDay(1);
		select(page, R.id.Pick_Up_Spinner2, "23:00");
		// Clear Form resets both hours to none and both cities to Haifa, overriding the loaded Tel
		// Aviv order.
		page.findViewById(R.id.Clear_Form_Button).performClick();
		settle();
		assertEquals("No pickup", selected(page, R.id.Pick_Up_Spinner));
		assertEquals("No dispersal", selected(page, R.id.Pick_Up_Spinner2));
		assertEquals("Haifa", selected(page, R.id.Route_Spinner));
		assertEquals("Haifa", selected(page, R.id.Route_Spinner2));
		assertEquals("Herzl", selected(page, R.id.Station_Spinner2));
	}

	@Test
	public void backReturnsToTheWeekItCameFrom() {
		Order_a_seat_Screen page = openDay(1);
		page.findViewById(R.id.Back_Button).performClick();
		// Back from a page opened on this week reopens NEXT_RIDE.
		assertEquals("com.blueeii.NEXT_RIDE", shadowOf(page).getNextStartedActivity().getAction());

		Next_Ride week = Next_RideTest.openWeek();
		week.findViewById(R.id.nextweek).performClick();
		Next_Ride_Next nextWeek = next(week);
		until(() -> !nextWeek.loading.isShowing());
		Order_a_seat_Screen later = openDay(nextWeek, 2);
		// The system back from a page opened on next week returns to next week.
		later.onBackPressed();
		Intent back = shadowOf(later).getNextStartedActivity();
		assertEquals("com.blueeii.NEXT_RIDE_NEXT", back.getAction());
	}
}
