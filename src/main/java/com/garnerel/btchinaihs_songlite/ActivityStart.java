/*
 * Fills the shared Config values at launch: screen size, status-bar height, the device's Android
 * ID and the two database helpers. It then opens ActivityMain with its description, title and
 * poemId extras set to "0", and finishes itself so Back does not return here.
 */
package com.garnerel.btchinaihs_songlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.galrolor.config.Config;
import com.galrolor.config.DBHelper;

/**
 * Launcher: sets up Config and opens the main screen.
 */
public class ActivityStart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Config.width = dm.widthPixels;
		Config.Height = dm.heightPixels;
		int topId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Looks up the platform's status_bar_height dimension; when the resource is not found the
		// id is 0 and the height is taken as 0.
		Config.TopHeight = topId > 0 ? getResources().getDimensionPixelSize(topId) : 0;
		Config.UserDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Config.Poetry = new DBHelper(this, "poetry.db", "db/poetry.sql");
		Config.Prose = new DBHelper(this, "prose.db", "db/prose.sql");

		Intent intent = new Intent(this, ActivityMain.class);
		intent.putExtra("description", "0");
		intent.putExtra("title", "0");
		intent.putExtra("poemId", "0");
		startActivity(intent);
		finish();
	}
}
