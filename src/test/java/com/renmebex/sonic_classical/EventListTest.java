/*
 * Drives EventListActivity under Robolectric to check how it downloads, imports and lists events.
 * A test starts from TestDevice.setUp and may seed an old event and the EventLastUpdateDate
 * preference. It then opens the list through open, which waits until the progress bar is hidden,
 * and reads the ListView's Event items. tearDown waits for background work and clears the
 * activity's static selectedEvent and retryOnResume, so they do not reach the next test.
 */
package com.renmebex.sonic_classical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.event.Event;
import com.renmebex.sonic_classical.event.EventListActivity;
import com.renmebex.sonic_classical.tab.AlbumDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

	/** The stand-in's four events (stubs/catalog/catalog.txt lists them oldest first). */
	static final List<String> NEWEST_FIRST = List.of("New albums every month", "Spring season tickets",
			"Dawn Symphony live", "Winter concert");

	@Before
	public void setUp() {
		TestDevice.setUp();
	}

	@After
	public void tearDown() {
		TestDevice.waitForBackgroundTasks(10000);
		EventListActivity.selectedEvent = null;
		EventListActivity.retryOnResume = false;
	}

	@Test
	public void firstOpenDownloadsImportsAndListsTheEventsNewestFirst() {
		EventListActivity events = open(new Intent());

		assertEquals(NEWEST_FIRST, names(events));
		// The import stores today's date as dd/MM/yyyy, which is what day(0) produces.
		assertEquals(day(0), lastUpdate());
		assertFalse(events.isFinishing());
	}

	@Test
	public void updatesOnlyWhenTheLastUpdateWasOnAnotherDay() {
		// With today's date stored, opening keeps the seeded event and does not download. Storing
		// yesterday's date makes the next open download and replace it.
		storeEarlierEvent(day(0));
		assertEquals(List.of("Old news"), names(open(new Intent())));

		storeLastUpdate(day(-1));
		assertEquals(NEWEST_FIRST, names(open(new Intent())));
	}

	@Test
	public void refreshButtonDownloadsAndReplacesTheEvents() {
		storeEarlierEvent(day(0));
		EventListActivity events = open(new Intent());

		// Refresh downloads even though today's date is already stored.
		events.findViewById(R.id.button_refresh_events).performClick();
		waitForDownload(events);

		assertEquals(NEWEST_FIRST, names(events));
	}

	@Test
	public void aTapOpensTheEventsAlbumOrItsLinkAndCalendarMenu() throws Exception {
		EventListActivity events = open(new Intent());

		// Newest first, position 2 is an event that names an album, so a tap opens
		// AlbumDetailsActivity with that album name and no menu.
		tap(events, 2); // "Dawn Symphony live"
		Intent album = shadowOf(events).getNextStartedActivity();
		assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("Dawn Symphony", album.getStringExtra("selectedAlbumName"));

		tap(events, 1); // "Spring season tickets": a link and a date, no album
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// For an event with a link, item 0 is More, which opens the link, and item 1 is the
		// calendar entry.
		assertEquals("More", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		assertEquals("http://www.example.com/spring-season", shadowOf(events).getNextStartedActivity().getDataString());

		tap(events, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Add To Calender"
		Intent calendar = shadowOf(events).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Spring season tickets", calendar.getStringExtra("title"));
		// beginTime is the event date parsed as dd-MMM-yyyy in US English, in the default time
		// zone, so the expected value is built the same way.
		assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).parse("01-Apr-2015").getTime(),
				calendar.getLongExtra("beginTime", 0));

		// A long press on another row, "Dawn Symphony live" (a date, no link), on a French device
		Locale locale = Locale.getDefault();
		// Under a French default locale, beginTime must still equal the US-English parse. The
		// finally block restores the default so later tests keep theirs.
		Locale.setDefault(Locale.FRANCE);
		try {
			((ListView) events.findViewById(R.id.listView_event)).getChildAt(2).performLongClick();
			menu = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Add To Calender", menu.getListView().getAdapter().getItem(0).toString());
			shadowOf(menu).clickOnItem(0);
		} finally {
			Locale.setDefault(locale);
		}
		calendar = shadowOf(events).getNextStartedActivity();
		assertEquals("Dawn Symphony live", calendar.getStringExtra("title"));
		assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).parse("14-Mar-2015").getTime(),
				calendar.getLongExtra("beginTime", 0));
	}

	@Test
	public void slowNetworkAsksFirstAndContinueDownloads() {
		// Yesterday's date forces a download, and the slow network makes the list ask before
		// starting it. Meanwhile the seeded event stays listed.
		storeEarlierEvent(day(-1));
		TestDevice.slowNetwork();
		EventListActivity events = open(new Intent());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Slow Internet Connection!",
				((TextView) dialog.findViewById(R.id.download_dialog_title)).getText().toString());
		assertEquals(List.of("Old news"), names(events));
		// In this dialog the negative button is Continue, which starts the download.
		dialog.findViewById(R.id.btn_negative).performClick(); // "Continue"
		waitForDownload(events);

		assertEquals(NEWEST_FIRST, names(events));
	}

	@Test
	public void closesWithItsMessageWhenThereAreNoEvents() {
		// Offline with nothing stored, the list has nothing to show, so it finishes with its
		// empty-list toast.
		TestDevice.offline();
		EventListActivity events = open(new Intent());

		assertTrue(events.isFinishing());
		assertEquals(events.getString(R.string.toast_event_list_empty), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the list with the intent's extras and waits for what it downloads. */
	static EventListActivity open(Intent extras) {
		// putExtras copies the given intent's extras; new Intent() adds none.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class).putExtras(extras);
		EventListActivity events = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
		waitForDownload(events);
		return events;
	}

	/** Waits until a running download (its progress bar shows) is done and its list is shown. */
	static void waitForDownload(EventListActivity events) {
		View progress = events.findViewById(R.id.progressBar1);
		// Polls until the bar is no longer VISIBLE. Waiting more than 10 s fails the test.
		assertTrue(TestDevice.waitFor(() -> progress.getVisibility() != View.VISIBLE, 10000));
	}

	static List<String> names(EventListActivity events) {
		ListView list = events.findViewById(R.id.listView_event);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((Event) list.getItemAtPosition(i)).name);
		return names;
	}

	/** An event an earlier import left, and the day of that import. */
	static void storeEarlierEvent(String lastUpdate) {
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertEvent("Old news", "An earlier event", "", "",
				"", "", "");
		storeLastUpdate(lastUpdate);
	}

	private static void storeLastUpdate(String date) {
		// commit writes before returning, so the activity opened next reads the value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("EventLastUpdateDate", date).commit();
	}

	private static String lastUpdate() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("EventLastUpdateDate", null);
	}

	/** Today plus the given days, as the list stores its update day. */
	static String day(int plus) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, plus);
		// Calendar.add rolls the month and year over, so day(-1) on the first of a month gives the
		// last day of the month before.
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(day.getTime());
	}

	private static void tap(EventListActivity events, int position) {
		ListView list = events.findViewById(R.id.listView_event);
		// performItemClick uses the laid-out child at that position, so the position must be one
		// of the rows on screen.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}
}
