package com.renrolio.my_way;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Login_ScreenTest extends Screens {

	@Test
	public void startListsTheCompaniesAndShowsTheVersion() {
		Login_Screen login = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.renrolio.my_way"));
		Spinner companies = login.findViewById(R.id.company);
		until(() -> companies.getCount() == 4);
		assertEquals("\u200EChoose a provider\u200E", companies.getItemAtPosition(0));
		assertEquals("\u200EValley Rides\u200E", companies.getItemAtPosition(1));
		assertEquals("1.0v", ((TextView) login.findViewById(R.id.version_num)).getText().toString());
	}
}
