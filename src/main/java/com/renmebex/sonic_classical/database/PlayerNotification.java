/*
 * Builds the ongoing now-playing notification from a custom layout with a title, album art loaded
 * from DatabaseHelper bytes, a play/pause image and three button broadcasts. Each showNowPlaying
 * call reads the player service from MainActivity and asks it for the active chapter. That
 * chapter's details go into the intent that opens MusicPlayerActivity, and the notification is
 * then reposted under notificationId, replacing the previous one. cancelNotification removes it by
 * the same id, and buildNotification only returns a plain notification that opens MainActivity.
 */
package com.renmebex.sonic_classical.database;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renmebex.sonic_classical.MainActivity;
import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface;

public class PlayerNotification {
	public int notificationId = 6688;
	/**
	 * Path of the last art lookup; albumArt holds the bitmap decoded for it.
	 */
	String lastArtPath = "";
	Context context;
	DatabaseHelper store;
	Bitmap albumArt;

	public PlayerNotification(Context context) {
		this.context = context;
		store = new DatabaseHelper(context);
	}

	public void showNowPlaying(String trackTitle, String albumArtFileName) {
		player = MainActivity.musicPlayerService;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setTicker(trackTitle + " is playing now")
				.setSmallIcon(R.drawable.ic_launcher);

		NotificationManager mNM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		RemoteViews mContentView = new RemoteViews(context.getPackageName(),
				R.layout.musicplayer_notification_layout);

		// Reload the album art once a path has been set or when the path changes
		if (!lastArtPath.equals("") || !lastArtPath.equals(albumArtFileName)) {
			lastArtPath = albumArtFileName;
			byte[] data = store.getBookImage(albumArtFileName);
			// A missing image yields null, and the layout then falls back to the launcher icon
			// below.
			if (data != null)
				albumArt = BitmapFactory.decodeByteArray(data, 0, data.length);
			else
				albumArt = null;
		}
		if (albumArt == null)
			mContentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		else
			mContentView.setImageViewBitmap(R.id.image, albumArt);

		mContentView.setTextViewText(R.id.title, trackTitle);
		mBuilder.setContent(mContentView);

		Intent intent1 = new Intent(context, MusicPlayerActivity.class);
		try {
			// Both calls go through the service interface and can throw RemoteException; if one
			// does, the intent carries no chapter extras but the notification is still posted.
			if (player.isChapterActive()) {

				if (player.isPlaying()) {
					// Player is playing a track
					mContentView.setImageViewResource(R.id.btn2,
							R.drawable.icon_notification_play);
				} else {
					// Player is paused (pause state)
					mContentView.setImageViewResource(R.id.btn2,
							R.drawable.icon_notification_pause);
				}

				// Element 0 must parse as an int, elements 2 to 4 are passed on as strings, and
				// element 1 is not used here.
				String[] chapterInfo = player.getCurrentChapterInfo();
				if (chapterInfo != null) {
					intent1.putExtra("selectedChapterIndex",
							Integer.parseInt(chapterInfo[0]));
					intent1.putExtra("selectedBookName", chapterInfo[2]);
					intent1.putExtra("startPoint", chapterInfo[3]);
					intent1.putExtra("stopPoint", chapterInfo[4]);
					intent1.putExtra("callingActivity", "SHORTCUT-MENU-ON-HOME-SCREEN");
				}

			} else {
				// With no active chapter a toast is shown and the tap target opens
				// MusicPlayerActivity without extras.
				Toast.makeText(context, "No Track is opened", Toast.LENGTH_SHORT)
				.show();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent1,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(pIntent);
		// An ongoing notification cannot be swiped away; only cancelNotification or a repost
		// changes it.
		mBuilder.setOngoing(true);

		// All three buttons broadcast the same action and differ only in the id extra. The
		// distinct request codes 2, 1 and 3 keep them as separate PendingIntents, because extras
		// are not compared when PendingIntents are matched.
		Intent button1intent = new Intent("com.example.app.ACTION_PLAY");
		button1intent.putExtra("id", 2);
		PendingIntent pButtonintent = PendingIntent.getBroadcast(context, 2,
				button1intent, 0);
		mContentView.setOnClickPendingIntent(R.id.btn2, pButtonintent);

		Intent button2intent = new Intent("com.example.app.ACTION_PLAY");
		button2intent.putExtra("id", 1);
		PendingIntent button2 = PendingIntent.getBroadcast(context, 1,
				button2intent, 0);
		mContentView.setOnClickPendingIntent(R.id.btn1, button2);

		Intent button3intent = new Intent("com.example.app.ACTION_PLAY");
		button3intent.putExtra("id", 3);
		PendingIntent button3 = PendingIntent.getBroadcast(context, 3,
				button3intent, 0);
		mContentView.setOnClickPendingIntent(R.id.btn3, button3);

		mNM.notify(notificationId, mBuilder.build());
	}

	public void cancelNotification() {
		NotificationManager mNM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(notificationId);
	}

	/**
	 * The notification is only built here and is returned without being posted.
	 */
	public Notification buildNotification(String text) {
		Notification notification = new Notification(R.drawable.ic_launcher,
				text, System.currentTimeMillis());

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent
		.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification
		.setLatestEventInfo(
				context,
				text,
				"A unique Audio Album App by Melody Box",
				contentIntent);
		return notification;
	}

	/**
	 * Refreshed from MainActivity at the start of every showNowPlaying call and null before the
	 * first one.
	 */
	private MusicPlayerServiceInterface player;
}
