/*
 * Sends Parse's receive and open push broadcasts to the app on a Robolectric device and follows
 * their effects: a notification with the push's alert, and, once the push is opened, the splash
 * screen, MainActivity and the event list, each started with PushReceive set. started() pops the
 * application's started-activity queue, so the assertions follow the order activities start in.
 */
package com.renmebex.sonic_classical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.event.EventListActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String DATA = "{\"alert\": \"Dawn Symphony live at sunrise\"}";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestDevice.setUp();
		// The flag is static, so it is set again for each test; in production mode the splash
		// screen runs a fetch before moving on, which the open test waits for.
		ApiConfig.productionMode = true; // as a process starts
	}

	@After
	public void tearDown() {
		// Lets the AsyncTasks these activities started finish before the device is reset for the
		// next test.
		TestDevice.waitForBackgroundTasks(10000);
		// Static, so without this the service from this test would carry into the next.
		MainActivity.musicPlayerService = null;
	}

	@Test
	public void aPushIsReceivedAndShowsItsAlert() {
		// setPackage makes the broadcast reach this app's own receiver; the idle below runs it.
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("com.parse.Data", DATA));
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Dawn Symphony live at sunrise", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// a tap sends Parse's open action with the push's data (the next test sends it)
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals("com.parse.push.intent.OPEN", open.getAction());
		assertEquals(DATA, open.getStringExtra("com.parse.Data"));
	}

	@Test
	public void openingAPushTakesTheAppToTheNewsWithPushReceive() {
		EventListTest.storeEarlierEvent(EventListTest.day(0)); // up to date: only the push updates
		app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
				.putExtra("com.parse.Data", DATA));
		shadowOf(Looper.getMainLooper()).idle();

		Intent launch = started(SplashScreenActivity.class);
		assertTrue(launch.getBooleanExtra("PushReceive", false));
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		// The splash screen ends only after its background fetch, so the looper is idled until it
		// finishes, up to 10 s.
		assertTrue(TestDevice.waitFor(splash::isFinishing, 10000));
		Intent main = started(MainActivity.class);
		assertTrue(main.getBooleanExtra("PushReceive", false));
		Robolectric.buildActivity(MainActivity.class, main).setup();
		Intent news = started(EventListActivity.class);
		assertTrue(news.getBooleanExtra("PushReceive", false));

		EventListActivity events = EventListTest.open(news);
		assertEquals(EventListTest.NEWEST_FIRST, EventListTest.names(events));
	}

	/** The next activity started on the device, which must be of the class. */
	private Intent started(Class<? extends Activity> cls) {
		// Each call consumes one entry, and a missing one fails with the class's name.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " was not started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}
}
