/*
 * Tests run the real activities under Robolectric, and each test begins with a reachable catalog:
 * setUp resets the device helper, sets production mode and clears any server failure. openLibrary
 * reaches the library through MainActivity's button. loaded then polls until the screen shows
 * either its sections or a message. The view helpers read the screen through main_layout by child
 * index, where sections 1..5 follow the slider. The slider answer is cached in SliderJson.txt
 * under the external files directory, and the fetch day is kept as lastUpdateDate in the default
 * preferences. Several tests check that file and that preference directly.
 */
package com.renmebex.sonic_classical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmebex.sonic_classical.catalog.CatalogServer;
import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.tab.AlbumDetailsActivity;
import com.renmebex.sonic_classical.tab.AllAlbumsActivity;
import com.renmebex.sonic_classical.tab.OnlineLibraryActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The splash's slider fetch and the online library screen, against the catalog server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLibraryTest {

	/**
	 * Category names in the order the server answers them; they are asserted as the first
	 * section's items and as the CATAGORY_LIST extra of every AllAlbums intent.
	 */
	static final List<String> CATEGORIES = List.of("Symphonies", "Concertos", "Chamber Music", "Opera");
	/**
	 * Section titles in screen order; sectionTitles returns exactly this list when the library
	 * loaded, and an empty list when it showed a message instead.
	 */
	static final List<String> SECTIONS = List.of("CATEGORIES", "LATEST", "FEATURED", "TOP FREE", "TOP PAID");
	/**
	 * Banner descriptions, used as the keys of the banners map; each one leads to a different
	 * click result: a web page, an album, or nothing.
	 */
	static final String SPRING = "Spring season at Harbor City Hall", RIVER = "New: River Symphony",
			WELCOME = "Welcome to the classical library";

	@Before
	public void setUp() {
		TestDevice.setUp();
		// Set for every test before any activity is built.
		ApiConfig.productionMode = true;
		// The failure setting is static, so a path left failing by one test would break the next;
		// it is cleared both here and in tearDown.
		CatalogServer.setFailing(null);
	}

	@After
	public void tearDown() {
		CatalogServer.setFailing(null);
	}

	@Test
	public void splashFetchesTheSliderCachesItAndOpensMain() throws Exception {
		// setup() runs create, start and resume, which starts the splash's slider fetch; waitFor
		// polls for up to 20 s until the splash finishes itself.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertTrue(TestDevice.waitFor(splash::isFinishing, 20000));

		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The cached file holds the server's answer; its BANNER array has 3 entries, the three
		// banners the library shows.
		assertEquals(3, new JSONObject(read(cacheFile("SliderJson.txt"))).getJSONArray("BANNER").length());
		// today() uses the dd/MM/yyyy pattern, so the stored date must be in that exact form for
		// the strings to match.
		assertEquals(today(), PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("lastUpdateDate", null));
	}

	@Test
	public void splashWithTheSliderCachedOpensMainAfterTheDelay() throws Exception {
		// commit() writes synchronously, so the preference is already there when the splash reads
		// it during setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("lastUpdateDate", today()).commit();
		// Content no server answer would produce; the last assertion checks it is unchanged, which
		// shows the splash did not fetch again.
		write(cacheFile("SliderJson.txt"), "{\"cached\":true}");

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Once the task is done, MainActivity has still not been started, which shows the hand-off
		// waits for a delay.
		assertTrue(TestDevice.waitFor(() -> splash.sliderTask.getStatus() == AsyncTask.Status.FINISHED, 20000));
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Advancing the main looper's clock by 2000 ms runs the delayed start of MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals("{\"cached\":true}", read(cacheFile("SliderJson.txt")));
	}

	@Test
	public void libraryShowsBannersCategoriesAndTheFourSections() {
		OnlineLibraryActivity library = openLibrary();

		assertEquals(Set.of(SPRING, RIVER, WELCOME), banners(library).keySet());
		assertEquals(SECTIONS, sectionTitles(library));
		// Section 1 is CATEGORIES; sections 2..5 follow SECTIONS order (LATEST, FEATURED, TOP
		// FREE, TOP PAID), each showing five album titles.
		assertEquals(CATEGORIES, sectionItems(library, 1));
		assertEquals(List.of("Harvest Symphony", "Arias at Dusk", "Lighthouse Symphony", "Garden Trios",
				"Violin Concerto in Blue"), sectionItems(library, 2));
		assertEquals(List.of("Dawn Symphony", "River Symphony", "Violin Concerto in Blue", "Piano Concerto Nights",
				"Arias at Dusk"), sectionItems(library, 3));
		assertEquals(List.of("Dawn Symphony", "Piano Concerto Nights", "Opera Overtures", "Winter Symphony",
				"String Quartet Sketches"), sectionItems(library, 4));
		assertEquals(List.of("Violin Concerto in Blue", "River Symphony", "Arias at Dusk", "Harvest Symphony",
				"Cello Concerto Evening"), sectionItems(library, 5));
		assertEquals(View.GONE, library.findViewById(R.id.progressBar1).getVisibility());
		// The library cached the slider itself, since no splash ran in this test.
		assertTrue(cacheFile("SliderJson.txt").exists());
	}

	@Test
	public void bannersOpenTheirWebLinkOrAlbumAndNoneOpensNothing() {
		OnlineLibraryActivity library = openLibrary();

		// getNextStartedActivity removes the intent it returns, so each click's intent is read
		// once, and the WELCOME click finds an empty queue unless it started something.
		banners(library).get(SPRING).performClick();
		Intent web = shadowOf(library).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/spring-season", web.getDataString());

		banners(library).get(RIVER).performClick();
		Intent album = shadowOf(library).getNextStartedActivity();
		assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("River Symphony", album.getStringExtra("selectedAlbumName"));

		banners(library).get(WELCOME).performClick();
		assertNull(shadowOf(library).getNextStartedActivity());
	}

	@Test
	public void viewAllOpensAllAlbumsForAllFreeAndPaidAndACategoryOpensItsTab() {
		OnlineLibraryActivity library = openLibrary();
		// The View all link of the categories section sends All/All, TOP FREE's sends Free and TOP
		// PAID's sends Paid.
		assertAllAlbums(library, section(library, 1).findViewById(R.id.textview_album_view_all), "All", "All");
		assertAllAlbums(library, section(library, 4).findViewById(R.id.textview_album_view_all), "All", "Free");
		assertAllAlbums(library, section(library, 5).findViewById(R.id.textview_album_view_all), "All", "Paid");
		// Row 1 of the categories body is Concertos, following CATEGORIES order; a category tap
		// sends no albumsType, so that extra is null.
		assertAllAlbums(library, body(library, 1).getChildAt(1), "Concertos", null);
	}

	@Test
	public void refreshClearsTheCacheAndReloads() throws Exception {
		OnlineLibraryActivity library = openLibrary();
		// A second cache file, written so the test shows refresh deletes more than the slider
		// cache.
		write(cacheFile("TabData.txt"), "{}");

		library.findViewById(R.id.Button_refresh).performClick();
		// The latest dialog is the confirmation the refresh button opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Refresh Library?", ((TextView) dialog.findViewById(R.id.download_dialog_title)).getText().toString());
		dialog.findViewById(R.id.btn_positive).performClick();
		assertFalse(cacheFile("SliderJson.txt").exists());
		assertFalse(cacheFile("TabData.txt").exists());
		assertTrue(library.isFinishing());

		Intent again = shadowOf(library).getNextStartedActivity();
		assertEquals(OnlineLibraryActivity.class.getName(), again.getComponent().getClassName());
		// The new screen is built from the exact intent refresh started, so its extras carry over.
		OnlineLibraryActivity reloaded = loaded(Robolectric.buildActivity(OnlineLibraryActivity.class, again).setup().get());
		assertEquals(SECTIONS, sectionTitles(reloaded));
		assertTrue(cacheFile("SliderJson.txt").exists());
	}

	@Test
	public void libraryBuildsFromTheSplashCacheWhileTheServerFails() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertTrue(TestDevice.waitFor(splash::isFinishing, 20000));
		// From here the server fails, so the library can only build from what the splash cached.
		CatalogServer.setFailing("/");

		OnlineLibraryActivity library = openLibrary();
		assertEquals(SECTIONS, sectionTitles(library));
		assertEquals(Set.of(SPRING, RIVER, WELCOME), banners(library).keySet());
	}

	@Test
	public void anAnswerLackingAKeyIsNotCachedSoTheNextOpenFetchesAgain() {
		String slider = OnlineLibraryActivity.serverUrl;
		// The static URL is swapped and restored in finally, so the second open below and later
		// tests use the slider URL again.
		OnlineLibraryActivity.serverUrl = ApiConfig.searchUrl; // a JSON answer without "BANNER"
		try {
			openLibrary();
		} finally {
			OnlineLibraryActivity.serverUrl = slider;
		}
		// Nothing was cached, so the second open has to fetch from the restored URL, and it shows
		// all five sections.
		assertFalse(cacheFile("SliderJson.txt").exists());
		assertEquals(SECTIONS, sectionTitles(openLibrary()));
	}

	@Test
	public void noNetworkOrAFailedAnswerShowsAMessageAndNoSections() {
		// With no network the screen shows one message; a failed answer shows different text. Both
		// leave no sections.
		TestDevice.offline();
		OnlineLibraryActivity offline = openLibrary();
		assertEquals("No Internet connection", ((TextView) offline.findViewById(R.id.msg_toast)).getText().toString());
		assertEquals(List.of(), sectionTitles(offline));

		TestDevice.online();
		// Only the slider request fails; the network itself is up.
		CatalogServer.setFailing("get_all_slider.php");
		OnlineLibraryActivity failed = openLibrary();
		assertEquals("Internet connection is not available",
				((TextView) failed.findViewById(R.id.msg_toast)).getText().toString());
		assertEquals(List.of(), sectionTitles(failed));
		// A failed answer leaves no cache behind.
		assertFalse(cacheFile("SliderJson.txt").exists());
	}

	/** MainActivity's Online Library button, then the library as that button starts it. */
	static OnlineLibraryActivity openLibrary() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_button_online_library).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Skips intents MainActivity queued before the library's; if the queue empties first, next
		// becomes null and getComponent throws.
		while (!next.getComponent().getClassName().equals(OnlineLibraryActivity.class.getName()))
			next = shadowOf(main).getNextStartedActivity();
		return loaded(Robolectric.buildActivity(OnlineLibraryActivity.class, next).setup().get());
	}

	/** Waits until the library has shown its sections or a message. */
	private static OnlineLibraryActivity loaded(OnlineLibraryActivity library) {
		// Either condition means the library is done: a hidden progress bar for sections, or an
		// existing msg_toast for a message; assertTrue fails the test after 20 s without either.
		assertTrue(TestDevice.waitFor(() -> library.findViewById(R.id.progressBar1).getVisibility() == View.GONE
				|| library.findViewById(R.id.msg_toast) != null, 20000));
		return library;
	}

	static File cacheFile(String name) {
		// The same folder PlayerFixture uses as the parent of each album folder.
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(".system data/SO/android/secured"), name);
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File file, String text) throws Exception {
		// The folder may not exist yet if the app has not written there.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String today() {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	private static void assertAllAlbums(OnlineLibraryActivity library, View tapped, String category, String type) {
		tapped.performClick();
		Intent next = shadowOf(library).getNextStartedActivity();
		assertEquals(AllAlbumsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(category, next.getStringExtra("CATEGORIES"));
		assertEquals(type, next.getStringExtra("albumsType"));
		assertEquals(CATEGORIES, next.getStringArrayListExtra("CATAGORY_LIST"));
	}

	/** Section 1..5 below the slider in main_layout. */
	private static View section(OnlineLibraryActivity library, int index) {
		return ((ViewGroup) library.findViewById(R.id.main_layout)).getChildAt(index);
	}

	private static ViewGroup body(OnlineLibraryActivity library, int index) {
		return section(library, index).findViewById(R.id.layout_album_slider_body);
	}

	private static List<String> sectionTitles(OnlineLibraryActivity library) {
		List<String> titles = new ArrayList<>();
		// Starts at 1 to skip the slider; children with no title view are skipped, so a screen
		// that shows only a message yields an empty list.
		for (int i = 1; i < ((ViewGroup) library.findViewById(R.id.main_layout)).getChildCount(); i++) {
			TextView title = section(library, i).findViewById(R.id.textview_album_slider_title);
			if (title != null)
				titles.add(title.getText().toString());
		}
		return titles;
	}

	private static List<String> sectionItems(OnlineLibraryActivity library, int index) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < body(library, index).getChildCount(); i++)
			items.add(text(body(library, index).getChildAt(i), R.id.textview_album_title));
		return items;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The banner pages the slider's pager holds (the current one and its neighbours), by title. */
	private static Map<String, View> banners(OnlineLibraryActivity library) {
		// The pager's id comes from the slider library's own R class.
		ViewGroup pager = library.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
		Map<String, View> pages = new HashMap<>();
		for (int i = 0; i < pager.getChildCount(); i++)
			pages.put(text(pager.getChildAt(i), com.daimajia.slider.library.R.id.description), pager.getChildAt(i));
		return pages;
	}
}
