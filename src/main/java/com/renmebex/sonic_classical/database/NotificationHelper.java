/*
 * Posts and updates a single download-status notification under one fixed id. notifyStatus builds
 * the notification, choosing its icon and tap target from a status string, and stores it in a
 * static field. notifyProgress and showDefault then edit that same object in place, so
 * notifyStatus must have run first in the process. The static isShowing flag is shared by every
 * instance and gates the cancel and reset calls, so they act only after something was posted.
 */
package com.renmebex.sonic_classical.database;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renmebex.sonic_classical.DownloadManagerActivity;
import com.renmebex.sonic_classical.DownloadManagerNewActivity;
import com.renmebex.sonic_classical.R;

public class NotificationHelper {
	private int notificationId = 001;
    private NotificationManager manager;
    private PendingIntent pendingIntent;
    private Context context;
    private CharSequence pulldownTitle = "";
    private CharSequence pulldownContentText = ""; 
    private int icon;
    /**
     * Static, so one helper instance sees the flag set by another; notifyStatus sets it and the
     * cancel and reset methods clear it.
     */
    public static boolean isShowing = false;

    public NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

	/**
	 * Shared across instances and null until notifyStatus has been called at least once.
	 */
	private static Notification myNotification;

	//Shows the download status notification at the top
	//parameter - mTitle = title of the notification
	//parameter - msgitle = text that appears on pulldown
	//parameter - progressStatus = selects the icon and the activity to open
    public void notifyStatus(String mTitle, String msgitle, String progressStatus) {
		Log.d("NotificationHelper", "#*#*#*#*#*# Download Status" + msgitle);
		Intent intent = null;
		
			// A status that matches none of these branches leaves icon at its previous value,
			// which is 0 on a fresh instance.
			if (progressStatus
					.equalsIgnoreCase("DOWNLOADING ALBUM-INFORMATION") || progressStatus
					.equalsIgnoreCase("DOWNLOADING TRACK")) {
				icon = android.R.drawable.stat_sys_download;
			} else if (progressStatus
					.equalsIgnoreCase("ALBUM-INFORMATION DOWNLOADED") || progressStatus
					.equalsIgnoreCase("TRACK DOWNLOADED")) {
				icon = android.R.drawable.stat_sys_download_done;
			} else if (progressStatus
					.equalsIgnoreCase("ALBUM-INFORMATION DOWNLOAD FAILED") || progressStatus
					.equalsIgnoreCase("TRACK DOWNLOAD FAILED")) {
				icon = android.R.drawable.stat_notify_error;
			}

			// A finished album-information download always opens DownloadManagerActivity.
			// Otherwise, when neither of that activity's static tasks is set,
			// DownloadManagerNewActivity opens only if it has tasks or an active count above zero,
			// and an empty Intent is used when nothing is running.
			if (progressStatus.equalsIgnoreCase("ALBUM-INFORMATION DOWNLOADED")) {
				intent = new Intent(context,DownloadManagerActivity.class);
				intent.putExtra("TAG", "NotificationHelper");
				intent.putExtra("progressStatus", progressStatus);
				intent.putExtra("details", msgitle);
			}
			else if(DownloadManagerActivity.albumInfoTask==null && DownloadManagerActivity.trackTask==null ){
				if (DownloadManagerNewActivity.asyncTasks != null || DownloadManagerNewActivity.activeCount > 0) {
					intent = new Intent(context,DownloadManagerNewActivity.class);
					intent.putExtra("TAG", "NotificationHelper");
					intent.putExtra("progressStatus", progressStatus);
					intent.putExtra("details", msgitle);
				}
				else {
					intent=new Intent();
				}
			} else{
				intent= new Intent(context,DownloadManagerActivity.class);
				intent.putExtra("TAG", "NotificationHelper");
				intent.putExtra("progressStatus", progressStatus);
				intent.putExtra("details", msgitle);
			}

			// Using notificationId as the request code with FLAG_CANCEL_CURRENT discards any
			// earlier PendingIntent for that request, so the new extras are the ones delivered.
			pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			myNotification = new NotificationCompat.Builder(context)
					.setTicker("")
					.setContentTitle(mTitle)
					.setContentText(msgitle)
					.setSmallIcon(icon)
					.setContentIntent(pendingIntent)
					.build();

			// Plain assignment replaces whatever flags the builder set with auto-cancel alone, so
			// tapping the notification dismisses it.
			myNotification.flags = Notification.FLAG_AUTO_CANCEL;
			manager.notify(notificationId, myNotification);
			isShowing = true;
    }
    
    //Shows the (download)progress in percentage inside the notification at the top
    //parameter - percentage = percentage value shown in the notification
    //parameter - title = title of the notification
    //parameter - fileName = A String that is appended with the percentage value
    public void notifyProgress(String percentage, String title, String fileName, String progressStatus) {
	    	// For percentage "45" and fileName "song.mp3" the pulldown text becomes 45%
	    	// "song.mp3".
	    	pulldownContentText = percentage + "% ";
		    pulldownContentText = pulldownContentText.toString()+'"'+fileName+'"';
		   	Intent contentIntent = new Intent(context, DownloadManagerActivity.class);
	        contentIntent.putExtra("TAG", "NotificationHelper");
	        contentIntent.putExtra("demoIntentContent", title);
			contentIntent.putExtra("progressStatus", progressStatus);
	        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and rewrites its
	        // extras on each progress update.
	        pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
		        // These checks only log and never return early.
		        if(myNotification==null){
		        	Log.wtf("NotificationHelper", "NULL : myNotification");
		        }
		        if(context==null){
		        	Log.wtf("NotificationHelper", "NULL : myContext");
		        }
		        if(pulldownContentText==null){
		        	Log.wtf("NotificationHelper", "NULL : pulldownContentText");
		        }
		        if(pendingIntent==null){
		        	Log.wtf("NotificationHelper", "NULL : myPendingIntent");
		        }

	        // Reuses the notification that notifyStatus built and reposts it under the same id, so
	        // the existing entry is updated and no second one is added.
	        myNotification.setLatestEventInfo(this.context, title , pulldownContentText , pendingIntent);       
	        manager.notify(notificationId, myNotification);
    }
    
    public void showDefault() {
        Intent intent = new Intent();
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        myNotification.icon = R.drawable.btn_bg_transperent;
        myNotification.setLatestEventInfo(context, "", "", pendingIntent);
        manager.notify(notificationId, myNotification);
    }
    
    public void cancelNotification(String songName) {
    	if(isShowing) {
            manager.cancel(notificationId);
            isShowing = false;
    	}
    }
    
    public void reset() {
    	if(isShowing) {
	        // Posts a blank entry before clearing everything; cancelAll removes all of this app's
	        // notifications, including any that PlayerNotification posted.
	        showDefault();
	        manager.cancelAll(); 
	        isShowing = false;
    	}
    }
 
    /**
     * Works like reset without the blank repost and does nothing while isShowing is false.
     */
    public void cancelAll() {
    	if(isShowing) {
	        manager.cancelAll(); 
	        isShowing = false;
    	}
    }

}
