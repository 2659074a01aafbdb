/*
 * Shows the main menu layout and sends its three buttons (the week's rides, the next trip and
 * About) to their screens by starting implicit intents with fixed actions. onCreate registers this
 * activity as each button's listener, and onClick picks the action from the clicked view's id.
 */
package com.renrolio.my_way;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The screen that login and every Back open: this week's rides, my next trip and About.
 */
public class Main_Menu extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		findViewById(R.id.next_Ride_Button).setOnClickListener(this);
		findViewById(R.id.my_Next_Trip_Button).setOnClickListener(this);
		findViewById(R.id.about_Button_Main_Menu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click from a view whose id matches none of the three cases starts nothing.
		switch (v.getId())
		{
		case R.id.next_Ride_Button:
			startActivity(new Intent("com.blueeii.NEXT_RIDE"));
			break;
		case R.id.my_Next_Trip_Button:
			startActivity(new Intent("com.blueeii.MY_NEXT_TRIP"));
			break;
		case R.id.about_Button_Main_Menu:
			startActivity(new Intent("com.blueeii.ABOUT"));
			break;
		}
	}
}
