/*
 * Checks ChapterListActivity on an album saved as downloaded: which chapters it lists, what
 * tapping a track that is not downloaded starts, and what its delete menu removes. setUp saves
 * Dawn Symphony with First Light downloaded and Market Song not, and tearDown resets the Downloads
 * state. The delete test fills DownloadManagerNewActivity's static fields by hand. That lets it
 * check whether a pending task for this album or for another one gets cancelled.
 */
package com.renmebex.sonic_classical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.model.Book;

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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {

	@Before
	public void setUp() {
		TestDevice.setUp();
		Downloads.noMediaScan();
		DownloadedAlbums.save("Dawn Symphony", "Free", "NONE");
		// The last argument marks First Light as downloaded and Market Song, below, as not; the
		// tap and delete tests depend on this.
		DownloadedAlbums.saveChapter("Dawn Symphony", "First Light", "dawn-1", true);
		DownloadedAlbums.saveChapter("Dawn Symphony", "Market Song", "dawn-2", false);
	}

	@After
	public void tearDown() {
		Downloads.reset();
	}

	@Test
	public void listsTheAlbumsChapters() {
		// A chapter of a second album is saved so the list must filter by the selectedBook extra.
		DownloadedAlbums.save("Winter Symphony", "Free", "NONE");
		DownloadedAlbums.saveChapter("Winter Symphony", "Snowfall", "winter-1", true);

		ChapterListActivity chapters = open();

		ListView list = chapters.findViewById(R.id.list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((Book) list.getItemAtPosition(i)).getName());
		assertEquals(List.of("First Light", "Market Song"), names);
		// Reading the first child view checks the row layout as well as the adapter's data.
		assertEquals("First Light", ((TextView) list.getChildAt(0).findViewById(R.id.TextViewChapterName)).getText().toString());
	}

	@Test
	public void notDownloadedTrackOffersItsDownload() {
		ChapterListActivity chapters = open();
		ListView list = chapters.findViewById(R.id.list);

		// Position 1 is Market Song, the chapter saved as not downloaded.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("This Track is not downloaded.",
				((TextView) dialog.findViewById(R.id.download_dialog_title)).getText().toString());
		dialog.findViewById(R.id.btn_positive).performClick(); // "Only This"

		Intent download = shadowOf(chapters).getNextStartedActivity();
		assertEquals(DownloadManagerNewActivity.class.getName(), download.getComponent().getClassName());
		assertTrue(download.getBooleanExtra("DOWNLOAD_ONLY_SELECTED_CHAPTER", false));
		assertEquals("Market Song", chapters.getSelectedChapter().getName());
	}

	@Test
	public void deleteMenuRemovesFilesAndRowsAndCancelsOnlyThisAlbumsDownloads() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// A bookmark at 1500 ms on First Light, so deleting the album must clear bookmarks as
		// well.
		db.insertBookmark(db.getChapterByName("First Light", "Dawn Symphony").getId(), 1500, "mark",
				db.getBookId("Dawn Symphony"));
		// A task registered for a different album, which this delete must leave running.
		DownloadManagerNewActivity.DownloadTask otherAlbums = downloading("Winter Symphony");

		ChapterListActivity chapters = deleteThroughMenu();

		assertFalse(new File(Downloads.albumDir("Dawn Symphony"), "dawn-1.sof").exists());
		// The helper returns null, not an empty list, once no rows remain.
		assertNull(db.getChaptersOfBook("Dawn Symphony"));
		assertNull(db.getBookmarksByBook("Dawn Symphony"));
		assertTrue(chapters.isFinishing());
		assertFalse(otherAlbums.isCancelled());

		// First Light is saved again so the second delete has a chapter to remove, this time while
		// this album's own task is registered.
		DownloadedAlbums.saveChapter("Dawn Symphony", "First Light", "dawn-1", true);
		DownloadManagerNewActivity.DownloadTask thisAlbums = downloading("Dawn Symphony");
		deleteThroughMenu();
		assertTrue(thisAlbums.isCancelled());
	}

	private static ChapterListActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterListActivity.class)
				.putExtra("callingActivity", "MyAlbumsActivity").putExtra("selectedBook", "Dawn Symphony")
				.putExtra("downloadUrl", Downloads.FULL_URL + "Dawn Symphony");
		ChapterListActivity chapters = Robolectric.buildActivity(ChapterListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return chapters;
	}

	private static ChapterListActivity deleteThroughMenu() {
		ChapterListActivity chapters = open();
		MyAlbumsTest.select(chapters, R.id.menu_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return chapters;
	}

	/** The download manager's static state while a track of the book downloads. */
	private static DownloadManagerNewActivity.DownloadTask downloading(String book) {
		// DownloadTask is an inner class and needs an outer instance. The task is never executed;
		// it is only checked for cancellation.
		DownloadManagerNewActivity.DownloadTask task = new DownloadManagerNewActivity().new DownloadTask();
		DownloadManagerNewActivity.bookName = book;
		// Both lists are wrapped in ArrayList so the code under test can change them, which
		// List.of lists refuse.
		DownloadManagerNewActivity.asyncTasks = new ArrayList<>(List.of(task));
		DownloadManagerNewActivity.chapterQueue = new ArrayList<>(List.of(new Book(1, "Track", 1, "5:00", "file", 0, "")));
		// The active count matches the single queued chapter.
		DownloadManagerNewActivity.activeCount = 1;
		DownloadManagerNewActivity.appContext = RuntimeEnvironment.getApplication();
		return task;
	}
}
