/*
 * Runs the app's launch once and prints its result: the splash screen is built, the looper is
 * idled until it queues its next activity, that intent builds MainActivity, and every Button label
 * in its window is printed.
 */
package com.renmebex.sonic_classical;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renmebex.sonic_classical.database.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: opens the launcher activity on the Robolectric device, set up as a phone
 * with the catalog server stand-in, goes on to the home screen it opens and prints what it shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		TestDevice.setUp();
		ApiConfig.productionMode = true;
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		System.out.println("Started " + splash.getLocalClassName() + ", fetching the catalogue...");
		// Up to 20 s of idling for the splash screen's fetch to end; peek leaves the intent queued
		// for the next line.
		TestDevice.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);

		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("Opened " + home.getLocalClassName() + "; the home screen shows:");
		printButtons(home.getWindow().getDecorView());
	}

	/**
	 * Depth first in child order; leaves that are not Buttons print nothing.
	 */
	private static void printButtons(View view) {
		if (view instanceof Button) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
