// Stand-in for the map view: no map library is served here (see the class comment and the README).
package com.renrolio.my_way;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the map view: no map library is served here, so the driver's position (from the
 * next trip in "NextRide") and the passenger's (mLat, mLon, when the intent brings them) show as
 * plain text.
 */
public class Map_Display extends Activity {

	private static final String NEXTRIDEFILENAME = "NextRide";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences nextRide = getSharedPreferences(NEXTRIDEFILENAME, Context.MODE_PRIVATE);
		String positions = getString(R.string.driver_position) + " " + nextRide.getString("gps_lat", "")
				+ ", " + nextRide.getString("gps_lon", "");
		if (getIntent().getStringExtra("mLat") != null)
			positions += "\n" + getString(R.string.your_position) + " " + getIntent().getStringExtra("mLat")
					+ ", " + getIntent().getStringExtra("mLon");
		TextView positionsText = new TextView(this);
		positionsText.setText(positions);
		setContentView(positionsText);
	}
}
