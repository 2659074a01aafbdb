package com.renrolio.my_way;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.renrolio.my_way.stubs.Company_Server;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the screen tests share: the web service stand-in, waiting for the AsyncTasks, and following
 * the intents one screen starts to the screen the manifest gives them.
 */
public abstract class Screens {

	static Company_Server server;

	@Before
	public void startService() throws Exception {
		if (server == null)
			server = Company_Server.start();
		server.reset();
	}

	/** Runs the main looper, its clock going on while the background tasks work, until done holds. */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until no AsyncTask runs or waits and the main looper, frames included, has nothing left to do. */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] quiet = { 0 };
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet[0] = idle ? quiet[0] + 1 : 0;
			return quiet[0] == 3;
		});
	}

	/** Opens the screen that the manifest gives the intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no screen for " + intent, info);
		try {
			Class<T> screen = (Class<T>) Class.forName(info.activityInfo.name);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the screen that from started last, once it has started one. */
	static <T extends Activity> T next(Activity from) {
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return open(started[0]);
	}

	/** The stand-in's answer to a request. */
	static String ask(String request) {
		try (InputStream answer = new URL("http://127.0.0.1:8080/wapdb/" + request).openStream()) {
			return new String(answer.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Orders a side of a day for Dana (pass code 5001) straight at the stand-in. */
	static void order(String date, String pickup, String time, String city, String street) {
		ask("ws_myway_add_order?al_pass_code=5001&ad_order_date=" + date + "&at_shift_time=" + time + "&as_pickup="
				+ pickup + "&as_city=" + URLEncoder.encode(city, StandardCharsets.UTF_8) + "&as_street="
				+ URLEncoder.encode(street, StandardCharsets.UTF_8));
	}

	/** yyyy-MM-dd of today plus days. */
	static String day(int days) {
		return LocalDate.now().plusDays(days).toString();
	}
}
