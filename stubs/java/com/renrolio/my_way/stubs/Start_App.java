// Stand-in host for the start command: Robolectric in place of a device (see the class comment).
package com.renrolio.my_way.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renrolio.my_way.Login_Screen;
import com.renrolio.my_way.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host: Robolectric stands in for the device. It starts the web service
 * stand-in, opens the launcher screen, prints what the screen shows and saves a screenshot of it
 * as target/login_screen.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start_App {

	@Test
	public void start() throws Exception {
		Company_Server server = Company_Server.start();
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Login_Screen login = Robolectric.buildActivity(Login_Screen.class, launcher).setup().get();
			AdapterView<?> companies = login.findViewById(R.id.company);
			long end = System.currentTimeMillis() + 20000;
			while (companies.getCount() == 0 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("=== " + login.getTitle() + " ===");
			print(login.getWindow().getDecorView());
			for (int i = 0; i < companies.getCount(); i++)
				System.out.println("company: " + companies.getItemAtPosition(i));
			screenshot(login, "target/login_screen.png");
		} finally {
			server.stop();
		}
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "[" + text.getHint() + "]" : "";
			if (!shown.isEmpty())
				System.out.println(shown);
		} else if (view.getContentDescription() != null)
			System.out.println("(" + view.getContentDescription() + ")");
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	static void screenshot(Activity screen, String file) throws Exception {
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
