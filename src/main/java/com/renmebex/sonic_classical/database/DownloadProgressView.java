/*
 * Builds a download progress row inside a container view of an Activity and wires its cancel and
 * play buttons. showProgress inflates the row and must run before setProgress, setMessage,
 * showPlayButton, hidePlayButton or hideProgressBar, because those use views that stay null until
 * then. setDownloadId must also be called before either button is tapped, since both click
 * handlers read the id. The play handler parses the id as an index into
 * DownloadManagerNewActivity.chapterQueue, asks the shared player service to load that chapter and
 * opens the player screen.
 */
package com.renmebex.sonic_classical.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmebex.sonic_classical.DownloadManagerNewActivity;
import com.renmebex.sonic_classical.MainActivity;
import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface;

public class DownloadProgressView {
	Context context;
	ViewGroup container;
	ProgressBar progressBar;
	RelativeLayout progressLayout;
	TextView messageView;
	boolean attached;
	ImageView cancelButton, playButton;
	private String downloadId;
	DatabaseHelper database;
	/**
	 * Read once when the object is built, so a later change to MainActivity.musicPlayerService is
	 * not seen here.
	 */
	private MusicPlayerServiceInterface player = MainActivity.musicPlayerService;

	public DownloadProgressView(Context context, int id) {
		this.context = context;
		// The context must be an Activity, or this cast throws a ClassCastException.
		container = (ViewGroup) ((Activity) context).findViewById(id);
		attached = false;
		database = new DatabaseHelper(context);
	}

	/**
	 * Each call inflates and adds another row and repoints the fields to it, so earlier rows stay
	 * in the container but the setters no longer reach them.
	 */
	public void showProgress(String message) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.progressbar, container, false);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
				.getLayoutParams();
		params.rightMargin = 10;
		params.leftMargin = 10;
		view.setLayoutParams(params);
		progressLayout = (RelativeLayout) view.findViewById(R.id.progressBarlayout);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		messageView = (TextView) view.findViewById(R.id.download_msg);
		cancelButton = (ImageView) view.findViewById(R.id.btn_cancel);
		playButton = (ImageView) view.findViewById(R.id.btn_play);
		progressBar.bringToFront();
		messageView.setText(message);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The literal text "null" marks a row with no download behind it, and tapping
				// cancel on such a row does nothing.
				if (!getDownloadId().equals("null")) {
					Log.d("Custome Toast","cancel asych id" + getDownloadId());
					DownloadManagerNewActivity condm = new DownloadManagerNewActivity();
					// A finished download, whose message contains the success text, is only hidden
					// and not cancelled.
					if (!messageView
							.getText()
							.toString()
							.contains(
									context.getResources()
											.getString(
													R.string.is_downloaded_successfully))) {
						condm.cancelChapterDownload(Integer
								.parseInt(getDownloadId()));
						
					}
					setLayoutVisible(false);
				}
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pos is the chapter's index within its book, as DatabaseHelper computes it, and
				// is passed to the player as selectedChapterIndex.
				int pos = database.getChapterIndex(
						DownloadManagerNewActivity.chapterQueue.get(
								Integer.parseInt(downloadId)).getId(),
						DownloadManagerNewActivity.chapterQueue.get(
								Integer.parseInt(downloadId)).getBookId());
				try {
					String bookName = database
							.getBookName(DownloadManagerNewActivity.chapterQueue
									.get(Integer.parseInt(downloadId)).getBookId());
					// The player screen opens only if loadPlaylist accepts the chapter. It clears
					// the activities above it and closes the download manager.
					if (player.loadPlaylist(bookName, DownloadManagerNewActivity.chapterQueue.get(
							Integer.parseInt(downloadId)).getName(), 0L, 0L)) {
						Intent intent = new Intent(context,
								MusicPlayerActivity.class);
						intent.putExtra("selectedChapterIndex", pos);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("selectedBookName", bookName);
						intent.putExtra("callingActivity",
								"DownloadManagerActivity");
						context.startActivity(intent);
						DownloadManagerNewActivity.currentActivity.finish();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		container.addView(view);
		// The row is shown as soon as it is added, and attached is set to record that.
		setLayoutVisible(true);
		attached = true;
	}

	public void setProgress(final int progress) {
		progressBar.setProgress(progress);
		
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void showPlayButton() {
		playButton.setVisibility(View.VISIBLE);
	}

	public void hidePlayButton() {
		playButton.setVisibility(View.GONE);
	}

	public void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	public void setLayoutVisible(boolean state) {
		if (progressLayout != null) {
			if (state)
				progressLayout.setVisibility(View.VISIBLE);
			else
				progressLayout.setVisibility(View.GONE);
		}
	}

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

}
