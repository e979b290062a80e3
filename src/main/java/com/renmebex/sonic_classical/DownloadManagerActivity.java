/*
 * Downloads an album's information file and then its tracks, showing progress through
 * notifications and status dialogs. onCreate reads the "TAG" extra to pick one of three flows:
 * album info followed by a hand-off to DownloadManagerNewActivity, album info only, or a single
 * track. DownloadAlbumInfoTask fetches the .sox file into an app-specific external folder, renames
 * it to .xml for XmlImporter, and renames it back. DownloadTrackTask fetches one .sof file per
 * run; in full-album mode each finished run starts the next through downloadChapter. Static fields
 * and the ApiConfig flags carry state across tasks, dialogs and later instances of this activity,
 * and most dialog buttons reset them when a run ends.
 */
package com.renmebex.sonic_classical;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.database.FileExtensionChanger;
import com.renmebex.sonic_classical.database.FileHelper;
import com.renmebex.sonic_classical.database.NotificationHelper;
import com.renmebex.sonic_classical.database.XmlImporter;
import com.renmebex.sonic_classical.model.Book;
import com.renmebex.sonic_classical.model.Album;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Instance fields belong to the activity that started a task, while the static fields outlive it.
 * A later instance, opened for example with the "AllAlbumsActivity-DownloadInProgress" tag, can
 * still see the running tasks, the book name and the progress counters.
 */
public class DownloadManagerActivity extends Activity {
	/**
	 * Built with this activity as context before onCreate runs. It is used for the album lookup,
	 * the chapter lists, the up-to-date marks and the counts shown in the summaries.
	 */
	DatabaseHelper bookDatabase = new DatabaseHelper(this);
	String statusMessage, currentChapterFile, callingTag;
	File bookDirectory;
	/**
	 * Set by loadBookInfo. Both tasks append file names to it, so it must be set before either
	 * task executes.
	 */
	public static String bookBaseUrl;
	/**
	 * Filled lazily by downloadChapter, or reloaded by DownloadTrackTask in singleTrackMode. It is
	 * indexed by chapterIndex or chapterPosition, so those must stay within its length.
	 */
	Book[] chapters;
	XmlImporter xmlImporter = new XmlImporter(this);
	FileExtensionChanger extensionRenamer = new FileExtensionChanger();
	Dialog alertDialog;
	/**
	 * Taken from MainActivity's static field when this activity is constructed, so it can be null.
	 * onCreate checks for null before stopping playback.
	 */
	private MusicPlayerServiceInterface musicPlayer = MainActivity.musicPlayerService;

	/**
	 * Compared with "Replace", which deletes the album folder before downloading, and with
	 * "Update", which changes how the abort and finish summaries count tracks.
	 */
	static String downloadMode;// variable to differentiate between Update &
								// Replace Download mode
	static String bookName;
	/**
	 * A non-null value means a task was started and has not yet finished, been cancelled or been
	 * cleared by a dialog. The in-progress dialog and the Stop buttons rely on this.
	 */
	public static DownloadAlbumInfoTask albumInfoTask;
	public static DownloadTrackTask trackTask;
	/**
	 * currentChapterNumber is 1-based and currentDownloadIndex is 0-based for the same chapter.
	 * totalChapters stays null until a track run sets it, which is why the abort toasts check it
	 * for null.
	 */
	static Integer currentChapterNumber, totalChapters;
	static int chapterPosition;
	static String currentChapterName;
	public static NotificationHelper progressNotifier;
	/**
	 * Counts only fresh downloads in full-album mode. A track reported as up to date is not
	 * counted, so with 10 chapters of which 3 are already on disk, a full run ends with 7.
	 */
	static Integer downloadedCount = 0;// to track number of tracks downloaded
										// successfully
	boolean albumInfoReady, trackReady, trackDownloaded;// to indicate all
														// downloading is
														// successfully
														// completed
	static Integer currentDownloadIndex = 0;// to keep track of which chapter is
											// currently getting downloaded, by
											// default 0
	boolean activityActive = false;
	boolean dialogShown = false;// to check whether any dialog is showing

