/*
 * Robolectric tests of AllAlbumsActivity, run with the TabHost shadows named in @Config.
 * CatalogServer's failing endpoint and delay per kilobyte are reset around each test. open builds
 * the intent the library sends, and start waits until the tabs show or a new toast appears. tab
 * taps a tab and reads its list, found through the pager fragment that holds that category. press
 * and release drag a list to its end while device time and real time advance together, so page
 * loads on background threads can finish; drag waits for them too.
 */
package com.renmebex.sonic_classical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renmebex.sonic_classical.catalog.CatalogServer;
import com.renmebex.sonic_classical.model.AlbumDetail;
import com.renmebex.sonic_classical.tab.AlbumDetailsActivity;
import com.renmebex.sonic_classical.tab.AllAlbumsActivity;
import com.renmebex.sonic_classical.tab.OnlineLibraryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** AllAlbumsActivity's tabs, paging, search and album taps, against the catalog server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadow.class, RealTabHostShadow.RealTabSpec.class })
public class AllAlbumsTest {

	// Prefixes of the URLs the details intent must carry, e.g. IMAGES + "2-small.png" for album 2.
	static final String IMAGES = "http://www.audio-library.example/googleplaydata/audio_app_service/album_images/";
	static final String ALBUMS = "http://www.audio-host.example/googleplaydata/albums/";

	@Before
	public void setUp() {
		TestDevice.setUp();
		// null clears any failing endpoint, and 0 removes the delay, so no setting carries over
		// from another test.
		CatalogServer.setFailing(null);
		CatalogServer.setDelayPerKilobyte(0);
	}

	@After
	public void tearDown() {
		CatalogServer.setFailing(null);
		CatalogServer.setDelayPerKilobyte(0);
	}

	@Test
	public void viewAllShowsOneTabPerCategoryWithItsAlbumsAndATappedAlbumOpensItsDetails() {
		OnlineLibraryActivity library = OnlineLibraryTest.openLibrary();
		// The second child of the library's main layout holds the "View All" button tapped here.
		ViewGroup categories = (ViewGroup) ((ViewGroup) library.findViewById(R.id.main_layout)).getChildAt(1);
		categories.findViewById(R.id.textview_album_view_all).performClick();
		// The intent the library started is replayed as a real activity.
		AllAlbumsActivity albums = start(shadowOf(library).getNextStartedActivity());

		assertEquals(List.of("All", "Symphonies", "Concertos", "Chamber Music", "Opera"), tabTitles(albums));
		assertEquals(List.of("Dawn Symphony", "River Symphony", "Winter Symphony", "Harvest Symphony"), tab(albums, 0));
		assertEquals(List.of("Dawn Symphony", "River Symphony", "Winter Symphony", "Harvest Symphony"), tab(albums, 1));
		assertEquals(List.of("Violin Concerto in Blue", "Piano Concerto Nights", "Cello Concerto Evening"), tab(albums, 2));
		assertEquals(List.of("String Quartet Sketches", "Garden Trios"), tab(albums, 3));
		assertEquals(List.of("Opera Overtures", "Arias at Dusk"), tab(albums, 4));

		// Tab 0 is tapped again so its page is current before its second row, River Symphony, is
		// clicked.
		tab(albums, 0);
		shadowOf(list(albums, 0)).performItemClick(1);
		assertDetails(shadowOf(albums).getNextStartedActivity(), "2", "River Symphony", "Harbor City Orchestra", "02/09/2014",
				"Symphonies", "A long river journey in three movements, from the springs to the sea.", "Paid",
				"album_river_symphony", "http://www.music-catalog.example/shop/river-symphony");
	}

