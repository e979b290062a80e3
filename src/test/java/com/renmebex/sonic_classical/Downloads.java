/*
 * Gathers the steps the album and download tests share. These build AlbumDetailsActivity from the
 * intent an album list sends, follow started activities and popup dialogs, and wait on the
 * download screens' background work. Others read back stored chapters, progress rows and the
 * download notification. reset clears the static state those screens keep, so a test calls it
 * before driving a download. downloadAll follows the screens' order: a dialog click starts
 * DownloadManagerActivity, which fetches album information and then starts
 * DownloadManagerNewActivity.
 */
package com.renmebex.sonic_classical;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmebex.sonic_classical.catalog.CatalogServer;
import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.model.Book;
import com.renmebex.sonic_classical.tab.AlbumDetailsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test-only steps shared by the album details and download tests. */
final class Downloads {

	static final String FREE_ALBUM = "Dawn Symphony";
	static final String PAID_ALBUM = "River Symphony";
	/**
	 * The full and sample URLs end in the album name. DownloadedAlbums.save builds its Album with
	 * the same prefixes.
	 */
	static final String FULL_URL = "http://www.audio-host.example/googleplaydata/albums/full/";
	static final String SAMPLE_URL = "http://www.audio-host.example/googleplaydata/albums/sample/";

	private Downloads() {
	}

	/** The "Book" extra the album lists build for an album: its 13 fields, as the catalogue lists them. */
	static String[] bookExtra(String album) {
		String image = "http://www.audio-library.example/googleplaydata/audio_app_service/album_images/";
		// Index 8 holds "Free" or "Paid". The last two entries are "NONE" for the free album and
		// an SKU and shop link for the paid one.
		if (album.equals(FREE_ALBUM))
			return new String[] { "1", FREE_ALBUM, "Harbor City Orchestra", "12/03/2014", "Symphonies",
					image + "1-small.png", image + "1-large.png",
					"Four movements that follow a harbor town from first light to full morning.", "Free",
					FULL_URL + FREE_ALBUM, SAMPLE_URL + FREE_ALBUM, "NONE", "NONE" };
		// Any name other than FREE_ALBUM gets the paid album's fields.
		return new String[] { "2", PAID_ALBUM, "Harbor City Orchestra", "02/09/2014", "Symphonies",
				image + "2-small.png", image + "2-large.png",
				"A long river journey in three movements, from the springs to the sea.", "Paid",
				FULL_URL + PAID_ALBUM, SAMPLE_URL + PAID_ALBUM, "album_river_symphony",
				"http://www.music-catalog.example/shop/river-symphony" };
	}

