/*
 * Manages a queue of book chapters to download, shows one progress view per queued chapter and
 * reports counts in a notification. The queue, the task list, the counters and the skip lists are
 * static, so they outlive the activity and let a new instance rebuild its views in restoreQueue
 * while earlier tasks keep running. Chapters come in through enqueueChapter or loadBookChapters,
 * get a progress view and a DownloadTask in queueChapterDownload, and are started by
 * startNextDownload, which runs up to maxConcurrent tasks at once. Each finishing task frees a
 * slot and calls startNextDownload again, so the queue drains in index order.
 */
package com.renmebex.sonic_classical;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.database.DownloadProgressView;
import com.renmebex.sonic_classical.database.FileExtensionChanger;
import com.renmebex.sonic_classical.database.NotificationHelper;
import com.renmebex.sonic_classical.database.XmlImporter;
import com.renmebex.sonic_classical.model.Book;
import com.renmebex.sonic_classical.model.Album;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManagerNewActivity extends Activity {

	/**
	 * Keyed by the chapter's queue index as a string, the same key each task uses to find its
	 * view; set to null in onDestroy.
	 */
	public static HashMap<String, DownloadProgressView> downloadViews;

	Button cancelAllButton, minimiseButton;

	public static Context appContext;

	public static String unusedText = "", bookName = "";
	/**
	 * queueIndex is the next queue position to start, activeCount the tasks started and not yet
	 * finished or cancelled, completedCount the chapters counted as done for the notification.
	 */
	public static int queueIndex = 0, activeCount = 0, maxConcurrent = 3, completedCount = 0;
	/**
	 * A task sits at the same position as its chapter in chapterQueue, because createAsyncTask
	 * inserts it at the chapter's index.
	 */
	public static ArrayList<DownloadTask> asyncTasks;
	public static ArrayList<Book> chapterQueue;
	public static NotificationHelper notifier;
	public static boolean isActive;
	public static Activity currentActivity;
	static DatabaseHelper database;
	/**
	 * cancelledIndices holds queue positions as strings, while skippedChapterIds holds chapter
	 * ids; both are subtracted or checked when views are rebuilt and counts are shown.
	 */
	public static ArrayList<String> cancelledIndices;
	public static ArrayList<Integer> skippedChapterIds;

	String tempText = "";

	ChapterListActivity chapterListActivity = new ChapterListActivity();
	FileExtensionChanger  extensionChanger = new FileExtensionChanger();
	XmlImporter xmlImporter = new XmlImporter(this);
	/**
	 * Read from the launching intent with a default of true; when false, queueChapterDownload
	 * closes the activity after queueing.
	 */
	boolean keepActivityOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_activity_main);
		// Stored statically because the tasks and progress views use it after this method returns.
		appContext = this;
		cancelAllButton = (Button) findViewById(R.id.button_cancel_all);
		minimiseButton = (Button) findViewById(R.id.button_minimise);
		isActive = true;

		currentActivity = this;
		database = new DatabaseHelper(appContext);
		notifier = new NotificationHelper(this);

		keepActivityOpen = getIntent().getBooleanExtra("keepActivityOpen",
				true);
		restoreQueue();

		cancelAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// activeCount drops once for every task in the list, whatever its state, and stops
				// at zero rather than going negative.
				if (asyncTasks != null && asyncTasks.size() > 0) {
					Log.d("DownloadManagerNewActivityAsych cancel", ""
							+ asyncTasks.size());
					for (int i = 0; i < asyncTasks.size(); i++) {
						Log.d("Asych cancel", i + "cancel");

						if (asyncTasks.get(i).getStatus() == AsyncTask.Status.RUNNING
								|| asyncTasks.get(i).getStatus() == AsyncTask.Status.PENDING) {
							asyncTasks.get(i).cancel(true);
						}
						if (activeCount != 0)
							activeCount--;
					}
					notifier.notifyStatus(getResources().getString(
							R.string.notification_downloading_cancel),
							"", "TRACK DOWNLOAD FAILED");
				}

			}
		});

		minimiseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * Does nothing when no notifier has been created yet.
	 */
	public void refreshNotification() {
		if (notifier != null)
			notifier.cancelNotification("");
	}

	/**
	 * Returns true when nothing is running or the asked book is the one being downloaded; false
	 * only while tasks run for another book, e.g. bookName "A", activeCount 2 and a request for
	 * "B".
	 */
	public static boolean isBookActive(String bookQueued) {
		if (asyncTasks == null || activeCount == 0 || asyncTasks.size() <= 0
				|| bookName.equals(bookQueued)) {
			return true;
		}
		return false;
	}

	/**
	 * If the static queue survived a previous instance, it is reset when no task is active.
	 * Otherwise its progress views are rebuilt with isResumed true, so no second task is created
	 * for a chapter. On first use the lists are created empty. Opened from the notification, with
	 * no book named, it only shows the queue.
	 */
	public void restoreQueue() {

		if (chapterQueue != null && asyncTasks != null
				&& skippedChapterIds != null) {
			// With no task running, the leftover queue is dropped before the intent's chapters are
			// added, so the loop below finds an empty list.
			if (activeCount == 0) {
				Log.d("DownloadManagerNewActivityonCreate",
						"onCreate pool counter got zero");
				chapterQueue.clear();
				queueIndex = 0;
				completedCount = 0;
				skippedChapterIds.clear();
				notifier.cancelNotification("");
				cancelledIndices.clear();
			}
			for (int i = 0; i < chapterQueue.size(); i++) {

				// Cancelled positions get no rebuilt view, since indices are stored as strings
				// here.
				if (cancelledIndices.contains("" + i)) {

				} else {
					if (!isChapterSkipped(chapterQueue.get(i).getId())) {
						queueChapterDownload(i, true);
					}
				}
			}
		}

		else {
			asyncTasks = new ArrayList<DownloadTask>();
			chapterQueue = new ArrayList<Book>();
			skippedChapterIds = new ArrayList<Integer>();
			cancelledIndices = new ArrayList<String>();
		}
		// The single selected chapter takes priority over a whole book when both extras are
		// present.
		if (getIntent().getBooleanExtra("DOWNLOAD_ONLY_SELECTED_CHAPTER", false)) {
			enqueueChapter(chapterListActivity.getSelectedChapter());
		} else if (getIntent().hasExtra("selectedBookName")) {
			bookName=getIntent().getStringExtra("selectedBookName");
			loadBookChapters();
		}
		if (notifier != null) {
			// Chapters neither finished nor skipped; e.g. 10 queued, 3 completed and 2 skipped
			// give 5.
			int downloadRemain = chapterQueue.size()
					- (completedCount + skippedChapterIds.size());
			Log.d("DownloadManagerNewActivity", "Download remain  "
					+ downloadRemain);
			notifier.notifyStatus(
					getResources()
					.getString(
							R.string.notification_downloading_progress),
							appContext
							.getResources()
							.getString(
									R.string.download_complted)
									+ completedCount
									+ "  "
									+ appContext.getResources()
									.getString(
											R.string.download_queue)
											+ (downloadRemain), "TRACK DOWNLOADED");
		}
	}
	/**
	 * Cancels like the cancel-all button listener, but posts no notification.
	 */
	public void cancelAllTasks()
	{

		if (asyncTasks != null && asyncTasks.size() > 0) {
			Log.d("Asych cancel", "" + asyncTasks.size());
			for (int i = 0; i < asyncTasks.size(); i++) {
				Log.d("Asych cancel", i + "cancel");

				if (asyncTasks.get(i).getStatus() == AsyncTask.Status.RUNNING
						|| asyncTasks.get(i).getStatus() == AsyncTask.Status.PENDING) {
					asyncTasks.get(i).cancel(true);
				}
				if (activeCount != 0)
					activeCount--;
			}

		}

	}
	/**
	 * This method sets values to TitleBar
	 */
	public void setupTitleBar() {

		final ImageButton btn_back_button = (ImageButton) findViewById(R.id.title_back_button);

		ImageButton btn_menu_button = (ImageButton) findViewById(R.id.title_menu_button);
		TextView windowTitle = (TextView) findViewById(R.id.window_title);
		windowTitle.setText(getResources().getString(R.string.app_label));

		btn_back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_menu_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
	}

	

	/**
	 * Compares by Integer equality, so a null or empty list gives false.
	 */
	public boolean isChapterSkipped(Integer chapterId) {
		if (skippedChapterIds != null && skippedChapterIds.size() > 0
				&& skippedChapterIds.contains(chapterId))
			return true;
		return false;
	}

	/**
	 * A new chapter is appended, given a view and task, and started. A chapter already present but
	 * skipped is appended again, so the queue can hold its id twice, and its id leaves the skip
	 * list. Any other duplicate only shows a toast and returns false.
	 */
	public boolean enqueueChapter(Book chapter) {
		if (!isChapterQueued(chapter)) {

			chapterQueue.add(chapter);
			queueChapterDownload(chapterQueue.size() - 1, false);
			startNextDownload();
			return true;
		} else if (isChapterSkipped(chapter.getId())) {
			chapterQueue.add(chapter);
			queueChapterDownload(chapterQueue.size() - 1, false);
			// getId returns an object here, so remove drops the matching id rather than a
			// position.
			skippedChapterIds.remove(chapter.getId());
			startNextDownload();
			return true;
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.toast_file_already_queue),
							Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Linear scan by id; a null queue counts as not queued.
	 */
	public boolean isChapterQueued(Book chapter) {
		if (chapterQueue != null) {

			for (int i = 0; i < chapterQueue.size(); i++) {
				if (chapter.getId().equals(
						chapterQueue.get(i).getId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Follows the same three cases as enqueueChapter for each chapter of the book, without toasts,
	 * and starts downloading once at the end only if unstarted positions remain.
	 */
	public void loadBookChapters() {
		Book[] chapters = database.getChaptersOfBook(bookName);
		if (chapters != null && chapters.length > 0) {
			for (int i = 0; i < chapters.length; i++) {
				if (!isChapterQueued(chapters[i])) {
					chapterQueue.add(chapters[i]);
					queueChapterDownload(chapterQueue.size() - 1, false);
				} else if (isChapterSkipped(chapters[i].getId())) {
					chapterQueue.add(chapters[i]);
					queueChapterDownload(chapterQueue.size() - 1, false);
					skippedChapterIds.remove(chapters[i].getId());
				}
			}
			if (queueIndex < chapterQueue.size())
				startNextDownload();
		}
	}

	/**
	 * The chapter's database status picks the view: status 0 shows a pending view, status 1 a view
	 * with the play button and no progress bar. Both statuses create a task unless isResumed is
	 * true; status 1 also raises completedCount first. Any other status adds no view or task.
	 * Returns true in every case.
	 */
	public boolean queueChapterDownload(final int chapterIndex, boolean isResumed) {

		int chapterStatus = database.getChapterStatus(chapterQueue.get(chapterIndex).getId());
		if ( chapterStatus == 0) {
			if (downloadViews == null) {
				downloadViews = new HashMap<String, DownloadProgressView>();
				Log.d("DownloadManagerNewActivityonProgressUpdate ", "new hash Map created ");
			}
			notifier.notifyStatus(getResources().getString(R.string.notification_downloading_progress),
					appContext.getResources().getString(R.string.download_complted)+ completedCount + "  "+
					appContext.getResources().getString(R.string.download_queue)+ (chapterQueue.size()-(completedCount+skippedChapterIds.size())),
					"TRACK DOWNLOADED");
			DownloadProgressView progressView=new DownloadProgressView(appContext,R.id.parent);
			downloadViews.put("" + chapterIndex, progressView);
			progressView.showProgress(chapterQueue.get(chapterIndex).getName()+ " "+getResources().getString(R.string.is_pending));
			progressView.setDownloadId("" + chapterIndex);
			progressView.setProgress(0);

			progressView.hidePlayButton();
			if(!isResumed)
			{
				createAsyncTask(chapterIndex);
			}

		} else if ( chapterStatus == 1) {
			if (downloadViews == null) {
				downloadViews = new HashMap<String, DownloadProgressView>();
				Log.d("DownloadManagerNewActivityonProgressUpdate ",
						"new hash Map created ");
			}

			DownloadProgressView progressView=new DownloadProgressView(appContext,R.id.parent);
			downloadViews.put("" + chapterIndex, progressView);
			progressView.showProgress(chapterQueue.get(chapterIndex)
							.getName());
			progressView.setDownloadId("" + chapterIndex);
			progressView.setProgress(0);
			progressView.showPlayButton();
			progressView.hideProgressBar();
			if(!isResumed)
			{
				completedCount++;
				createAsyncTask(chapterIndex);
			}

			notifier.notifyStatus(getResources().getString(R.string.notification_downloading_progress),
					appContext.getResources().getString(R.string.download_complted)+ completedCount + "  "+
					appContext.getResources().getString(R.string.download_queue)+ (chapterQueue.size()-(completedCount+skippedChapterIds.size())),
					"TRACK DOWNLOADED");


		}
		// With keepActivityOpen false, the activity closes after each chapter is queued, while
		// tasks keep running.
		if (!keepActivityOpen)
			finish();
		return true;
	}

	/**
	 * Inserting at index shifts later tasks right, so tasks stay aligned with chapters only when
	 * created in index order.
	 */
	public void createAsyncTask(int index) {

		DownloadTask dTask = new DownloadTask();
		asyncTasks.add(index, dTask);

		Log.d("DownloadManagerNewActivity", "createAsychPool " + index);
	}

	/**
	 * Builds the URL for the chapter at queueIndex, then either steps past a skipped chapter or
	 * starts its task when a slot is free, and recurses. E.g. with 5 chapters, maxConcurrent 3 and
	 * nothing running, positions 0 to 2 start, queueIndex becomes 3, activeCount 3, and recursion
	 * stops at the full slot check.
	 */
	public void startNextDownload() {
		// Replaces the static helper that running tasks also use.
		database = new DatabaseHelper(appContext);
		
		Album bookDetails = database.getBookById(chapterQueue.get(queueIndex).getBookId());
		String book_folder_name = bookDetails.getTitle();
		String bookFolder = "";
		// Titles containing " - Demo" download from the sample tracks URL, all others from the
		// full tracks URL.
		if(book_folder_name.contains(" - Demo"))
		{

			bookFolder=bookDetails.getSampleTracksDownloadUrl();

		}else
		{

			bookFolder=bookDetails.getFullTracksDownloadUrl();
		}
		// Recorded here so isBookActive can compare against the book currently being started.
		bookName=book_folder_name;
		String url=bookFolder;
		url=url+"/"+ chapterQueue.get(queueIndex).getFileName()+".sof";
		
		
		if (isChapterSkipped(chapterQueue.get(queueIndex).getId())) {
			queueIndex++;
			if (queueIndex < chapterQueue.size()) {
				startNextDownload();
			}
		} else {
			if (activeCount < maxConcurrent && queueIndex < chapterQueue.size()) {
				// Parameters are the URL, the queue index as a string and the book title, which
				// becomes the storage folder.
				asyncTasks.get(queueIndex).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						url,
						queueIndex + "",book_folder_name);
				queueIndex++;
				activeCount++;
				if (queueIndex < chapterQueue.size()) {
					startNextDownload();
				}
			}

		}
	}

	

	/**
	 * data is a percentage as text. Any failure, such as a missing view after onDestroy has
	 * cleared the map, is printed and ignored.
	 */
	public void updateDownloadProgress(String message, int index, String data) {
		try
		{
			DownloadProgressView pv = downloadViews.get("" + index);
			
			pv.setMessage(message);
			pv.setProgress(Integer.parseInt(data));
			// Success is detected by the message containing the success text, which then swaps the
			// progress bar for the play button.
			if (message.contains(appContext.getResources().getString(R.string.is_downloaded_successfully))) {
				pv.showPlayButton();
				pv.hideProgressBar();
			}
			

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the URL, the queue index and the folder name. Each progress update carries either a
	 * percentage alone or "-1" followed by a status message.
	 */
	class DownloadTask extends AsyncTask<String, String, Boolean> {
		int chapterIndex;
		String folderName;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);

			// "-1" marks a status message instead of a percentage
			if (progress[0].equals("-1")) {
				// Views are updated only while an instance is active; onDestroy sets isActive
				// false.
				if (isActive) {
					updateDownloadProgress(progress[1], chapterIndex,"0");
				}
			} else {
				if (isActive) {
					updateDownloadProgress(
							chapterQueue.get(chapterIndex).getName(),
							chapterIndex, progress[0]);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			updateDownloadProgress(
					chapterQueue.get(chapterIndex).getName()+" "+
							appContext.getResources().getString(R.string.is_cancel),
							chapterIndex,"0");


		}

		@Override
		protected Boolean doInBackground(String... params) {

			chapterIndex = Integer.parseInt(params[1]);
			folderName=params[2];
			publishProgress("-1", chapterQueue.get(chapterIndex).getName()+" "+
					appContext.getResources().getString(R.string.is_started));

			Log.d("DownloadManagerNewActivitydownload ", "path .system data/SO/android/secured");
			Log.d("DownloadManagerNewActivitydownload ", "progress "+chapterQueue.get(chapterIndex).getBookId());
			
			
			// Files go under the app's external files directory, in a subfolder named after the
			// book.
			File folder_custom = appContext.getExternalFilesDir(".system data/SO/android/secured/"+folderName);
			try {
				String url = params[0];
				// Spaces are the only characters encoded, e.g. "my book" becomes "my%20book".
				url=url.replaceAll(" ", "%20");
				URL srcURL = new URL(url);
				// create the new connection
				URLConnection ucon = srcURL.openConnection();

				ucon.connect();
				int lenghtOfFile = ucon.getContentLength();
				File filePath = new File(folder_custom.getAbsolutePath() + "/"+  chapterQueue.get(chapterIndex).getFileName()+".sof");
				
				// A file already matching the server's length is not fetched again. It is marked
				// up to date and returns false, so onPostExecute does not count it as completed.
				if(filePath.exists() && filePath.length() == ucon.getContentLength())
				{
					Log.e("DownloadManagerNewActivityDownload Asynch", "file is already downloaded");
					publishProgress("-1", chapterQueue.get(chapterIndex).getName()+" "+
							appContext.getResources().getString(R.string.is_already_downloaded));
					database.markChapterUptodate(chapterQueue.get(chapterIndex).getName(), folderName);
					return false;
				}else if(filePath.isDirectory())
				{
					filePath.delete();
				}
				// fetch the input stream
				InputStream input = new BufferedInputStream(srcURL.openStream(), 100000);
				// create a file
				OutputStream destOutput = new FileOutputStream(folder_custom.getAbsolutePath() + "/"+ chapterQueue.get(chapterIndex).getFileName() + ".sof");
				// closed also when a read or write throws
				try {
				// Reads in 2048-byte chunks, publishing progress after every chunk.
				byte data[] = new byte[2048];
				long total = 0;
				int currentProgress;
				int count = 1;
				// write the file
				while ((count = input.read(data)) != -1) {
					// Cancellation is checked once per chunk. A partly written file is deleted so
					// a later run does not treat it as complete.
					if (isCancelled()) {
						publishProgress("-1", chapterQueue.get(
								chapterIndex).getName()+" "+
								appContext.getResources().getString(R.string.is_cancel));
						destOutput.flush();
						destOutput.close();
						input.close();
						if(filePath.exists() && filePath.length() != ucon.getContentLength())
						{
							filePath.delete();
						}
						if(filePath.isDirectory())
						{
							filePath.delete();
						}
						return false;
					} else {
						total += count;
						// publishing the progress....
						currentProgress = (int) (total * 100 / lenghtOfFile);
						publishProgress(currentProgress + "");
						Log.d("DownloadManagerNewActivitydownload " + chapterIndex , "progress "+ currentProgress);
						destOutput.write(data, 0, count);
					}
				}
				// close output and input streams
				destOutput.flush();
				destOutput.close();
				input.close();
				} finally {
					destOutput.close();
					input.close();
				}
				// The chapter is marked up to date only when the written length matches the
				// content length. A short file is deleted and the chapter reported as failed.
				if(filePath.length() == lenghtOfFile) {
					Log.d("DownloadManagerNewActivitydownload activity", ""+database);
					database.markChapterUptodate(chapterQueue.get(chapterIndex).getName(), folderName);
					publishProgress("-1", chapterQueue.get(
							chapterIndex).getName()+" "+
							appContext.getResources().getString(R.string.is_downloaded_successfully));
				}else {
					Log.d("DownloadManagerNewActivitydownload activity", "file not downloaded completely");
					filePath.delete(); //deleting the partially downloaded file
					publishProgress("-1", chapterQueue.get(
							chapterIndex).getName()+" "+
							appContext.getResources().getString(R.string.is_fail_to_download));
					return false;
				}
				return true;
			}
			catch (Exception e) {
				// Network, file and parse errors all end here, report failure to the view and
				// return false.
				Log.d("DownloadManagerNewActivityDownload Asynch",
						"ERROR...." + e.getMessage() + "--->" + e.toString());
				publishProgress("-1", chapterQueue.get(
						chapterIndex).getName()+" "+
						appContext.getResources().getString(R.string.is_fail_to_download));
				
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (activeCount != 0)
				activeCount--;
			
			
			
			if(result)
			{
				completedCount++;
				int downloadRemain=chapterQueue.size()-(completedCount+skippedChapterIds.size());
				notifier.notifyStatus(appContext.getResources().getString(R.string.notification_downloading_progress),
						appContext.getResources().getString(R.string.download_complted)+ completedCount + "  "+
						appContext.getResources().getString(R.string.download_queue)+ downloadRemain,
						"TRACK DOWNLOADED");
			}
			if(queueIndex < chapterQueue.size() && activeCount < maxConcurrent &&  chapterQueue.size() > 1)
			{
				startNextDownload();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		setupTitleBar();
	}

	@Override
	protected void onDestroy() {
		Log.d("DownloadManagerNewActivityonDestroy", "onDestroy");
		isActive = false;
		downloadViews=null;
		if (activeCount == 0) {
			Log.d("DownloadManagerNewActivityonDestroy",
					"onDestroy pool counter got zero");
			chapterQueue.clear();
			queueIndex = 0;
			asyncTasks = null;
			completedCount = 0;
			skippedChapterIds.clear();
			notifier.cancelNotification("");
			cancelledIndices.clear();
			bookName="";
		} else {
			if (queueIndex < chapterQueue.size() 
					&& activeCount < maxConcurrent) {
				notifier.notifyStatus(
						appContext.getResources().getString(
								R.string.notification_downloading_progress),
						appContext
						.getResources()
						.getString(
								R.string.download_complted)
								+ completedCount
								+ "  "
								+ appContext.getResources()
								.getString(
										R.string.download_queue)
										+ (chapterQueue.size()-(completedCount+skippedChapterIds.size())), "TRACK DOWNLOADED");

			}

		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		Log.d("OnBackPress", "OnBackPress");

	}

	

	/**
	 * Only a RUNNING task is cancelled and frees a slot; a pending one stays in place. A chapter
	 * whose download state is 0 joins the skip list, and the index is recorded so restoreQueue
	 * builds no view for it. The freed slot then goes to the next chapter.
	 */
	public void cancelChapterDownload(int index) {
		if (asyncTasks != null) {
			try {

				Log.d("DownloadManagerNewActivity", "cancelAsych :" + index
						+ " status is " + asyncTasks.get(index).getStatus());
				if (asyncTasks.get(index).getStatus() == AsyncTask.Status.RUNNING) {
					asyncTasks.get(index).cancel(true);
					if (activeCount != 0)
						activeCount--;
				}
				if (chapterQueue.get(index).getDownloadState()==0)
					skippedChapterIds.add(chapterQueue.get(index).getId());
				cancelledIndices.add(index + "");
				int downloadRemain = chapterQueue.size()-(completedCount+skippedChapterIds.size());

				notifier.notifyStatus(
						appContext
						.getResources()
						.getString(
								R.string.notification_downloading_progress),
								appContext.getResources()
								.getString(R.string.download_complted)
								+ completedCount
								+ "  "
								+ appContext.getResources()
								.getString(
										R.string.download_queue)
										+ (downloadRemain), "TRACK DOWNLOADED");

				if (queueIndex < chapterQueue.size() && activeCount < maxConcurrent)
					if (queueIndex < chapterQueue.size())
						startNextDownload();
			} catch (Exception e) {
				// When the failure message names IndexOutOfBoundsException, the entry at that
				// index is removed from the queue.
				if (e.getMessage().contains("IndexOutOfBoundsException"))
					chapterQueue.remove(index);

			}
		}
	}

}
