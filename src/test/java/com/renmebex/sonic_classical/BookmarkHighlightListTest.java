/*
 * Checks the screens that list stored bookmarks and highlights, grouped under album name rows.
 * Each test first builds MainActivity so that its binding fills MainActivity.musicPlayerService.
 * storeMarks then imports two albums from XML and drives that service through playback to store
 * one bookmark and one highlight in each. The lists are opened with or without an album extra and
 * read back as text rows, and their delete buttons and row taps are exercised. A tap must start
 * the service at the stored point. The main looper's clock is advanced by hand, so playback
 * positions follow the idle calls.
 */
package com.renmebex.sonic_classical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.database.XmlImporter;
import com.renmebex.sonic_classical.model.Album;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The bookmark and highlight lists, on marks the player stored through MusicPlayerService's binder
 * (bound as MainActivity binds it) while downloaded chapters played.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHighlightListTest {

	/**
	 * DAWN is imported with two chapters and NIGHT with one, and the expected rows always list
	 * DAWN's group before NIGHT's.
	 */
	static final String DAWN = "Dawn Symphony", NIGHT = "Night Sonatas";

	@Before
	public void setUp() {
		TestDevice.setUp();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the main-thread work queued by MainActivity's setup before any test calls remote(),
		// which reads the static field that binding fills.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The service's playlist lives in static fields: its own reset leaves none for the next test. */
	@After
	public void tearDown() throws Exception {
		// The player is released through the field while it is still set, since remote() returns
		// the field and would give null once it is cleared.
		remote().releasePlayer();
		MainActivity.musicPlayerService = null;
	}

	@Test
	public void bookmarksOfAllAlbumsOrOfOne() throws Exception {
		storeMarks();
		// My Albums and the chapter list pass no album, the player its own
		assertEquals(List.of(DAWN, "Track 2 1:05", NIGHT, "Sonata 1 0:30"), rows(bookmarks(null)));
		// With an album name, only that album's header and its marks are listed.
		assertEquals(List.of(NIGHT, "Sonata 1 0:30"), rows(bookmarks(NIGHT)));
	}

	@Test
	public void highlightsOfAllAlbumsOrOfOne() throws Exception {
		storeMarks();
		// The highlight list takes the string "ALL" for every album, where the bookmark list takes
		// no extra. The marks at 65000 and 100000 ms show as 1:05 and 1:40.
		assertEquals(List.of(DAWN, "Track 2 1:05 1:40", NIGHT, "Sonata 1 0:30 0:45"), rows(highlights("ALL")));
		assertEquals(List.of(DAWN, "Track 2 1:05 1:40"), rows(highlights(DAWN)));
	}

	@Test
	public void aBookmarkRowsDeleteButtonRemovesIt() throws Exception {
		storeMarks();
		ExpandableBookmarkListActivity list = bookmarks(null);

		// Flat position 1 is the first row under the DAWN header at position 0. DAWN had only this
		// bookmark, so its header disappears too and one bookmark stays in the database.
		row(list, R.id.explist_bookmark_list, 1).findViewById(R.id.ButtonDelete).performClick();

		assertEquals(List.of(NIGHT, "Sonata 1 0:30"), rows(list));
		assertEquals(1, new DatabaseHelper(list).getBookmarkCount().intValue());
	}

	@Test
	public void aHighlightRowsDeleteButtonRemovesIt() throws Exception {
		storeMarks();
		ExpandableHighlightListActivity list = highlights("ALL");

		// The rows are DAWN, its highlight, NIGHT, and NIGHT's highlight at 3, so deleting that
		// one leaves only DAWN's group.
		row(list, R.id.explist_highlight_list, 3).findViewById(R.id.ButtonDelete).performClick();

		assertEquals(List.of(DAWN, "Track 2 1:05 1:40"), rows(list));
		assertEquals(1, new DatabaseHelper(list).getHighlightCount().intValue());
	}

	@Test
	public void tappingABookmarkPlaysItsChapterFromItsPoint() throws Exception {
		storeMarks();
		ExpandableBookmarkListActivity list = bookmarks(null);

		tap(list, R.id.explist_bookmark_list, 1);

		// storeMarks stopped playback, so this shows that the tap itself started Track 2 at its
		// 65000 ms bookmark.
		assertPlaying(DAWN, "Track 2", 65000);
		MusicPlayerActivity player = openPlayer(list);
		assertEquals("Track 2", text(player, R.id.player_chapter_name));
		// Opening the player with the list's intent keeps the chapter and position the tap set,
		// rather than starting over.
		assertPlaying(DAWN, "Track 2", 65000);
		// The user seeks back to before the bookmark, as the seek bar does
		remote().seekTo(10000);
		idle(1000);
		// 10000 ms plus the 1000 ms of advanced clock gives about 11000 ms, within assertPlaying's
		// one-second tolerance.
		assertPlaying(DAWN, "Track 2", 11000);
	}

	@Test
	public void tappingAHighlightPlaysItsRange() throws Exception {
		storeMarks();
		ExpandableHighlightListActivity list = highlights("ALL");

		tap(list, R.id.explist_highlight_list, 3);
		MusicPlayerActivity player = openPlayer(list);

		assertEquals("Sonata 1", text(player, R.id.player_chapter_name));
		// Row 3 is NIGHT's highlight from 30000 to 45000 ms. The player begins at its start, and
		// the service keeps 45000 as the end.
		assertPlaying(NIGHT, "Sonata 1", 30000);
		assertEquals(45000, remote().getEndPosition());
	}

	@Test
	public void withNoneAMessage() {
		// No marks were stored in this test, so each list is empty and says so by toast.
		assertEquals(List.of(), rows(bookmarks(null)));
		assertEquals("No bookmarks found", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), rows(highlights("ALL")));
		assertEquals("No highlights found", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Two downloaded albums, imported as the download imports them. In each a chapter plays; at
	 * the first point the player stores a bookmark, at the second the highlight from the first.
	 * Playback is stopped afterwards.
	 */
	static void storeMarks() throws Exception {
		// mark addresses chapters by the album and chapter names given here, so the two calls must
		// use the same strings.
		importAlbum(DAWN, "Track 1", "Track 2");
		importAlbum(NIGHT, "Sonata 1");
		// Index 1 is Track 2's place in DAWN's chapter order. The bookmark lands at 65000 ms and
		// the highlight runs from 65000 to 100000 ms.
		mark(DAWN, "Track 2", 1, 65000, 100000);
		mark(NIGHT, "Sonata 1", 0, 30000, 45000);
		// Tests begin with the player stopped, so a later assertPlaying shows that a list tap
		// started playback.
		remote().stopPlayback();
	}

	static void importAlbum(String album, String... chapters) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// The album row is saved first with its catalog fields. importBooks then reads the XML and
		// the files written below under the same album name.
		new XmlImporter(app).saveBook(app, new Album(0, album, "Harbor City Orchestra", "12/03/2014", "Classical",
				null, "", "Free", "http://www.audio-host.example/full", "http://www.audio-host.example/sample", "NONE", "NONE"));
		File dir = app.getExternalFilesDir(".system data/SO/android/secured/" + album);
		StringBuilder xml = new StringBuilder("<album><book><name>" + album
				+ "</name><artist>Harbor City Orchestra</artist><category>Classical</category><image>x</image></book>");
		for (int i = 0; i < chapters.length; i++) {
			// Each chapter's file element is "track-" plus its index and matches the .sof file
			// written beside it, so Track 2 is track-1 and track-1.sof. Its 3:00 length, 180000
			// ms, is longer than the 100000 ms the marks reach.
			xml.append("<chapter><name>" + chapters[i] + "</name><length>3:00</length><file>track-" + i
					+ "</file><info>Part " + i + "</info></chapter>");
			write(new File(dir, "track-" + i + ".sof"), "sound");
		}
		write(new File(dir, album + ".xml"), xml.append("</album>").toString());
		// importBooks runs only after the XML and every .sof file exist in dir.
		new XmlImporter(app).importBooks(app, album);
	}

	/** As the player screen does: plays the chapter, then stores a bookmark and a highlight. */
	static void mark(String album, String chapter, int index, int point, int stop) throws Exception {
		// loadPlaylist must succeed before playChapterAt, which picks the chapter by its index
		// within the album.
		assertTrue(remote().loadPlaylist(album, chapter, 0, 0));
		remote().playChapterAt(index);
		// Advancing the looper clock by point ms moves playback there, so the bookmark is stored
		// at about point.
		idle(point);
		assertTrue(remote().addBookmark(remote().getCurrentPosition(), index));
		idle(stop - point);
		// The highlight starts at the exact point asked for but ends at the measured position, for
		// example 65000 + 35000 = 100000 ms.
		assertTrue(remote().addHighlight(point, remote().getCurrentPosition(), index));
	}

	static ExpandableBookmarkListActivity bookmarks(String album) {
		return open(ExpandableBookmarkListActivity.class, album);
	}

	static ExpandableHighlightListActivity highlights(String album) {
		return open(ExpandableHighlightListActivity.class, album);
	}

	static <T extends Activity> T open(Class<T> screen, String album) {
		// Both lists are told that My Albums opened them.
		Intent intent = new Intent().putExtra("callingActivity", "MyAlbumsActivity");
		// Without selectedBookName the list shows every album, which bookmarks(null) relies on.
		if (album != null)
			intent.putExtra("selectedBookName", album);
		T list = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Every row the list shows, top to bottom: an album's name, a mark's texts joined by a space. */
	static List<String> rows(Activity list) {
		// Lets the adapter's queued updates lay out before the children are read.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView view = (ExpandableListView) list.findViewById(
				list instanceof ExpandableBookmarkListActivity ? R.id.explist_bookmark_list : R.id.explist_highlight_list);
		List<String> rows = new ArrayList<String>();
		// Only children laid out in the view are read, so the count here is the number of rows on
		// screen.
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			// The row kind is told by which view the row has. TextBookName means an album header
			// and TextViewBookmarkPt means a bookmark. Anything else is read as a highlight with a
			// start and a stop.
			rows.add(row.findViewById(R.id.TextBookName) != null ? text(row, R.id.TextBookName)
					: row.findViewById(R.id.TextViewBookmarkPt) != null
							? text(row, R.id.TextViewChapterName) + " " + text(row, R.id.TextViewBookmarkPt)
							: text(row, R.id.TextViewChapterName) + " " + text(row, R.id.TextViewStartPt) + " "
									+ text(row, R.id.TextViewStopPt));
		}
		return rows;
	}

	static View row(Activity list, int listId, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// position is a flat index over headers and marks together, the same order rows() reports.
		return ((ExpandableListView) list.findViewById(listId)).getChildAt(position);
	}

	/** The user taps the row at that position of the list. */
	static void tap(Activity list, int listId, int position) {
		ExpandableListView view = (ExpandableListView) list.findViewById(listId);
		// performItemClick receives the row view, its flat position and the adapter's id, as a
		// real tap passes them.
		view.performItemClick(row(list, listId, position), position, view.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the player screen the list started, as the system would. */
	static MusicPlayerActivity openPlayer(Activity list) {
		// getNextStartedActivity hands out each started intent once, so a later call would not
		// return this one again.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
		MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	static void assertPlaying(String album, String chapter, int from) throws Exception {
		assertTrue(remote().isPlaying());
		assertEquals(album, remote().getBookName());
		assertEquals(chapter, remote().getChapterName());
		// Positions are compared within 1000 ms because the clock moves only in idle steps.
		assertEquals(from, remote().getCurrentPosition(), 1000);
	}

	static MusicPlayerServiceInterface remote() {
		return MainActivity.musicPlayerService;
	}

	static void idle(long ms) {
		// idleFor moves the main looper's clock forward by ms and runs every task that falls due
		// within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void write(File file, String text) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// try-with-resources closes the stream even when the write fails.
			out.write(text.getBytes("UTF-8"));
		}
	}
}