	/** AlbumDetailsActivity as an album list starts it: the album's fields and its cover as JPEG bytes. */
	static AlbumDetailsActivity details(String album) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailsActivity.class)
				.putExtra("Book", bookExtra(album)).putExtra("bookImage", jpeg.toByteArray())
				.putExtra("callingActivity", "AllAlbumsActivity");
		// setup() runs create, start and resume, so the returned activity has already read these
		// extras and laid out its views.
		return Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().get();
	}

	/**
	 * The download screens keep their state in static fields, which outlive a test in
	 * Robolectric's sandbox: waits for what a test left running and starts the next one clean.
	 */
	static void reset() {
		// Waits first so a task left by the previous test cannot write into the fields cleared
		// below. Its boolean result is ignored here.
		TestDevice.waitForBackgroundTasks(20000);
		// Turns off any failure or per-kilobyte delay a previous test set on the catalog server.
		CatalogServer.setFailing(null);
		CatalogServer.setDelayPerKilobyte(0);
		// Null tasks and queues and zero counters are the state before any download. downloadAll
		// and waitForDownloads poll albumInfoTask and activeCount, so stale values would end their
		// waits early or stall them.
		DownloadManagerActivity.albumInfoTask = null;
		DownloadManagerActivity.trackTask = null;
		DownloadManagerNewActivity.asyncTasks = null;
		DownloadManagerNewActivity.chapterQueue = null;
		DownloadManagerNewActivity.downloadViews = null;
		DownloadManagerNewActivity.activeCount = 0;
		DownloadManagerNewActivity.queueIndex = 0;
		DownloadManagerNewActivity.completedCount = 0;
		DownloadManagerNewActivity.bookName = "";
		// With both modes off, the next download is the default whole-album one.
		ApiConfig.albumInfoOnlyMode = false;
		ApiConfig.singleTrackMode = false;
		MainActivity.musicPlayerService = null;
	}

	/**
	 * A phone's media provider answers the media scanner URI with the volume being scanned, and
	 * with no row while no scan runs. Robolectric's own media provider has no such answer, so
	 * this one stands for the phone's while no scan runs (the download dialogs ask it first).
	 */
	public static class IdleMediaScanner extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A cursor with the scanner-volume column but no rows is the "no scan running" answer.
			return new MatrixCursor(new String[] { MediaStore.MEDIA_SCANNER_VOLUME });
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Registers IdleMediaScanner under MediaStore.AUTHORITY, so the download dialogs' query gets
	 * the empty cursor. Call it before those dialogs are shown.
	 */
	static void noMediaScan() {
		Robolectric.setupContentProvider(IdleMediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The next activity of the class that was started, built and resumed as the system would. */
	static <T extends Activity> T open(Class<T> cls) {
		Intent next;
		// Each getNextStartedActivity call removes the intent from the queue, so intents for other
		// classes are skipped and lost. The assert fails once the queue runs out before an intent
		// for cls appears.
		do {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull(cls.getSimpleName() + " was not started", next);
		} while (!next.getComponent().getClassName().equals(cls.getName()));
		// Builds from the started intent itself, so its extras reach onCreate.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Clicks a button of the dialog showing last (the app's layout_popup dialogs). */
	static void clickDialogButton(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		dialog.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, such as starting the next
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Where the download screens put an album's files. */
	static File albumDir(String album) {
		return RuntimeEnvironment.getApplication().getExternalFilesDir(".system data/SO/android/secured/" + album);
	}

	/** The album's chapters as stored, or an empty list. */
	static List<Book> chapters(String album) {
		// getChaptersOfBook may give null for an album with no chapters. The loop turns that into
		// an empty list, so callers can assert on its size.
		Book[] chapters = new DatabaseHelper(RuntimeEnvironment.getApplication()).getChaptersOfBook(album);
		List<Book> list = new ArrayList<Book>();
		if (chapters != null)
			for (Book c : chapters)
				list.add(c);
		return list;
	}

	/** The progress rows of DownloadManagerNewActivity, in order. */
	static List<View> rows(Activity downloads) {
		// Each child of R.id.parent is one progress row; rowText reads its download_msg text.
		ViewGroup parent = (ViewGroup) downloads.findViewById(R.id.parent);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < parent.getChildCount(); i++)
			rows.add(parent.getChildAt(i));
		return rows;
	}

	static String rowText(View row) {
		return ((TextView) row.findViewById(R.id.download_msg)).getText().toString();
	}

	/**
	 * From ChapterListActivity's download mode dialog: Default(All), then the album information
	 * download, and DownloadManagerNewActivity as it hands on. Returns that screen.
	 */
	static DownloadManagerNewActivity downloadAll() {
		// The order matters. The positive button starts DownloadManagerActivity, whose
		// albumInfoTask must end (return to null) before DownloadManagerNewActivity is opened.
		// open fails if either screen was not started.
		clickDialogButton(R.id.btn_positive); // Default(All)
		open(DownloadManagerActivity.class);
		assertTrue(TestDevice.waitFor(() -> DownloadManagerActivity.albumInfoTask == null, 10000));
		return open(DownloadManagerNewActivity.class);
	}

	/**
	 * Waits until DownloadManagerNewActivity has no download in its count (its onPostExecute
	 * lowers it) and no AsyncTask runs any more (cancelled ones end on their own).
	 */
	static void waitForDownloads() {
		// Checks the count first and then the executor, because a cancelled task can still be
		// running after the count reaches 0.
		assertTrue(TestDevice.waitFor(() -> DownloadManagerNewActivity.activeCount == 0, 20000));
		assertTrue(TestDevice.waitForBackgroundTasks(10000));
	}

	/** The download notification as it shows now (the download screens use one id). */
	static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(1);
	}

	static String title(Notification notification) {
		// String.valueOf turns a missing title into the text "null" instead of throwing.
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
	}
}