	@Test
	public void freeAndPaidShowOnlyTheirAlbumsAlsoOnTheNextPage() {
		// Only paid albums appear, both in the Concertos tab and in "All"; the drag appends the
		// next page's paid ones.
		AllAlbumsActivity paid = open("Concertos", "Paid");
		assertEquals(List.of("Violin Concerto in Blue", "Cello Concerto Evening"), tab(paid, 2));
		assertEquals(List.of("River Symphony", "Harvest Symphony"), tab(paid, 0));
		drag(list(paid, 0));
		assertEquals(List.of("River Symphony", "Harvest Symphony", "Violin Concerto in Blue", "Cello Concerto Evening"),
				tab(paid, 0));

		// Opened again, the tabs come from TabData.txt, which holds the page just loaded.
		AllAlbumsActivity free = open("All", "Free");
		assertEquals(List.of("Piano Concerto Nights"), tab(free, 2));
		assertEquals(List.of("Dawn Symphony", "Winter Symphony", "Lighthouse Symphony", "Piano Concerto Nights"), tab(free, 0));
		drag(list(free, 0));
		assertEquals(List.of("Dawn Symphony", "Winter Symphony", "Lighthouse Symphony", "Piano Concerto Nights",
				"String Quartet Sketches", "Opera Overtures"), tab(free, 0));
		// That page began with a paid album TabData.txt already held, which is not held twice.
		assertEquals(List.of("River Symphony", "Harvest Symphony", "Violin Concerto in Blue", "Cello Concerto Evening",
				"Garden Trios"), tab(open("All", "Paid"), 0));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAndCachesIt() throws Exception {
		// One drag brings the first list from 4 to 8 rows, and the cache file grows with it.
		AllAlbumsActivity albums = open("All", "All");
		drag(list(albums, 0));
		assertEquals(List.of("Dawn Symphony", "River Symphony", "Winter Symphony", "Harvest Symphony", "Lighthouse Symphony",
				"Violin Concerto in Blue", "Piano Concerto Nights", "Cello Concerto Evening"), tab(albums, 0));
		assertEquals(8, tabData().getJSONArray("All").length());

		// Each tab pages on its own: Symphonies gains one album and its own cache entry.
		tab(albums, 1);
		drag(list(albums, 1));
		assertEquals(List.of("Dawn Symphony", "River Symphony", "Winter Symphony", "Harvest Symphony", "Lighthouse Symphony"),
				tab(albums, 1));
		assertEquals(5, tabData().getJSONArray("Symphonies").length());
	}

	@Test
	public void theEndReachedAgainWhileAPageLoadsAsksNothingMoreAndAFailedPageIsAskedAgain() {
		// lastAlbumId: no second request for the same last row, but a new one after a failed answer
		AllAlbumsActivity albums = open("All", "All");
		ListView list = list(albums, 0);
		// Slows every answer so the second press and release arrive while the first page is still
		// loading.
		CatalogServer.setDelayPerKilobyte(1000);
		press(list);
		release(list);
		press(list);
		release(list);
		// 8 rows rather than 12: the repeated end-reach asked for no second page.
		assertTrue(TestDevice.waitForBackgroundTasks(20000));
		assertEquals(8, names(list).size());

		CatalogServer.setDelayPerKilobyte(0);
		// The page request fails, so the list keeps its 8 rows.
		CatalogServer.setFailing("get_10_albums.php");
		drag(list);
		assertEquals(8, names(list).size());

		// With failures cleared, the same drag asks for that page again and appends its 4 albums
		// from row 8 on.
		CatalogServer.setFailing(null);
		drag(list);
		assertEquals(List.of("String Quartet Sketches", "Garden Trios", "Opera Overtures", "Arias at Dusk"),
				names(list).subList(8, names(list).size()));
	}

	@Test
	public void searchListsTheMatchesOpensOneAndNoMatchShowsResultNotFound() {
		AllAlbumsActivity albums = open("All", "All");
		SearchView search = albums.findViewById(R.id.searchView1);
		ListView results = albums.findViewById(R.id.list);

		search.setQuery("symphony", true);
		// Submitting the query starts the search; the wait ends once the results list has an
		// adapter.
		assertTrue(TestDevice.waitFor(() -> results.getAdapter() != null, 20000));
		assertEquals(List.of("Dawn Symphony", "River Symphony", "Winter Symphony", "Harvest Symphony", "Lighthouse Symphony"),
				names(results));
		assertEquals(View.GONE, albums.findViewById(R.id.result_not_found).getVisibility());
		// The first result opens album 1, whose SKU and CD link are both "NONE".
		shadowOf(results).performItemClick(0);
		assertDetails(shadowOf(albums).getNextStartedActivity(), "1", "Dawn Symphony", "Harbor City Orchestra", "12/03/2014",
				"Symphonies", "Four movements that follow a harbor town from first light to full morning.", "Free", "NONE",
				"NONE");

		search.setQuery("requiem", true);
		assertTrue(TestDevice.waitFor(() -> results.getAdapter() != null, 20000));
		// An empty result list still gets an adapter, and the not-found view shows.
		assertEquals(List.of(), names(results));
		assertEquals(View.VISIBLE, albums.findViewById(R.id.result_not_found).getVisibility());

		// A failed search also ends in "not found"
		CatalogServer.setFailing("search_albums.php");
		search.setQuery("garden", true);
		// The wait is on the not-found view, because the adapter is already set from the earlier
		// search.
		assertTrue(TestDevice.waitFor(() -> albums.findViewById(R.id.result_not_found).getVisibility() == View.VISIBLE,
				20000));
	}

	@Test
	public void withNoAlbumTheTabsStillShowAndAnotherCategoryListFetchesItsOwnTabs() {
		// The library's search button tapped before its categories have loaded: no category, so no album.
		AllAlbumsActivity none = open("All", "All", List.of());
		// An empty category list still shows the tab host, with an empty list and no spinner left
		// running.
		assertEquals(View.VISIBLE, none.findViewById(android.R.id.tabhost).getVisibility());
		assertEquals(List.of(), tab(none, 0));
		assertEquals(View.GONE, ((View) list(none, 0).getParent()).findViewById(R.id.progressBar1).getVisibility());

		// A later open with the full category list loads its own tabs, unaffected by the empty
		// one.
		AllAlbumsActivity albums = open("All", "All");
		assertEquals(List.of("Opera Overtures", "Arias at Dusk"), tab(albums, 4));
	}

	@Test
	public void aFailedAnswerShowsAnErrorUnlessTheTabsAreCached() {
		CatalogServer.setFailing("get_10_albums_by_catagory.php");
		// The first page request fails and nothing is cached, so a toast appears and the tabs stay
		// hidden.
		AllAlbumsActivity failed = open("All", "All");
		assertEquals("Error in network connection", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, failed.findViewById(android.R.id.tabhost).getVisibility());
		assertFalse(OnlineLibraryTest.cacheFile("TabData.txt").exists());

		CatalogServer.setFailing(null);
		// This successful open writes TabData.txt.
		open("All", "All");
		// With "/" set as failing, the tabs still come up, from the file written just before.
		CatalogServer.setFailing("/");
		AllAlbumsActivity cached = open("All", "All");
		assertEquals(View.VISIBLE, cached.findViewById(android.R.id.tabhost).getVisibility());
		assertEquals(List.of("Opera Overtures", "Arias at Dusk"), tab(cached, 4));
	}

	/** AllAlbumsActivity as the library's "View All" starts it. */
	static AllAlbumsActivity open(String category, String type) {
		// Uses the library test's category list.
		return open(category, type, OnlineLibraryTest.CATEGORIES);
	}

	// The category goes in "CATEGORIES", the type in "albumsType", and the list in
	// "CATAGORY_LIST", as the activity reads them.
	static AllAlbumsActivity open(String category, String type, List<String> categories) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllAlbumsActivity.class);
		intent.putExtra("CATEGORIES", category);
		intent.putExtra("albumsType", type);
		// Copied into an ArrayList so the list matches a putExtra overload.
		intent.putExtra("CATAGORY_LIST", new ArrayList<>(categories));
		// MainActivity first, as in every run: it sets up the image loader.
		Robolectric.buildActivity(MainActivity.class).setup();
		return start(intent);
	}

	/** Starts it and waits until it shows its tabs or its error. */
	static AllAlbumsActivity start(Intent intent) {
		// Toasts are counted first, so only a new toast counts as the error outcome.
		int toasts = ShadowToast.shownToastCount();
		AllAlbumsActivity activity = Robolectric.buildActivity(AllAlbumsActivity.class, intent).setup().get();
		assertTrue(TestDevice.waitFor(() -> activity.findViewById(android.R.id.tabhost).getVisibility() == View.VISIBLE
				|| ShadowToast.shownToastCount() > toasts, 20000));
		return activity;
	}

	private static JSONObject tabData() throws Exception {
		return new JSONObject(OnlineLibraryTest.read(OnlineLibraryTest.cacheFile("TabData.txt")));
	}

	static List<String> tabTitles(AllAlbumsActivity activity) {
		TabWidget tabs = activity.findViewById(android.R.id.tabs);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		return titles;
	}

	/** Taps the tab and gives the names its list shows. */
	static List<String> tab(AllAlbumsActivity activity, int index) {
		((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
		// Idling lets the pager switch pages and its fragment create its view before the list is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return names(list(activity, index));
	}

	/** The list of the tab's page in the pager. */
	static ListView list(AllAlbumsActivity activity, int index) {
		// The page is the fragment whose "category" argument equals the tab title and whose view
		// exists; when none matches, the test fails.
		String category = tabTitles(activity).get(index);
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (category.equals(f.getArguments().getString("category")) && f.getView() != null)
				return f.getView().findViewById(android.R.id.list);
		throw new AssertionError("no list for " + category);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet gives an empty name list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			names.add(((AlbumDetail) adapter.getItem(i)).getAlbumTitle());
		return names;
	}

	// Set by press and read by release, so release must follow a press on the same list.
	private static long touchDown;
	private static float touchX, touchY;

	/**
	 * A finger put on the lowest row shown and moved up just as far as the list's end (or past the
	 * touch slop when the rows fit); the device's clock moves with real time meanwhile, as on a phone.
	 */
	static void press(ListView list) {
		View lastShown = list.getChildAt(list.getChildCount() - 1);
		// Estimates the pixels left to scroll: the overhang of the last shown row plus one row and
		// divider per row not yet shown, e.g. overhang 10 with 3 rows of 100 and divider 2 gives
		// 10 + 3 × 102 = 316.
		int rowsBelow = list.getCount() - 1 - list.getLastVisiblePosition();
		int toEnd = Math.max(0, lastShown.getBottom() - list.getHeight() + list.getPaddingBottom()
				+ rowsBelow * (lastShown.getHeight() + list.getDividerHeight()));
		// Two touch slops are added so the move counts as a scroll even when toEnd is 0.
		int distance = toEnd + 2 * ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
		touchDown = SystemClock.uptimeMillis();
		touchX = list.getWidth() / 2f;
		// The finger starts 10 px above the bottom of the lowest shown row, or of the list when
		// that row extends past it.
		touchY = Math.min(list.getHeight(), lastShown.getBottom()) - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(touchDown, touchDown, MotionEvent.ACTION_DOWN, touchX, touchY, 0));
		// Ten moves, 20 ms apart, cover equal steps, e.g. half the distance at step 5.
		for (int i = 1; i <= 10; i++) {
			pause(20);
			list.dispatchTouchEvent(MotionEvent.obtain(touchDown, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, touchX,
					touchY - distance * i / 10f, 0));
		}
		// Keeps the last point for release's ACTION_UP.
		touchY -= distance;
	}

	/** The finger held still a moment, then lifted; the list settles. */
	static void release(ListView list) {
		// The finger rests 200 ms at the last point before lifting, then 500 ms more pass for the
		// list to settle.
		pause(200);
		list.dispatchTouchEvent(MotionEvent.obtain(touchDown, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, touchX, touchY, 0));
		pause(500);
	}

	/** Lets ms pass on the device at the pace of real time, so background work keeps up as on a phone. */
	static void pause(long ms) {
		// Time advances in 10 ms steps, so 25 ms becomes 30.
		for (long t = 0; t < ms; t += 10) {
			// The looper's clock moves by 10 ms and real time by the same amount, so tasks on
			// other threads keep pace with the device.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupted sleep fails the test.
				throw new AssertionError(e);
			}
		}
	}

	/** Drags the list to its end and waits for the page that loads. */
	static void drag(ListView list) {
		press(list);
		release(list);
		// After the drag, up to 20000 ms are allowed for the page load to finish.
		assertTrue(TestDevice.waitForBackgroundTasks(20000));
	}

	/** The details intent carries the album's 13 fields (URLs computed from its id and name) and its image. */
	static void assertDetails(Intent details, String id, String name, String artist, String date, String category,
			String information, String type, String sku, String buyCDLink) {
		assertEquals(AlbumDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("AllAlbumsActivity", details.getStringExtra("callingActivity"));
		// For album 2 named "River Symphony", the expected URLs are IMAGES + "2-small.png", IMAGES
		// + "2-large.png", ALBUMS + "full/River Symphony" and ALBUMS + "sample/River Symphony".
		assertArrayEquals(new String[] { id, name, artist, date, category, IMAGES + id + "-small.png",
				IMAGES + id + "-large.png", information, type, ALBUMS + "full/" + name, ALBUMS + "sample/" + name, sku,
				buyCDLink }, details.getStringArrayExtra("Book"));
		assertTrue(details.getByteArrayExtra("bookImage").length > 0);
	}
}