	/**************************** DownloadActivity-LifeCycle *****************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("DownloadManagerActivity", "ON CREATE-DOWNLOAD MANAGER");
		setContentView(R.layout.download_result_layout);

		// The button starts hidden. Its listener only finishes the activity.
		Button btnPlay = (Button) findViewById(R.id.buttonDemo);
		btnPlay.setVisibility(View.GONE);
		btnPlay.setOnClickListener(new View.OnClickListener() {// close button

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Read by the tasks to decide whether to refresh the dialog and whether to pass
		// keepActivityOpen false. onStop clears it.
		activityActive = true;

		try {
			// Replaced on every onCreate. Because it is static, running tasks post through the
			// newest instance's helper.
			progressNotifier = new NotificationHelper(this);
			Intent intent = getIntent();
			callingTag = intent.getStringExtra("TAG");
			Log.d("DownloadManagerActivity", "****** called from - "
					+ callingTag);

			if (callingTag != null) {
				// The calling tag picks the mode. AllAlbumsActivity downloads album info and then
				// hands off to DownloadManagerNewActivity (both flags false). chapterWise downloads
				// album info only (albumInfoOnlyMode). ChapterListActivity downloads one track
				// (singleTrackMode).
				if (callingTag.equalsIgnoreCase("AllAlbumsActivity")) {
					bookName = intent.getStringExtra("selectedBookName");
					downloadMode = intent.getStringExtra("DOWNLOAD_MODE");

					// Must run before the task executes, because doInBackground builds its URL
					// from the bookBaseUrl set here.
					loadBookInfo(bookName);

					// The flags are set before execute, because doInBackground and onPostExecute
					// read them to choose their path.
					ApiConfig.albumInfoOnlyMode = false;
					ApiConfig.singleTrackMode = false;

					// stop current playback if playing tracks from same album
					if (musicPlayer != null && musicPlayer.isPlaying()
							&& musicPlayer.getCurrentChapterInfo()[2].equals(bookName)) {
						musicPlayer.stopPlayback();
						musicPlayer.releasePlayerVolume();
					}
					albumInfoTask = new DownloadAlbumInfoTask();
					albumInfoTask.execute();
					Toast.makeText(
							getApplicationContext(),
							"\nDownload started... \n\nCheck progress in notification area!\n",
							Toast.LENGTH_LONG).show();
					// albumInfoTask was assigned just above, so this check passes and the
					// in-progress dialog opens at once.
					if (albumInfoTask != null || trackTask != null) {
						showStatusDialog("AllAlbumsActivity-DownloadInProgress");
					}
				}
				else if (callingTag.equalsIgnoreCase("chapterWise")) {
					bookName = intent.getStringExtra("selectedBookName");
					downloadMode = intent.getStringExtra("DOWNLOAD_MODE");

					loadBookInfo(bookName);
					// stop current playback if playing tracks from same album
					if (musicPlayer != null && musicPlayer.isPlaying()
							&& musicPlayer.getCurrentChapterInfo()[2].equals(bookName)) {
						musicPlayer.stopPlayback();
						musicPlayer.releasePlayerVolume();
					}
					// Album info only. onPostExecute then posts a notification and stops, instead
					// of starting the track chain.
					ApiConfig.albumInfoOnlyMode = true;
					ApiConfig.singleTrackMode = false;

					albumInfoTask = new DownloadAlbumInfoTask();
					albumInfoTask.execute();
					Toast.makeText(
							getApplicationContext(),
							"\nDownload started... \n\nCheck progress in notification area!\n",
							Toast.LENGTH_LONG).show();
					if (albumInfoTask != null || trackTask != null) {
						showStatusDialog("AllAlbumsActivity-DownloadInProgress");
					}
				}
				else if (callingTag.equalsIgnoreCase("ChapterListActivity")) {
					bookName = intent.getStringExtra("selectedBookName");
					downloadMode = intent.getStringExtra("DOWNLOAD_MODE");
					loadBookInfo(bookName);

					ApiConfig.albumInfoOnlyMode = false;
					ApiConfig.singleTrackMode = true;
					// Index into the chapter list loaded by DownloadTrackTask. It defaults to 0
					// when the extra is missing.
					chapterPosition = intent.getIntExtra("chapterPosition", 0);

					// Clearing the album task makes a later in-progress dialog take its track
					// branch, which it chooses by whether albumInfoTask is non-null.
					if (albumInfoTask != null) {
						albumInfoTask = null;
					}
					// stop current playback if playing tracks from same album
					if (musicPlayer != null && musicPlayer.isPlaying()
							&& musicPlayer.getCurrentChapterInfo()[2].equals(bookName)) {
						musicPlayer.stopPlayback();
						musicPlayer.releasePlayerVolume();
					}

					trackTask = new DownloadTrackTask();
					// bookName is passed as the task argument, but doInBackground reads the static
					// fields instead.
					trackTask.execute(bookName);
					Toast.makeText(
							getApplicationContext(),
							"\nDownload started... \n\nCheck progress in notification area!\n",
							Toast.LENGTH_LONG).show();
					// The activity closes at once. The task keeps running and reports through
					// notifications.
					finish();
				} else if (callingTag
						.equalsIgnoreCase("AllAlbumsActivity-DownloadInProgress")) {
					// A reopened instance shows the progress dialog only while a static task
					// reference still exists.
					if (albumInfoTask != null || trackTask != null) {
						showStatusDialog("AllAlbumsActivity-DownloadInProgress");
					}

				}
				else {
					// Any other tag opens the dialog named by "progressStatus". errorDetails
					// supplies the details text for the failure dialogs and the track name for the
					// TRACK DOWNLOADED dialog.
					String dialogType = intent.getStringExtra("progressStatus");
					errorDetails = intent.getStringExtra("details");
					showStatusDialog(dialogType);

				}

			} else {
				Toast.makeText(getApplicationContext(),
						"\nOops... \n\nSomething went wrong.\nContact developer!", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any exception during setup, such as a missing album in loadBookInfo, ends here with
			// a toast, and the activity closes.
			Log.e("DownloadManagerActivity","EXCEPTION : "+e.getMessage());
			Toast.makeText(getApplicationContext(),
					"Unexpected error. Please retry!", Toast.LENGTH_LONG).show();
			finish();
		}
	}// end on-create

	/**
	 * Looks up the album row and stores its download URL in the static bookBaseUrl. For example, a
	 * name ending in " - Demo" takes the sample-tracks URL. bookDetails is used without a null
	 * check, so the album must exist in the database.
	 */
	public void loadBookInfo(String bookName) {
		Album bookDetails = bookDatabase.getBookByName(bookName);
		// For book names containing " - Demo", the base URL is the sample tracks' one; for all
		// other names it is the full tracks' one.
		if (bookName.contains(" - Demo")) {
			bookBaseUrl = bookDetails.getSampleTracksDownloadUrl();
		} else {
			bookBaseUrl = bookDetails.getFullTracksDownloadUrl();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		activityActive = true;
		if (activityActive && alertDialog != null) {
			alertDialog.dismiss();
		}
		String dialogType = intent.getStringExtra("progressStatus");

		showStatusDialog(dialogType);
		Log.d("DownloadManagerActivity", "ON NEW INTENT - DOWNLOAD MANAGER");
	}

	/**
	 * Reuses the player's queue when element 2 of the current chapter info equals bookName,
	 * ignoring case. Otherwise it builds a playlist from the database, starting at the chapter's
	 * name. On success it opens MusicPlayerActivity with the index and book, and in every case it
	 * finishes this activity.
	 */
	public void playChapter(int chapterIndex) {
		boolean canPlayFromCurrentPlayerQueue = false;
		String queueArgument[];
		try {
			queueArgument = musicPlayer.getCurrentChapterInfo();
			if (queueArgument != null) {
				// Index 2 of the current chapter info is compared with the book name to decide
				// whether the queue can be reused.
				if (bookName.equalsIgnoreCase(queueArgument[2])) {
					canPlayFromCurrentPlayerQueue = true;
				}
			}
			if (!canPlayFromCurrentPlayerQueue) {
				Book bookChapters[];
				bookChapters = bookDatabase.getChaptersOfBook(bookName);
				if (bookChapters != null) {
					if (musicPlayer.loadPlaylist(bookName,
							bookChapters[chapterIndex].getName(), 0, 0)) {
						canPlayFromCurrentPlayerQueue = true;
					} else {
						Toast.makeText(getApplicationContext(),
								"Sorry! Error occurred while building playlist",
								Toast.LENGTH_SHORT).show();
						canPlayFromCurrentPlayerQueue = false;
					}
				} else {
					canPlayFromCurrentPlayerQueue = false;
					Toast.makeText(
							getApplicationContext(),
							"Sorry! This Album is not downloaded completely. \n\nPlease try again later...",
							Toast.LENGTH_LONG).show();
				}
			}

		} catch (RemoteException e) {
			// A failing remote call counts as "cannot play", so the toast below is shown instead
			// of opening the player.
			canPlayFromCurrentPlayerQueue = false;
			e.printStackTrace();
		}

		if (canPlayFromCurrentPlayerQueue) {
			Intent playIntent = new Intent(getApplicationContext(),
					MusicPlayerActivity.class);
			playIntent.putExtra("selectedChapterIndex", chapterIndex);
			playIntent.putExtra("selectedBookName", bookName);
			playIntent.putExtra("callingActivity", "DownloadManagerActivity");
			playIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(playIntent);
		} else {
			Toast.makeText(getApplicationContext(),
					"Unable to load music player...", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	/**
	 * Acts only in full-album mode, where both flags are false. It loads the chapters if needed,
	 * records which chapter is current, replaces any running track task and starts a new one. The
	 * task's doInBackground then reads these static fields.
	 */
	public void downloadChapter(int chapterIndex) {
		// Loaded once per instance and not refreshed afterwards, so chapters added to the database
		// later are not seen by this instance.
		if (chapters == null) {
			chapters = bookDatabase.getChaptersOfBook(bookName);
		}
		if (!ApiConfig.albumInfoOnlyMode && !ApiConfig.singleTrackMode) {
			Log.d("DownloadManagerActivity", "currentDownloadIndex : "
					+ currentDownloadIndex);
			currentChapterName = chapters[chapterIndex].getName();
			currentChapterFile = chapters[chapterIndex].getFileName();
			// For example, chapterIndex 0 of 12 chapters gives currentChapterNumber 1 and
			// totalChapters 12. The notification then shows "Downloading Track (1/12)".
			currentChapterNumber = chapterIndex + 1;
			currentDownloadIndex = chapterIndex;
			totalChapters = chapters.length;

			Log.d("DownloadManagerActivity", "currentChapterName : "
					+ currentChapterName);

			Log.d("DownloadManagerActivity", "currentChapterFile : "
					+ currentChapterFile);

			Log.d("DownloadManagerActivity", "currentChapterNumber : "
					+ currentChapterNumber);

			Log.d("DownloadManagerActivity", "currentDownloadIndex : "
					+ currentDownloadIndex);

			Log.d("DownloadManagerActivity", "totalNumberOfChapters : "
					+ totalChapters);
			// Cancelling first keeps at most one track task per chain. The old task then runs
			// onCancelled instead of onPostExecute, so it cannot start another chapter.
			if (trackTask != null) {
				trackTask.cancel(true);
				trackTask = null;
			}
			trackTask = new DownloadTrackTask();
			trackTask.execute(bookName);
		}
	}

	/******************************** AsyncTasks *****************************/

	/***** Async task to Download Album-Info including Track list ********************/
	class DownloadAlbumInfoTask extends AsyncTask<String, String, String> {

		/**
		 * Runs on the UI thread before the background work, and posts a status notification naming
		 * the book.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressNotifier.notifyStatus("Downloading started...", bookName,
					"DOWNLOADING ALBUM-INFORMATION");
		}

		@Override
		protected String doInBackground(String... f_url) {

			// Without an active connection nothing is fetched. albumInfoReady stays false and
			// onPostExecute reports the failure.
			if (isNetworkAvailable()) {
				// determine & create path
				bookDirectory = getExternalFilesDir(".system data/SO/android/secured/"
						+ bookName);

				// "Replace" deletes the whole album folder, tracks included. Every track check
				// later finds no file and downloads again.
				if (downloadMode.equals("Replace")) {
					if (bookDirectory.exists()) {
						new FileHelper().deleteRecursive(bookDirectory);
					}
				}

				if (!bookDirectory.exists())
					bookDirectory.mkdir();

				long fileSize = 0;
				try {
					// For example, bookName "My Album" becomes <base>/My%20Album.sox after spaces
					// are replaced.
					String actualFilePath = bookBaseUrl + "/" + bookName
							+ ".sox";
					actualFilePath = actualFilePath.replaceAll(" ", "%20");// replace
																			// space
																			// char
																			// of
																			// url

					URL destinationUrl = new URL(actualFilePath);
					URLConnection connection = destinationUrl.openConnection();
					connection.connect();
					// getContentLength returns -1 when the server sends no length. The progress
					// formula and the length check below both use this value.
					int totalFileSize = connection.getContentLength();

					// Check whether file already exists in SD card,if file
					// present then no need to download file again
					File fileObj = new File(bookDirectory.getAbsolutePath()
							+ "/" + bookName + ".sox");

					// Only the size is compared. A local file with the same length as the server's
					// is treated as current, even if its content differs.
					if (!fileObj.exists()
							|| fileObj.length() != connection.getContentLength()) {

						if (fileObj.isDirectory()) {// remove a directory
													// occupying the file path
							fileObj.delete();
						}
						// download the file
						InputStream input = new BufferedInputStream(
								destinationUrl.openStream(), 100000);

						// The output path is the same as fileObj's, so an interrupted download
						// leaves a shorter file that fails the length check on the next run.
						OutputStream output = new FileOutputStream(
								bookDirectory.getAbsolutePath() + "/" + bookName
										+ ".sox");
						// closed also when a read or write throws
						try {

						byte data[] = new byte[2048];

						int count;
						// Keep reading file from url into buffer 2048 bytes,
						// until no file is left
						while ((count = input.read(data)) != -1) {

							// Checked once per 2048-byte chunk, so a cancel takes effect within
							// one chunk. Returning here leaves the partial file, and onCancelled
							// runs instead of onPostExecute.
							if (isCancelled()) {// check if currently running
												// download
												// operation cancelled by user
								output.flush();
								output.close();
								input.close();
								return null;
							}

							// publishing the progress....
							fileSize += count;
							// The multiplication happens in long before the division, so small
							// counts do not truncate to 0. For example, 512,000 of 1,024,000 bytes
							// gives "50". Without a content length (-1) it shows 0.
							publishProgress("" + Math.max(0, (int) ((fileSize * 100) / totalFileSize)));
							output.write(data, 0, count);// write bytes read
															// from input buffer
															// to output stream
						}

						output.flush();
						// Close output stream buffer
						output.close();
						// Close input stream buffer
						input.close();
						} finally {
							output.close();
							input.close();
						}

						// Read by onPostExecute on the UI thread. statusMessage becomes the toast
						// and notification text there.
						albumInfoReady = true;
						statusMessage = ("Album Information Downloaded");
					} else {
						// File already there, do nothing
						albumInfoReady = true;
						statusMessage = ("Album-information is up-to-date");
					}

				} catch (Exception e) {
					// Maps the exception to user text: a missing server file, a message containing
					// "unresolve", or otherwise the raw message. Any failure leaves albumInfoReady
					// false.
					Log.d("DownloadManagerActivity", "ERROR...."
							+ e.getMessage() + "--->" + e.toString());
					if (e instanceof FileNotFoundException) {
						statusMessage = ("This Album is temporarily unavailable on server.\nPlease try again later!");
					} else if (e.getMessage() != null
							&& e.getMessage().contains("unresolve")) {
						statusMessage = ("Connection timed out!");
					} else {
						statusMessage = ("" + e.getMessage());
					}

					albumInfoReady = false;
				}
			} else {
				statusMessage = ("No internet connection");
				albumInfoReady = false;
			}

			return null;
		}

		/**
		 * Updating progress notification
		 * */
		protected void onProgressUpdate(String... progress) {
			// Runs on the UI thread with the percentage string passed to publishProgress.
			Log.d("DownloadManagerActivity", "PROGRESS = " + progress[0]);
			progressNotifier.notifyProgress("" + progress[0], "Downloading "
					+ bookName, " of Album-Information downloaded",
					"DOWNLOADING ALBUM-INFORMATION");
		}

		/**
		 * After completing background task import the album info and report
		 * the result
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// Imports the downloaded info when albumInfoReady is set. It then stops
			// (albumInfoOnlyMode), hands off to DownloadManagerNewActivity, or posts a failure
			// notification. albumInfoTask is cleared on every path, and the toast shows
			// statusMessage.
			super.onPostExecute(file_url);

			if (albumInfoReady) {
				// Reading book-chapter info from xml file
				File chapterFile = getExternalFilesDir(".system data/SO/android/secured/"
						+ bookName);

				Boolean isImported = false;
				Log.d("DownloadManagerActivity", "Converting SOX File Inside : " + chapterFile.getAbsolutePath());
				// The file is renamed to .xml so the importer can read it. The rename back after
				// the import runs whatever the result, so the next run's exists and length check
				// still finds the .sox name.
				if (extensionRenamer.changeExtension(chapterFile, ".sox",
						".xml")) {
					Log.d("DownloadManagerActivity",
							"Extensions Changed Successfully !");
					isImported = xmlImporter.importBooks(
							getApplicationContext(), bookName);

					if (isImported) {
						Log.d("DownloadManagerActivity",
								"All Data Inserted Successfully!");
						isImported = true;
					} else {
						Log.d("DownloadManagerActivity", "XML-Data Import Faild");
						statusMessage = ("Error occured while reading Album Info\nPlease Try Again!");
						isImported = false;
					}
				} else {
					Log.d("DownloadManagerActivity",
							"SOX to XML Extension change Faild");
					statusMessage = ("Error occured while reading Album info\nPlease Try Again!");
					isImported = false;
				}
				extensionRenamer.changeExtension(chapterFile, ".xml",
						".sox");
				if (isImported == true) {
					// In albumInfoOnlyMode the task stops after album info and only posts a
					// notification; the user picks tracks afterwards.
					if (ApiConfig.albumInfoOnlyMode) {
						progressNotifier.cancelAll();
						progressNotifier
								.notifyStatus(statusMessage,
										"Now download Tracks from TrackList!",
										"ALBUM-INFORMATION DOWNLOADED");
						albumInfoTask = null;
					} else {

						albumInfoTask = null;

						Intent sendIntent = new Intent(
								getApplicationContext(),
								DownloadManagerNewActivity.class);
						sendIntent.putExtra("DOWNLOAD_ONLY_SELECTED_CHAPTER",
								false);
						sendIntent.putExtra("selectedBookName", bookName);
						// When onStop has already run, the extra tells the next activity not to
						// stay open.
						if (!activityActive) {// if this activity was stopped
												// while download running
							sendIntent.putExtra("keepActivityOpen", false);
						}

						startActivity(sendIntent);
						finish();
					}
				} else {
					// Resetting the notifier before posting replaces the progress bar with the
					// failure message.
					progressNotifier.reset();
					progressNotifier.notifyStatus("Download failed!",
							statusMessage,
							"ALBUM-INFORMATION DOWNLOAD FAILED");
				}
			} else {
				progressNotifier.reset();
				progressNotifier.notifyStatus("Download failed!", statusMessage,
						"ALBUM-INFORMATION DOWNLOAD FAILED");
			}

			albumInfoTask = null;
			Toast.makeText(getApplicationContext(), statusMessage,
					Toast.LENGTH_SHORT).show();
		}

		/**
		 * Runs instead of onPostExecute after cancel. No toast or notification is posted here, and
		 * the notifier is reset.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			statusMessage = ("Download Cancelled");
			progressNotifier.reset();
			albumInfoTask = null;
		}

	}// end *****Async task(DownloadAlbumInfoTask) to Download File-Information
		// ********************/

	/****************************** Asynch-task to Download Tracks ********************************/
	private String currentTrackTitle = "";

	/**
	 * Downloads one track per execution, using the fields set by downloadChapter or, in
	 * singleTrackMode, reloaded from chapterPosition. In full-album mode, onPostExecute starts the
	 * next chapter, so a whole album is a chain of these tasks.
	 */
	class DownloadTrackTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// trackReady is cleared so a value left by a previous run in the same instance cannot
			// make this run look successful.
			progressNotifier.cancelAll();
			progressNotifier.notifyStatus("Downloading Tracks...", bookName,
					"DOWNLOADING TRACK");
			trackReady = false;
		}

		@Override
		protected String doInBackground(String... f_url) {

			try {
				// The two flags select the flow. singleTrackMode alone downloads the single chapter
				// at chapterPosition, reloaded from the database. Both flags false means one chapter
				// of a full-album run, using the fields set by downloadChapter.
				if (ApiConfig.singleTrackMode && !ApiConfig.albumInfoOnlyMode) {
					// Reloaded on each single-track run, so an up-to-date list is used even if
					// this instance cached chapters earlier.
					chapters = bookDatabase.getChaptersOfBook(bookName);
				}
				// With no chapters nothing is downloaded and trackReady stays false, so
				// onPostExecute reports a failure.
				if (chapters != null) {
					if (ApiConfig.singleTrackMode && !ApiConfig.albumInfoOnlyMode) {
						// An index outside the array throws here. The catch below then sets the
						// generic error message.
						currentChapterName = chapters[chapterPosition]
								.getName();
						currentChapterFile = chapters[chapterPosition]
								.getFileName();
						currentChapterNumber = chapterPosition + 1;
						currentDownloadIndex = chapterPosition;
						totalChapters = chapters.length;

						trackResult = downloadTrack(currentChapterFile);
						Log.d("DownloadManagerActivity",
								"#*#*#*#*#*# Download Result" + trackResult);
						Log.d("DownloadManagerActivity",
								"#*#*#*#*#*# Download Status" + statusMessage);

					} else if (!ApiConfig.albumInfoOnlyMode && !ApiConfig.singleTrackMode) {
						trackResult = downloadTrack(currentChapterFile);
						// Only a fresh download counts. "Track is Up-to-date" returns true but
						// neither publishes SUCCESS nor increments downloadedCount.
						if (trackResult
								&& statusMessage
										.equalsIgnoreCase("Track downloaded successfully")) {
							publishProgress("SUCCESS");
							downloadedCount++;// update download success count
						}
					}

					/******************
					 * after track downloading finished
					 *******************/
					progressNotifier.cancelNotification("");

					// In both modes trackReady simply copies trackResult for onPostExecute.
					if (ApiConfig.singleTrackMode && !ApiConfig.albumInfoOnlyMode) {
						if (trackResult)
							trackReady = true;
						else
							trackReady = false;

					} else if (!ApiConfig.singleTrackMode && !ApiConfig.albumInfoOnlyMode) {
						if (trackResult)
							trackReady = true;
						else
							trackReady = false;
					}
				}
			} catch (Exception e) {
				// Any exception, including one from the notifier, ends as a failed track with a
				// generic message.
				trackReady = false;
				statusMessage = ("Unexpected error while downloadingTracks...");
			}
			return null;
		}

		/**
		 * Updating download status
		 * */
		protected void onProgressUpdate(String... status) {
			// Runs on the UI thread. The toast names currentTrackTitle, which downloadTrack sets
			// only on a fresh download. The dialog is swapped only when the activity is active and
			// a dialog already exists.
			if (status[0].equals("SUCCESS")) {
				Toast.makeText(getApplicationContext(),
						"Track '" + currentTrackTitle
								+ "' downloaded successfully!",
						Toast.LENGTH_SHORT).show();
				progressNotifier.cancelNotification("");
				if (activityActive && alertDialog != null) {
					alertDialog.dismiss();
					showStatusDialog("TRACK DOWNLOADED");
				}

			} else if (status[0].equals("CANCELLED")) {
				Toast.makeText(getApplicationContext(),
						"Download aborted by user!", Toast.LENGTH_SHORT).show();
				progressNotifier.reset();
			}
		}

		/**
		 * After completing background task report the result or continue with
		 * the next track
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// singleTrackMode ends the run here. Full-album mode either chains the next chapter,
			// finishes the album, or stops at the failed chapter.
			super.onPostExecute(file_url);

			// In singleTrackMode the single-track run ends here and resets the shared counters,
			// whether it succeeded or failed.
			if (!ApiConfig.albumInfoOnlyMode && ApiConfig.singleTrackMode) {
				
				Log.d("DownloadManagerActivity", "#*#*#*#*#*# Download Status" + statusMessage);
				if (trackReady) {
					progressNotifier.cancelAll();
					progressNotifier.notifyStatus("Track downloaded!",
							currentTrackTitle, "TRACK DOWNLOADED");
				} else {
					progressNotifier.reset();
					progressNotifier.notifyStatus("Downloading failed!",
							statusMessage, "TRACK DOWNLOAD FAILED");
				}
				trackTask = null;
				currentDownloadIndex = 0;
				// Cleared after a single track so the next run's counters and index start from
				// zero.
				downloadedCount = 0;
			} else if (!ApiConfig.albumInfoOnlyMode && !ApiConfig.singleTrackMode) {
				if (trackReady) {
					// In full-album mode each finished track starts the next one, until the index
					// reaches the last chapter, where the album is reported finished. On a failure
					// the chain stops and currentDownloadIndex stays at the failed chapter, so Retry
					// through downloadChapter(currentDownloadIndex) resumes there.
					if (currentDownloadIndex + 1 != chapters.length) {
						// Example with 5 chapters: index 3 chains downloadChapter(4), and index 4
						// gives 4 + 1 == 5, which reports the album as finished.
						downloadChapter(currentDownloadIndex + 1);
					} else {
						progressNotifier.cancelAll();
						progressNotifier.notifyStatus(
								"Download completed successfully!", bookName,
								"ALBUM DOWNLOAD FINISHED");

						trackTask = null;

						currentDownloadIndex = 0;
						downloadedCount = 0;

					}
				} else {
					progressNotifier.reset();
					progressNotifier.notifyStatus("Downloading failed!",
							statusMessage, "TRACK DOWNLOAD FAILED");
					// trackTask is cleared but currentDownloadIndex is kept, which the TRACK
					// DOWNLOAD FAILED dialog's Retry relies on.
					trackTask = null;
				}
			}

		}// end on-post execute

		/**
		 * Runs after cancel(true) instead of onPostExecute, so no further chapter is chained.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			statusMessage = ("Download Cancelled");
			progressNotifier.reset();
			trackTask = null;
		}

		/**
		 * Returns true when the track is fresh or already present. statusMessage tells the two
		 * apart, and each success path marks the chapter up to date in the database. A .sof or
		 * .mp3 file whose length matches the server counts as present. Errors return false with a
		 * user message in statusMessage.
		 */
		private boolean downloadTrack(String trackName) {

			try {
				if (isNetworkAvailable()) {
					try {

						// Create path
						if (bookDirectory == null) {
							// Set when this instance ran the album-info task. Otherwise it is
							// rebuilt from bookName with the same path the album-info task uses.
							bookDirectory = getExternalFilesDir(".system data/SO/android/secured/"
									+ bookName);
						}

						// Check whether file already exists in SO app folder,if
						// file
						// present then no need to download file again
						File sofFile = new File(
								bookDirectory.getAbsolutePath() + "/"
										+ trackName + ".sof");

						File mp3File = new File(
								bookDirectory.getAbsolutePath() + "/"
										+ trackName + ".mp3");

						String actualFilePath = bookBaseUrl + "/";

						URL destinationUrl = new URL(
								(actualFilePath + trackName
										+ ".sof").replaceAll(
										" ", "%20"));// replace space char of url

						// Determining file size of remote url before downloading
						URLConnection connection = destinationUrl
								.openConnection();
						connection.connect();
						// -1 when the server sends no length. The progress calculation below
						// handles the negative result.
						int fileSize = connection.getContentLength();

						// Downloads only when neither file name matches the server length. For
						// example, an .mp3 of exactly the server's size makes the track up to date
						// even if no .sof exists.
						if (!sofFile.exists()
								|| sofFile.length() != connection
										.getContentLength()) {

							if (!mp3File.exists()
									|| mp3File.length() != connection
											.getContentLength()) {

								if (sofFile.isDirectory()) {// remove a
																// directory
																// occupying the
																// file path
									sofFile.delete();
								}
								if (mp3File.isDirectory()) {// remove a
																// directory
																// occupying the
																// file path
									mp3File.delete();
								}

								// download the file
								progressNotifier.cancelNotification("");
								progressNotifier.notifyStatus(
										"Downloading \"" + currentChapterName
												+ "\"", "",
										"DOWNLOADING TRACK");

								InputStream input = new BufferedInputStream(
										destinationUrl.openStream(), 100000);
								OutputStream output = new FileOutputStream(
										bookDirectory.getAbsolutePath() + "/"
												+ trackName
												+ ".sof");
								// closed also when a read or write throws
								try {

								byte data[] = new byte[2048];
								long totalSize = 0;
								int count;

								while ((count = input.read(data)) != -1) {
									// On cancel the streams are closed and any .sof or .mp3 whose
									// length differs from the server size is deleted, so no
									// partial track is left as if complete. onCancelled then runs
									// instead of onPostExecute.
									if (isCancelled()) {

										output.flush();
										output.close();
										input.close();

										// delete the incomplete files
										if (sofFile.exists()
												&& sofFile.length() != fileSize) {
											sofFile.delete();
										}
										if (mp3File.exists()
												&& mp3File.length() != fileSize) {
											mp3File.delete();
										}

										if (sofFile.isDirectory()) {
											sofFile.delete();
										}
										if (mp3File.isDirectory()) {
											mp3File.delete();
										}

										statusMessage = ("Download Cancelled");
										return false;
									}

									totalSize += count;// update progress
									// For example, 2048 bytes of 10240 gives 20. With fileSize -1
									// the result is negative, and the check below resets it to 0.
									int progress = (int) (totalSize * 100 / fileSize);

									if (progress < 0) {
										totalSize = 0;
										progress = 0;
									}
									progressNotifier
											.notifyProgress(
													"" + progress,
													"Downloading Track ("
															+ currentChapterNumber
															+ "/"
															+ totalChapters
															+ ")",
													currentChapterName,
													"DOWNLOADING TRACK");
									output.write(data, 0, count);// write bytes
																	// read from
																	// input
																	// buffer to
																	// output
																	// stream
								}
								// Close output stream buffer
								output.flush();
								output.close();

								// Close input stream buffer
								input.close();
								} finally {
									output.close();
									input.close();
								}

								/* Now mark the chapter in db as download completed */
								bookDatabase.markChapterUptodate(
										currentChapterName, bookName);

								// doInBackground compares this exact text to count fresh
								// downloads. Changing it stops SUCCESS toasts and downloadedCount
								// updates.
								statusMessage = ("Track downloaded successfully");
								trackDownloaded = true;
								currentTrackTitle = currentChapterName;
							}

							else {
								// File already there, no need to download
								trackDownloaded = true;
								// A present file still marks the chapter up to date, so the
								// database matches the folder after a "Replace" or a manual copy.
								statusMessage = ("Track is Up-to-date");
								bookDatabase
										.markChapterUptodate(currentChapterName,
												bookName);
							}
						} else {
							// File already there, no need to download
							trackDownloaded = true;
							statusMessage = ("Track is Up-to-date");
							bookDatabase.markChapterUptodate(
									currentChapterName, bookName);
						}

					} catch (Exception e) {
						// The checks are ordered: a missing server file, then a socket error, then
						// a message containing "unresolve", then a generic network message.
						Log.d("DownloadManagerActivity", "ERROR...."
								+ e.getMessage() + "--->" + e.toString());
						if (e instanceof FileNotFoundException) {
							statusMessage = ("'"
									+ currentChapterName
									+ "' \n\nThis Track is temporarily unavailable. Please try again later!");
						} else if (e instanceof SocketException) {
							statusMessage = ("Please check your internet connection!");
						} else if (e.getMessage().contains("unresolve")) {
							statusMessage = ("Connection timed out!");
						} else {
							statusMessage = ("Error in Network Connection");
						}
						trackDownloaded = false;
					}
				} else {

					statusMessage = ("No internet connection");
					trackDownloaded = false;
				}
			} catch (Exception e) {
				// Catches anything outside the inner try, such as a failing network check, and
				// reports the track name.
				statusMessage = ("Cannot download : " + trackName);
				trackDownloaded = false;
			}

			return trackDownloaded;
		}
	}// end *****Async task(DownloadTrackTask) to Download Tracks
		// ********************/

	/************* ---------------------------- FUNCTIONS --------------------------***********/

	private boolean isNetworkAvailable() {
		// True only when an active network reports connected. It does not check that the server is
		// reachable.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**************************** DownloadActivity-LifeCycle *****************************/

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("DownloadManagerActivity", "ON PAUSE-DOWNLOAD MANAGER");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("DownloadManagerActivity", "ON RESTART-DOWNLOAD MANAGER");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("DownloadManagerActivity", "ON RESUME-DOWNLOAD MANAGER");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("DownloadManagerActivity", "ON START-DOWNLOAD MANAGER");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("DownloadManagerActivity", "ON STOP-DOWNLOAD MANAGER");
		// Leaving the screen dismisses the dialog, clears activityActive and finishes. The tasks
		// keep running and switch to notification-only reporting.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		activityActive = false;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("DownloadManagerActivity", "ON DESTROY-  DOWNLOAD MANAGER");
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Both overloads only call super and log.
		super.onPrepareDialog(id, dialog, args);
		Log.d("DownloadManagerActivity", " onPrepareDialog-  DOWNLOAD MANAGER");
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		Log.d("DownloadManagerActivity", " onPrepareDialog-  DOWNLOAD MANAGER");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/************************* Download status dialog *******************************/

	@SuppressLint("DefaultLocale") private String toTitleCase(String givenString) {

		// Capitalises the first character of each space-separated word and lowercases the rest.
		// For example, "ALBUM-INFORMATION DOWNLOAD FAILED" becomes "Album-information Download
		// Failed".
		StringBuilder titleCase = new StringBuilder();
		String[] arr = givenString.split(" ");

		if (arr.length > 0) {
			for (String token : arr) {
				titleCase.append(Character.toUpperCase(token.charAt(0)))
						.append(token.subSequence(1, token.length())
								.toString().toLowerCase()).append(" ");
			}
		} else {
			titleCase.append("");
		}
		return titleCase.toString().trim();
	}

	private String formatTitle(String title) {
		return toTitleCase(title);
	}

	/**
	 * Filled from the "details" extra in onCreate. It is the details text in the failure dialogs
	 * and the track name in TRACK DOWNLOADED.
	 */
	private String errorDetails = "";
	/**
	 * Written by DownloadTrackTask.doInBackground with downloadTrack's result.
	 */
	boolean trackResult = false;

	/**
	 * Builds a custom dialog whose title is statusType in title case. statusType selects the body
	 * text, the button labels and the click handlers. Most handlers dismiss the dialog, reset the
	 * static download state as needed and finish the activity. The dialog is stored in alertDialog
	 * at the end.
	 */
	public void showStatusDialog(String statusType) {
		final Dialog dialog = new Dialog(this);

		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_popup);

		// Back cannot close the dialog, so one of the wired buttons has to end it.
		dialog.setCancelable(false);

		// set values for custom dialog components - text and buttons
		TextView txtTitle = (TextView) dialog
				.findViewById(R.id.download_dialog_title);
		TextView txtBody = (TextView) dialog
				.findViewById(R.id.download_dialog_msg);
		Button btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
		Button btnNutral = (Button) dialog.findViewById(R.id.btn_nutral);
		Button btnNegative = (Button) dialog.findViewById(R.id.btn_negative);

		String bodyText = "";

		txtTitle.setText(formatTitle(statusType));

		if (statusType.equalsIgnoreCase("DOWNLOADING ALBUM-INFORMATION")) {
			txtBody.setText("'" + bookName + "'\n\n" + "Downloading Album-Information");
			btnPositive.setVisibility(View.GONE);
			btnNutral.setText("Minimize");
			btnNegative.setText("Stop");
			
			btnNutral.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			btnNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancel current download
					if (albumInfoTask != null) {
						Toast.makeText(getApplicationContext(),
								"Cancelling Current Download........",Toast.LENGTH_SHORT).show();
						// cancel(true) makes isCancelled true, and the read loop in doInBackground
						// stops at its next chunk.
						albumInfoTask.cancel(true);
						albumInfoReady = false;
						albumInfoTask = null;
						
						// cancel the notification
						progressNotifier.reset();
						Toast.makeText(getApplicationContext(),
								"Download cancelled !",Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						finish();
					}
				}
			});
		}
		else if (statusType.equalsIgnoreCase("ALBUM-INFORMATION DOWNLOAD FAILED")) {
			// Retry starts a new album-info task in this instance. It relies on bookName,
			// downloadMode, bookBaseUrl and the ApiConfig flags still holding the failed run's
			// values.
			btnPositive.setText("Retry");
			btnNutral.setVisibility(View.GONE);
			btnNegative.setText("Stop");
			
			txtBody.setText("Error while downloading Album Info." + "\n\nDetails:\n"+ errorDetails);
			
			btnPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					albumInfoTask = new DownloadAlbumInfoTask();
					albumInfoTask.execute();
					Toast.makeText(
							getApplicationContext(),
							"\nRetrying... \n\nCheck progress in Notification area!\n",
							Toast.LENGTH_LONG).show();
					dialog.dismiss();
					finish();
				}
			});
			btnNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In "Update" mode currentDownloadIndex is reported as the up-to-date count.
					// Otherwise downloadedCount is used. No toast is shown if no track run has set
					// totalChapters.
					if (totalChapters != null) {
						if (downloadMode.equalsIgnoreCase("Update")) {
							Toast.makeText(getApplicationContext(),
									"Download Aborted by user\n\n"
											+ currentDownloadIndex + " of "
											+ totalChapters + " " + "Track"
											+ "s are Up-to-date !",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Download Aborted by user\n\n"
											+ downloadedCount + " of "
											+ totalChapters + " " + "Track"
											+ "s Downloaded !",
									Toast.LENGTH_LONG).show();
						}
					}
					albumInfoReady = false;
					albumInfoTask = null;
					finish();
				}
			});
		}
		else if (statusType.equalsIgnoreCase("DOWNLOADING TRACK")) {
			// In full-album mode, currentChapterNumber 4 of 10 shows "(3/10) Tracks Downloaded",
			// because the current chapter is still in progress.
			if (ApiConfig.singleTrackMode) {
				bodyText = "Download is in progress...";
			} else if (!ApiConfig.albumInfoOnlyMode && !ApiConfig.singleTrackMode) {
				bodyText = "'" + bookName + "'\n\n("
						+ (currentChapterNumber - 1) + "/" + totalChapters
						+ ") Tracks Downloaded.";
			}
			btnPositive.setText("Minimize");
			btnNutral.setVisibility(View.GONE);
			btnNegative.setText("Stop");
			
			btnPositive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
					finish();
				}
			});
			// Play is offered only after at least one fresh download in this run.
			if(downloadedCount > 0 && !ApiConfig.albumInfoOnlyMode ){
				bodyText +="\n\nClick on play to listen to Last downloaded Track.";
				btnNutral.setVisibility(View.VISIBLE);
				btnNutral.setText("play");

				btnNutral.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The previous index is the last finished track, because the current one
						// is still downloading. Index 0 falls back to chapter 0.
						if(currentDownloadIndex<1){
							playChapter(0);
						}else{
							playChapter((currentDownloadIndex-1));
						}				
					}
				});
			}
			btnNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancel current download
					String downloadResultMessage = "";
					if (trackTask != null) {
						Toast.makeText(getApplicationContext(),
								"Cancelling Current Download........",Toast.LENGTH_SHORT).show();
						trackTask.cancel(true);
						// cancel the notification
						progressNotifier.reset();
						// The count is read from the database after cancelling, so it includes
						// tracks marked up to date before the cancel.
						Integer newUptodateTrackCount = bookDatabase.getUptodateChapterCount(bookName);
						
						if (ApiConfig.singleTrackMode) {
							downloadResultMessage += "";
						} else if (!ApiConfig.albumInfoOnlyMode && !ApiConfig.singleTrackMode) {
							
							if (downloadMode.equalsIgnoreCase("Update")) {
								if (downloadedCount > 0) {
									downloadResultMessage += "Total Tracks updated : "
											+ downloadedCount + "\n\n";
								}
								downloadResultMessage += newUptodateTrackCount
										+ " of " + totalChapters + " " + "Track"
										+ "s are now Up-to-date !";
							} else {
								
								downloadResultMessage += downloadedCount + " of " 
										+ totalChapters + " " + "Track"
													+ "s downloaded!";
							}
						}
							
						// Clears the shared state so the next run starts fresh. bookName becomes
						// "" and downloadMode becomes null.
						albumInfoReady = false;
						albumInfoTask = null;
						trackTask = null;
						trackReady = false;
						currentDownloadIndex = 0;
						currentChapterNumber = 0;
						totalChapters = 0;
						downloadedCount = 0;
						bookName = "";
						downloadMode = null;
						// after download cancel
						Toast.makeText(getApplicationContext(),
								"Downloading cancelled" + "\n\n"+downloadResultMessage,
								Toast.LENGTH_SHORT).show();

					}// end if
					dialog.dismiss();
					finish();

				}
			});
		
			
			txtBody.setText(bodyText);
		}
		else if (statusType.equalsIgnoreCase("TRACK DOWNLOAD FAILED")) {
			// The body names currentChapterName and appends errorDetails from the intent.
			bodyText = "Error while downloading Track '"+ currentChapterName+ "'.";
			btnPositive.setText("Retry");
			btnNutral.setVisibility(View.GONE);
			btnNegative.setText("Cancel");
			
			bodyText = bodyText+ "\n\nDetails:\n"+ errorDetails;
			txtBody.setText(bodyText);
			
			btnPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Retry repeats the same mode. singleTrackMode runs a fresh single-track task
					// at chapterPosition, and full-album mode restarts the chain at the failed
					// chapter.
					if (ApiConfig.singleTrackMode && !ApiConfig.albumInfoOnlyMode) {
						trackTask = new DownloadTrackTask();
						trackTask.execute(bookName);
					} else if (!ApiConfig.albumInfoOnlyMode && !ApiConfig.singleTrackMode) {
						downloadChapter(currentDownloadIndex);
					}
					dialog.dismiss();
					finish();
				}
			});
			btnNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// singleTrackMode shows a plain aborted message. Full-album mode reports
					// currentDownloadIndex as the number of tracks finished before the failure.
					if (!ApiConfig.albumInfoOnlyMode && ApiConfig.singleTrackMode) {
						Toast.makeText(getApplicationContext(),
								"Download Aborted!" + "\n\n",Toast.LENGTH_LONG).show();

					} else if (!ApiConfig.albumInfoOnlyMode && !ApiConfig.singleTrackMode) {
						if (totalChapters != null) {
							if (downloadMode.equalsIgnoreCase("Update")) {
								Toast.makeText(
										getApplicationContext(),
										"Download Aborted!" + "\n\n"
												+ currentDownloadIndex + " of "
												+ totalChapters + " "
												+ "Track" + "s are Up-to-date !",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										"Download Aborted!" + "\n\n"
												+ currentDownloadIndex + " of "
												+ totalChapters + " "
												+ "Track" + "s Downloaded !",
										Toast.LENGTH_LONG).show();
							}
						}
					}// end else if
					albumInfoReady = false;
					albumInfoTask = null;
					trackTask = null;
					trackReady = false;
					currentDownloadIndex = 0;
					currentChapterNumber = 0;
					totalChapters = 0;
					downloadedCount = 0;
					bookName = null;
					downloadMode = null;
					dialog.dismiss();
					finish();
				}
			});
		} 
		else if (statusType.equalsIgnoreCase("ALBUM DOWNLOAD FINISHED")) {

			// In "Update" mode, for example, 2 fresh downloads with 10 of 10 chapters up to date
			// gives "Total Tracks downloaded : 2" followed by "10 of 10 Tracks are now Up-to-date
			// !".
			Integer newUptodateTrackCount = bookDatabase.getUptodateChapterCount(bookName);
			if (downloadMode.equalsIgnoreCase("Update")) {
				if (downloadedCount > 0) {
					bodyText += "Total Tracks downloaded : " +
									 downloadedCount + "\n\n";
				}
				bodyText += newUptodateTrackCount + " of "+ totalChapters + " "	+ "Track"+ "s are now Up-to-date !";
			} else {
				bodyText += downloadedCount + " of " + totalChapters + " "+ "Track" + "s downloaded!";
			}

			// The label shows currentChapterNumber, which here is the last chapter's number, while
			// the click plays from index 0.
			btnPositive.setText("Play(" + currentChapterNumber + ")");
			btnNutral.setVisibility(View.GONE);
			btnNegative.setText("Close");
			
			
			txtBody.setText(bodyText);
			
			btnPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();		
					// playChapter finishes the activity itself. The reset below still runs in this
					// click handler.
					playChapter(0);				
							
					albumInfoReady = false;
					albumInfoTask = null;
					trackTask = null;
					trackReady = false;
					currentDownloadIndex = 0;
					currentChapterNumber = 0;
					totalChapters = 0;
					downloadedCount = 0;
					bookName = "";
					downloadMode = null;
					
				}
			});

			btnNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					albumInfoReady = false;
					albumInfoTask = null;
					trackTask = null;
					trackReady = false;
					currentDownloadIndex = 0;
					currentChapterNumber = 0;
					totalChapters = 0;
					downloadedCount = 0;
					bookName = "";
					downloadMode = null;
					finish();
				}
			});
		}
		else if (statusType.equalsIgnoreCase("TRACK DOWNLOADED")) {
			bodyText = "Track '" + errorDetails + "' downloaded successfully!";
			btnPositive.setText("Play Now");
			btnNutral.setText("Download Other");
			btnNegative.setText("Close");
			
			txtBody.setText(bodyText);
			
			btnPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// currentChapterNumber - 1 converts back to the 0-based index of the track
					// just downloaded.
					playChapter(currentChapterNumber - 1);
					albumInfoReady = false;
					albumInfoTask = null;
					trackTask = null;
					trackReady = false;
					currentDownloadIndex = 0;
					currentChapterNumber = 0;
					totalChapters = 0;
					downloadedCount = 0;
					bookName = "";
					downloadMode = null;
				}
			});

			// trackTask and bookName are kept here, so ChapterListActivity receives the current
			// book as "selectedBook".
			btnNutral.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					albumInfoReady = false;
					albumInfoTask = null;
					trackReady = false;
					currentDownloadIndex = 0;
					currentChapterNumber = 0;
					totalChapters = 0;
					downloadedCount = 0;
					Intent intent = new Intent(getApplicationContext(),
							ChapterListActivity.class);
					intent.putExtra("callingActivity", "DownloadManagerActivity");
					intent.putExtra("selectedBook", bookName);
					startActivity(intent);
					finish();
				}
			});

			btnNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					albumInfoReady = false;
					albumInfoTask = null;
					trackTask = null;
					trackReady = false;
					currentDownloadIndex = 0;
					currentChapterNumber = 0;
					totalChapters = 0;
					downloadedCount = 0;
					bookName = "";
					downloadMode = null;
					finish();
				}
			});
		}
		else if (statusType.equalsIgnoreCase("ALBUM-INFORMATION DOWNLOADED")) {
			bodyText = "Now you can download any of Tracks from Track-list.\n\nClick 'Continue' to View & Download selected Tracks";
			btnPositive.setText("Continue");
			btnNutral.setVisibility(View.GONE);
			btnNegative.setText("Let's do it Later");
			
			txtBody.setText(bodyText);
			
			// Opens the chapter list for the book so single tracks can be picked. bookName is left
			// set for that screen.
			btnPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					albumInfoReady = false;
					albumInfoTask = null;
					trackReady = false;
					currentDownloadIndex = 0;
					currentChapterNumber = 0;
					totalChapters = 0;
					downloadedCount = 0;
					Intent intent = new Intent(getApplicationContext(),
							ChapterListActivity.class);
					intent.putExtra("callingActivity", "DownloadManagerActivity");
					intent.putExtra("selectedBook", bookName);
					startActivity(intent);
					finish();
					Toast.makeText(getApplicationContext(),
							"Click on a Track to download it...",Toast.LENGTH_SHORT)
							.show();
				}
			});

			btnNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					albumInfoReady = false;
					albumInfoTask = null;
					trackTask = null;
					trackReady = false;
					currentDownloadIndex = 0;
					currentChapterNumber = 0;
					totalChapters = 0;
					downloadedCount = 0;
					bookName = "";
					downloadMode = null;
					finish();
				}
			});
		} 
		else if (statusType.equalsIgnoreCase("AllAlbumsActivity-DownloadInProgress")) {
			
			// A non-null albumInfoTask selects the album-info text. Otherwise the track text for
			// the current mode is shown.
			if (albumInfoTask != null) {
				bodyText = "'" + bookName + "'\n\n"+ "Downloading Album-Information";
				txtTitle.setText(formatTitle("DOWNLOADING ALBUM-INFORMATION"));
				
			} else {
				
				txtTitle.setText(formatTitle("DOWNLOADING TRACK"));
				if (ApiConfig.singleTrackMode) {
					bodyText = "Download is in progress...";
					
				} else if (!ApiConfig.albumInfoOnlyMode && !ApiConfig.singleTrackMode) {
					bodyText = "'" + bookName + "'\n\n("
							+ (currentChapterNumber - 1) + "/" + totalChapters
							+ ") Tracks Downloaded.";
				}
			}
			btnPositive.setText("Minimize");
			btnNutral.setVisibility(View.GONE);
			btnNegative.setText("Stop");
			
			txtBody.setText(bodyText);
			
			btnPositive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			btnNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancel current download
					Toast.makeText(getApplicationContext(),"Cancelling Current Download........",Toast.LENGTH_SHORT).show();
					// Only one task is cancelled, and the track task is tried first. All shared
					// download state is then reset.
					if( trackTask != null){
						trackTask.cancel(true);
					}else if(albumInfoTask != null){
						albumInfoTask.cancel(true);
					}
					// cancel the notification
					progressNotifier.reset();
					albumInfoReady = false;
					albumInfoTask = null;
					trackTask = null;
					trackReady = false;
					currentDownloadIndex = 0;
					currentChapterNumber = 0;
					totalChapters = 0;
					downloadedCount = 0;
					bookName = "";
					downloadMode = null;
					dialog.dismiss();
					finish();
				}	
			});
		}
		
		dialog.show();
		// Kept so onStop, onNewIntent and onProgressUpdate can dismiss it later.
		alertDialog = dialog;
		dialogShown = true;
	}
}
