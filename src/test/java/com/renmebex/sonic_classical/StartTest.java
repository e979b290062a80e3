/*
 * Checks the launch chain one hop at a time: the splash screen outside production mode,
 * MainActivity passing the push flag to the event list, and a back press during the splash
 * screen's slider fetch. Each hop is read from the activity's own started queue, and the next
 * activity is never built.
 */
package com.renmebex.sonic_classical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import com.renmebex.sonic_classical.catalog.CatalogServer;
import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.event.EventListActivity;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOutsideProductionOpensMainWithItsExtras() {
		ApiConfig.productionMode = false;
		Intent launch = new Intent().putExtra("PushReceive", true);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

		// Read straight after setup(), so outside production mode the splash screen starts
		// MainActivity without any fetch to wait for.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("PushReceive", false));
		assertEquals("SplashScreenActivity", next.getStringExtra("callingActivity"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainHandsPushOnToTheEventList() {
		Intent launch = new Intent().putExtra("PushReceive", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		Intent next = shadowOf(main).getNextStartedActivity();
		// The service is started first; the event list follows.
		while (next != null && next.getComponent().getClassName().endsWith("Service")) {
			next = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(EventListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("PushReceive", false));
	}

	@Test
	public void backDuringTheSliderFetchOpensNothing() throws Exception {
		TestDevice.setUp();
		ApiConfig.productionMode = true;
		// Resolved first: the cancel interrupts the fetch, and an interrupted hosts-file lookup would
		// leave the catalog's name unknown to the next tests.
		InetAddress.getByName("www.music-catalog.example");
		// 100 ms per kilobyte keeps the fetch running when the back press lands; the finally
		// restores 0 so later tests are not slowed.
		CatalogServer.setDelayPerKilobyte(100);
		try {
			SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			splash.onBackPressed();
			// A cancelled AsyncTask also ends as FINISHED; waiting for that ensures no late result
			// could still start an activity before the null check.
			assertTrue(TestDevice.waitFor(() -> splash.sliderTask.getStatus() == AsyncTask.Status.FINISHED, 20000));
			assertNull(shadowOf(splash).getNextStartedActivity());
		} finally {
			CatalogServer.setDelayPerKilobyte(0);
		}
	}
}
