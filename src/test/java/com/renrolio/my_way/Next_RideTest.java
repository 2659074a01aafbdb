/*
 * Tests the two week pages, Next_Ride for days 0 to 6 and Next_Ride_Next for days 7 to 13, each a
 * table with one row per day, against orders placed on the test server. The helpers address the
 * table by day: row skips the table's first child, cell reads a column, arrow takes the fifth
 * child, and swipe sends a down and up touch pair across a row. The tests cover opening the order
 * page from an arrow, turning the arrow into a cancel button with a swipe, the cancel outcomes and
 * their toasts, and the XmlPullParsing reader that fills the rides table.
 */
package com.renrolio.my_way;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Next_RideTest extends Screens {

	static Next_Ride openWeek() {
		return openWeek(Login_ScreenTest.logIn());
	}

	static Next_Ride openWeek(Main_Menu menu) {
		menu.findViewById(R.id.next_Ride_Button).performClick();
		Next_Ride week = next(menu);
		// Cells read before the week's loading dialog closes would still be empty.
		until(() -> !week.loading.isShowing());
		return week;
	}

	/** The table row of the page's day k (0 to 6). */
	static TableRow row(Activity page, int k) {
		// Child 0 of main_table is not a day, so day k is child k + 1; for example, day 3 is child
		// 4.
		return (TableRow) ((TableLayout) page.findViewById(R.id.main_table)).getChildAt(k + 1);
	}

	static String cell(Activity page, int k, int column) {
		// Column 0 is the weekday name, 1 the date, 2 the pickup hour and 3 the dispersal hour, as
		// the first test reads them.
		return ((TextView) row(page, k).getChildAt(column)).getText().toString();
	}

	static ImageButton arrow(Activity page, int k) {
		return (ImageButton) row(page, k).getChildAt(4);
	}

	static void swipe(Activity page, int k, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Down at fromX and up at toX 100 ms later, at the same height. The tests treat a
		// 200-pixel leftward move as a swipe that counts and a 100-pixel one as too short.
		row(page, k).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		row(page, k).dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	static String shown(int days) {
		// Dates in the table and its header show as dd.MM.yy.
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd.MM.yy"));
	}

	@Test
	public void thisWeekShowsEachDayWithItsOrders() {
		order(day(1), "1", "06:30", "Haifa", "Herzl");
		order(day(1), "0", "15:00", "Haifa", "Port Road");
		Next_Ride week = openWeek();
		// The header spans today to six days ahead.
		assertEquals("Your rides: " + shown(0) + "-" + shown(6), ((TextView) week.findViewById(R.id.Next_Text)).getText().toString());
		assertEquals(LocalDate.now().plusDays(1).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH), cell(week, 1, 0));
		assertEquals(shown(1), cell(week, 1, 1));
		// Both of day 1's orders land in its row, the pickup in column 2 and the dispersal in
		// column 3; day 0 has none and stays empty.
		assertEquals("06:30", cell(week, 1, 2));
		assertEquals("15:00", cell(week, 1, 3));
		assertEquals("", cell(week, 0, 2));
	}

	@Test
	public void aRowsArrowOpensTheOrderPageForThatDay() {
		order(day(2), "0", "23:00", "Tel Aviv", "Dizengoff");
		Next_Ride week = openWeek();
		arrow(week, 2).performClick();
		Intent page = shadowOf(week).getNextStartedActivity();
		assertEquals("com.blueeii.ORDER_RIDE", page.getAction());
		// The order page gets the raw date, the shown label, both hours (empty where there is no
		// order), the dispersal street and page "1" for this week.
		assertEquals(day(2), page.getStringExtra("date"));
		assertEquals(shown(2), page.getStringExtra("labelText"));
		assertEquals("", page.getStringExtra("pickuphour"));
		assertEquals("23:00", page.getStringExtra("deployhour"));
		assertEquals("Dizengoff", page.getStringExtra("deployStreet"));
		assertEquals("1", page.getStringExtra("page"));
	}

	@Test
	public void aSwipeTurnsTheArrowIntoACancelButtonForTheDay() {
		order(day(3), "1", "06:30", "Haifa", "Herzl");
		Next_Ride week = openWeek();
		// A 200-pixel leftward swipe swaps the arrow for the cancel drawable.
		swipe(week, 3, 400, 200);
		assertEquals(R.drawable.cancel_button, shadowOf(arrow(week, 3).getDrawable()).getCreatedFromResId());
		arrow(week, 3).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The order was cancelled", ShadowToast.getTextOfLatestToast());
		// The cancel removes the order, and the balance stays at the 20 seen at login.
		assertTrue(server.orders("5001").isEmpty());
		assertEquals(20, server.balance("5001"));
		// After the cancel the week page reopens and reloads without the order.
		Next_Ride reloaded = next(week);
		until(() -> !reloaded.loading.isShowing());
		assertEquals("", cell(reloaded, 3, 2));
	}

	@Test
	public void onlyALongSwipeChangesTheButtonAndABackSwipeRestoresTheArrow() {
		Next_Ride week = openWeek();
		// A 100-pixel move is too short, so the arrow stays.
		swipe(week, 4, 400, 300);
		assertEquals(R.drawable.choose_arrow, shadowOf(arrow(week, 4).getDrawable()).getCreatedFromResId());
		swipe(week, 4, 400, 200);
		// A swipe back to the right restores the arrow, so its click opens the order page again
		// instead of cancelling.
		swipe(week, 4, 200, 400);
		assertEquals(R.drawable.choose_arrow, shadowOf(arrow(week, 4).getDrawable()).getCreatedFromResId());
		arrow(week, 4).performClick();
		assertEquals(day(4), shadowOf(week).getNextStartedActivity().getStringExtra("date"));
	}

	@Test
	public void aCancelTheServiceRefusesSaysWhy() {
		order(day(1), "1", "06:30", "Haifa", "Herzl");
		Next_Ride week = openWeek();
		// the order is gone before the cancel reaches the service
		server.reset();
		swipe(week, 1, 400, 200);
		arrow(week, 1).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		// With no order left on the server, the cancel is refused.
		assertEquals("The cancellation was refused", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		order(day(1), "1", "06:30", "Haifa", "Herzl");
		// A pass code the server does not know gets the no-balance-or-wrong-passenger message, and
		// the order stays in place.
		Login_ScreenTest.loginData().edit().putString("pass_code", "9999").commit();
		// The arrow is still the cancel button from the earlier swipe, so one click sends a second
		// cancel.
		arrow(week, 1).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Cancellation failed: no balance or a wrong passenger code", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.orders("5001").size());
	}

	@Test
	public void nextWeekShowsDaysSevenToThirteenAndItsArrowReturns() {
		// Day 8 shows on the next-week page as its row 1, that is, 8 minus 7.
		order(day(8), "1", "12:30", "Haifa", "Hanassi");
		Next_Ride week = openWeek();
		week.findViewById(R.id.nextweek).performClick();
		Next_Ride_Next nextWeek = next(week);
		until(() -> !nextWeek.loading.isShowing());
		assertEquals("Your rides: " + shown(7) + "-" + shown(13), ((TextView) nextWeek.findViewById(R.id.Next_Text)).getText().toString());
		assertEquals("12:30", cell(nextWeek, 1, 2));
		arrow(nextWeek, 1).performClick();
		Intent page = shadowOf(nextWeek).getNextStartedActivity();
		assertEquals(day(8), page.getStringExtra("date"));
		// Page "2" marks the order page as opened from next week.
		assertEquals("2", page.getStringExtra("page"));

		swipe(nextWeek, 1, 400, 200);
		arrow(nextWeek, 1).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		// A cancel on next week reopens next week, not this week.
		assertTrue(server.orders("5001").isEmpty());
		assertEquals("com.blueeii.NEXT_RIDE_NEXT", shadowOf(nextWeek).getNextStartedActivity().getAction());

		// lastweek returns to this week, whose Back opens the main menu.
		nextWeek.findViewById(R.id.lastweek).performClick();
		Next_Ride thisWeek = next(nextWeek);
		thisWeek.findViewById(R.id.Back_Button_Next).performClick();
		assertEquals("com.blueeii.MAIN_MENU", shadowOf(thisWeek).getNextStartedActivity().getAction());
	}

	@Test
	public void whenTheRidesCannotBeFetchedTheWeekPagesStillOpen() {
		Main_Menu menu = Login_ScreenTest.logIn();
		// An empty web service address makes the fetch fail, yet both week pages still open, with
		// empty cells.
		Login_ScreenTest.loginData().edit().putString("sw_String", "").commit();
		Next_Ride week = openWeek(menu);
		week.findViewById(R.id.nextweek).performClick();
		Next_Ride_Next nextWeek = next(week);
		until(() -> !nextWeek.loading.isShowing());
		assertEquals("", cell(nextWeek, 1, 2));
	}

	@Test
	public void aCancelThatFailsIsNotTakenForTheOneBeforeIt() {
		order(day(8), "1", "06:30", "Haifa", "Herzl");
		order(day(9), "1", "06:30", "Haifa", "Herzl");
		Next_Ride week = openWeek();
		week.findViewById(R.id.nextweek).performClick();
		Next_Ride_Next nextWeek = next(week);
		until(() -> !nextWeek.loading.isShowing());
		swipe(nextWeek, 1, 400, 200);
		arrow(nextWeek, 1).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The order was cancelled", ShadowToast.getTextOfLatestToast());
		Next_Ride_Next reloaded = next(nextWeek);
		until(() -> !reloaded.loading.isShowing());

		ShadowToast.reset();
		// Day 8's cancel succeeded; with the address now broken, day 9's cancel must report a
		// refusal rather than the earlier success, and one order must remain.
		Login_ScreenTest.loginData().edit().putString("sw_String", "").commit();
		swipe(reloaded, 2, 400, 200);
		arrow(reloaded, 2).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The cancellation was refused", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.orders("5001").size());
	}

	@Test
	public void theRidesParserFillsTheRidesTable() {
		Context context = RuntimeEnvironment.getApplication();
		String rides = "<rows><row pickup='1' street='Herzl' city='Haifa' shift_time='06:30' order_date='2026-12-17' relative_date='2026-12-17'/>"
				+ "<row pickup='0' street='Herzl' city='Haifa' shift_time='00:30' order_date='2026-12-17' relative_date='2026-12-18'/></rows>";
		// Two rows are parsed; the second, a 00:30 dispersal, is stored under its own
		// relative_date, the following day.
		XmlPullParsing parser = new XmlPullParsing(new ByteArrayInputStream(rides.getBytes(StandardCharsets.UTF_8)), context);
		assertEquals(2, parser.getRow());
		SQLiteDatabase db = parser.getDBHelper().getReadableDatabase();
		// Queries the helper's rides table directly to check how the row's attributes were stored.
		android.database.Cursor returns = db.rawQuery("SELECT shift_time FROM rides WHERE relative_date='2026-12-18' AND pickup='0'", null);
		assertTrue(returns.moveToFirst());
		assertEquals("00:30", returns.getString(0));
		returns.close();
		db.close();

		// a connection that drops: the parser stops at its first error and keeps the rows before it
		int[] failures = { 0 };
		// The first 150 characters hold the whole first row and part of the second, and every read
		// after them throws.
		InputStream dropped = new SequenceInputStream(new ByteArrayInputStream(rides.substring(0, 150).getBytes(StandardCharsets.UTF_8)),
				new InputStream() {
					public int read() throws IOException {
						if (failures[0]++ < 100)
							throw new IOException("connection reset");
						return -1;
					}
				});
		XmlPullParsing broken = new XmlPullParsing(dropped, context);
		// One failure means the parser stopped reading at its first error, and the one complete
		// row was kept.
		assertEquals(1, failures[0]);
		assertEquals(1, broken.getRow());
	}
}
