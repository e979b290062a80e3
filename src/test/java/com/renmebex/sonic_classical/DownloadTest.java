/*
 * Runs the album download flows end to end against CatalogServer. An album is opened from its
 * details screen and the user chooses all tracks, a custom set or a single track.
 * DownloadManagerActivity then fetches the album information and DownloadManagerNewActivity
 * fetches the tracks. Tests check each chapter's .sof file and download state, the manager's rows
 * and notifications. They also check how cancelling, failed requests, slowed transfers and a
 * reopened manager change those results. Downloads holds static download state, so it is reset
 * before and after each test. MainActivity is built first because the download rows play through
 * its bound service.
 */
package com.renmebex.sonic_classical;

import static com.renmebex.sonic_classical.Downloads.FREE_ALBUM;
import static com.renmebex.sonic_classical.Downloads.PAID_ALBUM;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;

import com.renmebex.sonic_classical.catalog.CatalogServer;
import com.renmebex.sonic_classical.database.XmlImporter;
import com.renmebex.sonic_classical.model.Album;
import com.renmebex.sonic_classical.model.Book;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

/**
 * The download jobs, from the album details screen through ChapterListActivity,
 * DownloadManagerActivity and DownloadManagerNewActivity against the catalog server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Before
	public void setUp() {
		// Static download state from an earlier test is cleared before anything is built.
		Downloads.reset();
		TestDevice.setUp();
		Downloads.noMediaScan();
		// The app starts at MainActivity, which binds the player the download rows play with.
		Robolectric.buildActivity(MainActivity.class).setup();
		// The binding completes asynchronously, so the test waits up to 2000 ms for the service
		// field.
		assertTrue(TestDevice.waitFor(() -> MainActivity.musicPlayerService != null, 2000));
	}

	@After
	public void tearDown() {
		Downloads.reset();
	}

	/** Opens the album from the details screen: Download (Free) or Demo (Paid). */
	private static void openFromDetails(String album, int button) {
		Downloads.details(album).findViewById(button).performClick();
		Downloads.open(ChapterListActivity.class);
	}

	private static void assertDownloaded(String album, Book chapter) {
		// The chapter name is the failure message, so a failed assertion names its track. State 1
		// means downloaded and 0 means not.
		assertTrue(chapter.getName(), new File(Downloads.albumDir(album), chapter.getFileName() + ".sof").isFile());
		assertEquals(chapter.getName(), 1, (int) chapter.getDownloadState());
	}

	private static void assertNotDownloaded(String album, Book chapter) {
		assertFalse(chapter.getName(), new File(Downloads.albumDir(album), chapter.getFileName() + ".sof").exists());
		assertEquals(chapter.getName(), 0, (int) chapter.getDownloadState());
	}

	@Test
	public void freeAlbumDownloadsEveryTrackWithARowThatPlaysIt() throws RemoteException {
		openFromDetails(FREE_ALBUM, R.id.details_button_download);
		DownloadManagerNewActivity downloads = Downloads.downloadAll();
		Downloads.waitForDownloads();

		List<Book> chapters = Downloads.chapters(FREE_ALBUM);
		assertEquals(4, chapters.size());
		for (Book chapter : chapters)
			assertDownloaded(FREE_ALBUM, chapter);
		List<View> rows = Downloads.rows(downloads);
		assertEquals(4, rows.size());
		for (View row : rows)
			assertEquals(View.VISIBLE, row.findViewById(R.id.btn_play).getVisibility());

		// Row 1 is Market Song, the second of the four tracks.
		rows.get(1).findViewById(R.id.btn_play).performClick();
		MusicPlayerActivity player = Downloads.open(MusicPlayerActivity.class);
		assertEquals(FREE_ALBUM, player.getIntent().getStringExtra("selectedBookName"));
		assertEquals(1, player.getIntent().getIntExtra("selectedChapterIndex", -1));
		MusicPlayerServiceInterface service = MainActivity.musicPlayerService;
		assertTrue(service.isPlaying());
		// Element 1 of the current chapter info holds the chapter name.
		assertEquals("Market Song", service.getCurrentChapterInfo()[1]);
	}

	@Test
	public void customDownloadsAlbumInformationThenATappedTrack() {
		openFromDetails(FREE_ALBUM, R.id.details_button_download);
		Downloads.clickDialogButton(R.id.btn_nutral); // Custom
		Downloads.clickDialogButton(R.id.btn_positive); // Proceed
		Downloads.open(DownloadManagerActivity.class);
		// The test waits for albumInfoTask to return to null. By then the four chapter rows exist,
		// but no track file does.
		assertTrue(TestDevice.waitFor(() -> DownloadManagerActivity.albumInfoTask == null, 10000));
		assertEquals(4, Downloads.chapters(FREE_ALBUM).size());
		for (Book chapter : Downloads.chapters(FREE_ALBUM))
			assertNotDownloaded(FREE_ALBUM, chapter);

		// The notification leads on to the track list, where a tapped track downloads alone.
		Notification done = Downloads.notification();
		// The notification's content intent reopens the manager as a tap on the notification
		// would.
		Robolectric.buildActivity(DownloadManagerActivity.class,
				shadowOf(done.contentIntent).getSavedIntent()).setup();
		Downloads.clickDialogButton(R.id.btn_positive); // Continue
		ChapterListActivity list = Downloads.open(ChapterListActivity.class);
		ListView tracks = (ListView) list.findViewById(R.id.list);
		assertEquals(4, tracks.getAdapter().getCount());
		// Track 2, the third in the list, is tapped, and only it must download.
		shadowOf(tracks).performItemClick(2);
		Downloads.clickDialogButton(R.id.btn_positive); // Only This
		Downloads.open(DownloadManagerNewActivity.class);
		Downloads.waitForDownloads();

		List<Book> chapters = Downloads.chapters(FREE_ALBUM);
		for (int i = 0; i < chapters.size(); i++) {
			if (i == 2)
				assertDownloaded(FREE_ALBUM, chapters.get(i));
			else
				assertNotDownloaded(FREE_ALBUM, chapters.get(i));
		}
	}

	@Test
	public void demoDownloadsTheSampleTracksOnly() throws IOException {
		String demo = PAID_ALBUM + " - Demo";
		openFromDetails(PAID_ALBUM, R.id.details_button_demo);
		Downloads.downloadAll();
		Downloads.waitForDownloads();

		List<Book> chapters = Downloads.chapters(demo);
		assertEquals(2, chapters.size());
		for (Book chapter : chapters) {
			assertDownloaded(demo, chapter);
			// the sample URL's excerpt, not the full track of the same file name
			URL sample = new URL((Downloads.SAMPLE_URL + PAID_ALBUM + "/" + chapter.getFileName() + ".sof").replace(" ", "%20"));
			// The sample is read back from CatalogServer at the URL built above, with spaces
			// escaped as %20. It is then compared byte for byte with the saved file.
			try (InputStream in = sample.openStream()) {
				assertArrayEquals(in.readAllBytes(),
						Files.readAllBytes(new File(Downloads.albumDir(demo), chapter.getFileName() + ".sof").toPath()));
			}
		}
		// The demo is saved under its own name, so the paid album itself gets no chapters.
		assertEquals(0, Downloads.chapters(PAID_ALBUM).size());
	}

	@Test
	public void cancelAllStopsEveryDownloadAndSaysSo() {
		openFromDetails(FREE_ALBUM, R.id.details_button_download);
		// 200 ms per kilobyte keeps the transfers running long enough for the cancel to land
		// mid-download.
		CatalogServer.setDelayPerKilobyte(200);
		DownloadManagerNewActivity downloads = Downloads.downloadAll();
		downloads.findViewById(R.id.button_cancel_all).performClick();
		Downloads.waitForDownloads();

		for (Book chapter : Downloads.chapters(FREE_ALBUM))
			assertNotDownloaded(FREE_ALBUM, chapter);
		assertEquals(downloads.getString(R.string.notification_downloading_cancel),
				Downloads.title(Downloads.notification()));
		for (View row : Downloads.rows(downloads).subList(0, 3))
			assertTrue(Downloads.rowText(row), Downloads.rowText(row).endsWith(downloads.getString(R.string.is_cancel)));
	}

	@Test
	public void aRowsCancelStopsThatTrackOnly() {
		openFromDetails(FREE_ALBUM, R.id.details_button_download);
		CatalogServer.setDelayPerKilobyte(200);
		DownloadManagerNewActivity downloads = Downloads.downloadAll();
		View first = Downloads.rows(downloads).get(0);
		first.findViewById(R.id.btn_cancel).performClick();
		Downloads.waitForDownloads();

		List<Book> chapters = Downloads.chapters(FREE_ALBUM);
		assertNotDownloaded(FREE_ALBUM, chapters.get(0));
		for (Book chapter : chapters.subList(1, 4))
			assertDownloaded(FREE_ALBUM, chapter);
		assertEquals(View.GONE, first.findViewById(R.id.progressBarlayout).getVisibility());
		assertTrue(Downloads.rowText(first).endsWith(downloads.getString(R.string.is_cancel)));
	}

	@Test
	public void aFailedAlbumInformationDownloadShowsItsFailureNotification() {
		openFromDetails(FREE_ALBUM, R.id.details_button_download);
		// Requests for .sox files fail, which is enough to fail the album information download
		// here, so no chapter is saved.
		CatalogServer.setFailing(".sox");
		Downloads.clickDialogButton(R.id.btn_positive); // Default(All)
		Downloads.open(DownloadManagerActivity.class);
		assertTrue(TestDevice.waitFor(() -> DownloadManagerActivity.albumInfoTask == null, 10000));

		Notification failed = Downloads.notification();
		assertEquals("Download failed!", Downloads.title(failed));
		assertEquals(android.R.drawable.stat_notify_error, failed.icon);
		assertEquals(0, Downloads.chapters(FREE_ALBUM).size());
	}

	@Test
	public void aFailedTrackSaysSoAndTheOthersDownload() {
		openFromDetails(FREE_ALBUM, R.id.details_button_download);
		// dawn-2.sof is the file of the second track, Market Song, so only row 1 fails.
		CatalogServer.setFailing("dawn-2.sof");
		DownloadManagerNewActivity downloads = Downloads.downloadAll();
		Downloads.waitForDownloads();

		List<Book> chapters = Downloads.chapters(FREE_ALBUM);
		assertNotDownloaded(FREE_ALBUM, chapters.get(1));
		assertEquals("Market Song " + downloads.getString(R.string.is_fail_to_download),
				Downloads.rowText(Downloads.rows(downloads).get(1)));
		for (int i : new int[] { 0, 2, 3 })
			assertDownloaded(FREE_ALBUM, chapters.get(i));
	}

	@Test
	public void reopeningTheManagerMidDownloadFinishesEveryTrack() {
		openFromDetails(FREE_ALBUM, R.id.details_button_download);
		// 300 ms per kilobyte keeps every track in flight while the manager is reopened twice.
		CatalogServer.setDelayPerKilobyte(300);
		DownloadManagerNewActivity downloads = Downloads.downloadAll();
		// as the track list's "All" starts it again for the album
		Intent again = new Intent().putExtra("DOWNLOAD_ONLY_SELECTED_CHAPTER", false).putExtra("selectedBookName", FREE_ALBUM);

		// all four tracks already started; opened from the notification, the album stays the one downloading
		assertTrue(TestDevice.waitFor(() -> DownloadManagerNewActivity.queueIndex == 4, 10000));
		Robolectric.buildActivity(DownloadManagerNewActivity.class, shadowOf(Downloads.notification().contentIntent).getSavedIntent()).setup();
		// Reopening from the notification must neither switch nor drop the album being downloaded.
		assertTrue(DownloadManagerNewActivity.isBookActive(FREE_ALBUM));
		downloads = Robolectric.buildActivity(DownloadManagerNewActivity.class, again).setup().get();
		// the first track cancelled, then asked for again
		Downloads.rows(downloads).get(0).findViewById(R.id.btn_cancel).performClick();
		// The cancelled task must have finished before the track is requested again.
		assertTrue(TestDevice.waitFor(() -> DownloadManagerNewActivity.asyncTasks.get(0).getStatus() == AsyncTask.Status.FINISHED, 5000));
		Robolectric.buildActivity(DownloadManagerNewActivity.class, again).setup();
		Downloads.waitForDownloads();

		for (Book chapter : Downloads.chapters(FREE_ALBUM))
			assertDownloaded(FREE_ALBUM, chapter);
	}

	@Test
	public void aTrackSentWithoutItsLengthIsAFailure() throws IOException {
		// a server that sends the track's bytes but no content length
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Passing a response length of 0 makes the JDK server send the body chunked, with no
			// Content-Length header.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[4096]);
			}
		});
		server.start();
		try {
			// The server was bound to port 0, so getAddress supplies the free port the system
			// picked.
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/night";
			// The album uses this server's URL for both full and sample downloads, so its single
			// chapter is fetched from here.
			new XmlImporter(RuntimeEnvironment.getApplication()).saveBook(RuntimeEnvironment.getApplication(), new Album(0, "Night Music",
					"Harbor City Orchestra", "12/03/2014", "Symphonies", DownloadedAlbums.cover(), "Night", "Free", url, url, "NONE", "NONE"));
			DownloadedAlbums.saveChapter("Night Music", "Nocturne", "night-1", false);
			DownloadManagerNewActivity downloads = Robolectric.buildActivity(DownloadManagerNewActivity.class,
					new Intent().putExtra("selectedBookName", "Night Music")).setup().get();
			Downloads.waitForDownloads();

			// The 4096 bytes do arrive, but without a length the track is not counted as
			// completed.
			assertEquals(0, DownloadManagerNewActivity.completedCount);
			assertEquals("Nocturne " + downloads.getString(R.string.is_fail_to_download),
					Downloads.rowText(Downloads.rows(downloads).get(0)));
		} finally {
			// The server is stopped even when an assertion fails, which frees the port.
			server.stop(0);
		}
	}

	@Test
	public void aStatusDialogGivesWayToTheNextAndCloses() {
		// These are the extras a notification tap carries, with a status that tells the manager
		// which dialog to show.
		Intent tap = new Intent().putExtra("TAG", "NotificationHelper").putExtra("progressStatus", "TRACK DOWNLOAD FAILED");
		ActivityController<DownloadManagerActivity> manager = Robolectric.buildActivity(DownloadManagerActivity.class, tap).setup();
		Dialog failed = ShadowDialog.getLatestDialog();
		// A new status reaching the running manager replaces the dialog on screen instead of
		// stacking another on top of it.
		manager.newIntent(new Intent(tap).putExtra("progressStatus", "ALBUM-INFORMATION DOWNLOADED"));
		Dialog next = ShadowDialog.getLatestDialog();
		assertFalse(failed.isShowing());
		assertTrue(next.isShowing());

		// Pausing and stopping the screen closes the dialog that is still showing.
		manager.pause().stop();
		assertFalse(next.isShowing());
	}
}
