package com.renmebex.sonic_classical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renmebex.sonic_classical.catalog.CatalogServer;
import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.event.EventListActivity;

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
	public void backDuringTheSliderFetchOpensNothing() {
		TestDevice.setUp();
		ApiConfig.productionMode = true;
		CatalogServer.setDelayPerKilobyte(300);
		try {
			SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			splash.onBackPressed();
			assertTrue(TestDevice.waitForBackgroundTasks(10000));
			assertNull(shadowOf(splash).getNextStartedActivity());
		} finally {
			CatalogServer.setDelayPerKilobyte(0);
		}
	}
}
