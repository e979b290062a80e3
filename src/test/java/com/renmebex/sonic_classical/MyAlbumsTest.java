/*
 * Checks MyAlbumsActivity, the list of downloaded albums, under Robolectric. Tests seed albums,
 * chapters and track files with DownloadedAlbums, and open the screen through open, which idles
 * the main looper so the list and ad state settle. They then tap rows, long-press to delete, or
 * pick options-menu items through select, and inspect the intents started. tearDown clears
 * MainActivity.musicPlayerService, which the menu test uses after opening MainActivity.
 */
package com.renmebex.sonic_classical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.model.Album;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;
import com.renmebex.sonic_classical.purchase.purchaseActivity;
import com.renmebex.sonic_classical.tab.OnlineLibraryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAlbumsTest {

	@Before
	public void setUp() {
		TestDevice.setUp();
	}

	@After
	public void tearDown() {
		MainActivity.musicPlayerService = null;
	}

	@Test
	public void listsDownloadedAlbumsWithoutDemoCopiesAndNoAd() {
		DownloadedAlbums.save("Dawn Symphony", "Free", "NONE");
		DownloadedAlbums.save("River Symphony", "Paid", "album_river_symphony");

		MyAlbumsActivity albums = open(null);

		// A Paid album stores two rows, the album and its " - Demo" copy. So two albums give 3
		// rows, while the list shows only 2 titles.
		assertEquals(3, new DatabaseHelper(albums).getBooks().length); // the demo row is stored
		assertEquals(List.of("Dawn Symphony", "River Symphony"), titles(albums));
		// With only downloaded albums listed, both the ad container and the ad view stay GONE.
		assertEquals(View.GONE, albums.findViewById(R.id.layout_ad_view).getVisibility());
		assertEquals(View.GONE, albums.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void saysSoWhenNoAlbumIsDownloaded() {
		MyAlbumsActivity albums = open(null);

		// With no tbBook rows, the screen shows this message and an empty list.
		assertEquals("No albums is downloaded", ((TextView) albums.findViewById(R.id.msg_toast)).getText().toString());
		assertEquals(0, ((ListView) albums.findViewById(R.id.list)).getCount());
	}

	@Test
	public void freeAlbumOpensItsChapterList() {
		DownloadedAlbums.save("Dawn Symphony", "Free", "NONE");
		MyAlbumsActivity albums = open(null);

		click(albums, 0);

		Intent next = shadowOf(albums).getNextStartedActivity();
		assertEquals(ChapterListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Dawn Symphony", next.getStringExtra("selectedBook"));
		assertEquals(Downloads.FULL_URL + "Dawn Symphony", next.getStringExtra("downloadUrl"));
	}

	@Test
	public void paidAlbumOffersDemoAndPaid() {
		DownloadedAlbums.save("River Symphony", "Paid", "album_river_symphony");
		MyAlbumsActivity albums = open(null);

		// Tapping a Paid row shows its Demo and Paid buttons instead of starting an activity.
		View row = click(albums, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.app_type_layout).getVisibility());
		row.findViewById(R.id.button_demo).performClick();
		Intent demo = shadowOf(albums).getNextStartedActivity();
		assertEquals(ChapterListActivity.class.getName(), demo.getComponent().getClassName());
		// Demo opens the chapter list of the " - Demo" book, not the full album.
		assertEquals("River Symphony - Demo", demo.getStringExtra("selectedBook"));

		row = click(albums, 0);
		row.findViewById(R.id.button_paid).performClick();
		Intent paid = shadowOf(albums).getNextStartedActivity();
		assertEquals(purchaseActivity.class.getName(), paid.getComponent().getClassName());
		assertEquals("album_river_symphony", paid.getStringExtra("googleInAppSKU"));
		assertEquals("MyAlbumsActivity", paid.getStringExtra("callingActivity"));
		// The purchase screen gets the album cover as non-empty byte extras.
		assertTrue(paid.getByteArrayExtra("albumImageBitmap").length > 0);
	}

	@Test
	public void recycledRowShowsTheButtonsOfItsNewAlbum() {
		DownloadedAlbums.save("Dawn Symphony", "Free", "NONE");
		DownloadedAlbums.save("River Symphony", "Paid", "album_river_symphony");
		MyAlbumsActivity albums = open(null);
		ListView list = albums.findViewById(R.id.list);

		// as the list does on scrolling: the free album's row is bound to the paid album, then back
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.button_paid).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.button_demo).getVisibility());
		row = list.getAdapter().getView(0, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.button_paid).getVisibility());
	}

	@Test
	public void databaseUpgradeRebuildsTheTablesEmpty() {
		DownloadedAlbums.save("Dawn Symphony", "Free", "NONE");
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());

		// Calls the upgrade directly from 1 to 2. Afterwards getBooks and getAllEvents return
		// null, not empty arrays.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2); // as a raised version runs it
		assertNull(helper.getBooks());
		assertNull(helper.getAllEvents());
	}

	@Test
	public void longPressDeleteYesRemovesTheAlbumsFilesAndBothRows() {
		DownloadedAlbums.save("Dawn Symphony", "Free", "NONE");
		DownloadedAlbums.save("River Symphony", "Paid", "album_river_symphony");
		// The full and demo books each get a chapter row and a track file in their own folder, so
		// the delete has rows of both books to clear.
		DownloadedAlbums.saveChapter("River Symphony", "Springs", "river-1", true);
		DownloadedAlbums.saveChapter("River Symphony - Demo", "Springs", "river-1", true);
		MyAlbumsActivity albums = open(null);
		ListView list = albums.findViewById(R.id.list);

		View row = list.getChildAt(1);
		// Calls the listener directly with position and id 1, which shows that row's delete bar.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_delete_album).getVisibility());
		row.findViewById(R.id.btn_delete_album).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_positive).performClick();
		// Lets anything the Yes button posted to the main looper run before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		DatabaseHelper db = new DatabaseHelper(albums);
		assertFalse(new File(Downloads.albumDir("River Symphony"), "river-1.sof").exists());
		// getBookId returns -1 for a name with no stored row, so both the album and its demo copy
		// are gone.
		assertEquals(-1, db.getBookId("River Symphony"));
		assertEquals(-1, db.getBookId("River Symphony - Demo"));
		assertEquals(1, db.getBooks().length);
		assertEquals(List.of("Dawn Symphony"), titles(albums));
		assertFalse(confirm.isShowing());
	}

	@Test
	public void menuOpensPlayerBookmarksHighlightsLibraryAndHome() throws Exception {
		DownloadedAlbums.save("Dawn Symphony", "Free", "NONE");
		DownloadedAlbums.saveChapter("Dawn Symphony", "First Light", "dawn-1", true);
		// Opening My Albums through MainActivity's button uses the intent MainActivity built, and
		// MainActivity's setup leaves the musicPlayerService used below.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.home_button_my_albums).performClick();
		MyAlbumsActivity albums = open(shadowOf(main).getNextStartedActivity());

		select(albums, R.id.menu_currently_playing);
		// With nothing loaded, the item only shows a toast and starts no activity.
		assertEquals("No chapter is playing", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(albums).getNextStartedActivity());

		// Loading a playlist gives the player a current chapter at index 0, so the same item now
		// opens MusicPlayerActivity.
		MainActivity.musicPlayerService.loadPlaylist("Dawn Symphony", "First Light", 0L, 0L);
		Intent player = select(albums, R.id.menu_currently_playing);
		assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("Dawn Symphony", player.getStringExtra("selectedBookName"));
		assertEquals(0, player.getIntExtra("selectedChapterIndex", -1));
		assertEquals("SHORTCUT-MENU", player.getStringExtra("callingActivity"));

		assertEquals(ExpandableBookmarkListActivity.class.getName(),
				select(albums, R.id.menu_bookmarks).getComponent().getClassName());
		Intent highlights = select(albums, R.id.menu_highlights);
		assertEquals(ExpandableHighlightListActivity.class.getName(), highlights.getComponent().getClassName());
		assertEquals("ALL", highlights.getStringExtra("selectedBookName"));
		assertEquals(OnlineLibraryActivity.class.getName(),
				select(albums, R.id.menu_online_library).getComponent().getClassName());
		Intent home = select(albums, R.id.menu_home);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Home brings MainActivity back with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(albums.isFinishing());
	}

	/** Starts My Albums (with the given intent, if any) and lets its list and ad answer settle. */
	static MyAlbumsActivity open(Intent intent) {
		// A null intent means a plain start with no extras.
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), MyAlbumsActivity.class);
		MyAlbumsActivity albums = Robolectric.buildActivity(MyAlbumsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return albums;
	}

	/** Taps the row at the position, as the user does; returns the row. */
	static View click(MyAlbumsActivity albums, int position) {
		ListView list = albums.findViewById(R.id.list);
		View row = list.getChildAt(position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return row;
	}

	private static List<String> titles(MyAlbumsActivity albums) {
		ListView list = albums.findViewById(R.id.list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((Album) list.getItemAtPosition(i)).getTitle());
		return titles;
	}

	/**
	 * Picks the item from the activity's own options menu; returns the activity it started, if
	 * any.
	 */
	static Intent select(Activity activity, int itemId) {
		// A RoboMenu lets the activity fill its own menu without an action bar.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(itemId);
		assertNotNull(item);
		activity.onOptionsItemSelected(item);
		// Returns null when the item started no activity, as in the toast case.
		return shadowOf(activity).getNextStartedActivity();
	}
}
