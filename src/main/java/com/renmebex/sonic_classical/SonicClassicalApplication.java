package com.renmebex.sonic_classical;

import android.app.Application;

import com.parse.Parse;

/**
 * Starts parse-android when the process starts, before any receiver or activity runs: the push
 * receiver's notification needs it, also when a push starts the process. The keys are
 * placeholders, as the app has none. Parse takes one initialize per process; the flag keeps a
 * second Application object of the same process (as a test run makes) from repeating it.
 */
public class SonicClassicalApplication extends Application {

	private static boolean parseInitialized;

	@Override
	public void onCreate() {
		super.onCreate();
		if (!parseInitialized) {
			Parse.initialize(this, "YOUR_APP_ID", "YOUR_CLIENT_KEY");
			parseInitialized = true;
		}
	}
}
