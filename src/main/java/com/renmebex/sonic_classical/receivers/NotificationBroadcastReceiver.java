/*
 * Relays notification button presses to MusicPlayerService: for the play action it reads the int
 * extra "id" and, for 1, 2 or 3, starts the service with that same id and its tag as "calledFrom",
 * so the service decides what each id does. Any other action is ignored, and a missing or unknown
 * id is only logged.
 */
package com.renmebex.sonic_classical.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renmebex.sonic_classical.musicplayer.MusicPlayerService;

public class NotificationBroadcastReceiver extends BroadcastReceiver  {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String TAG = "NotificationBroadcastReceiver";


        System.out.println("intent action = "+action);

        if (action.equals("com.example.app.ACTION_PLAY")) {

            System.out.println("intent action = "+action);
            // A missing extra yields -1, which matches no branch and ends in the log-only else.
            int id = intent.getIntExtra("id", -1);
            // The branches differ only in their log label (prev, pause, next); each sends the id
            // unchanged.
            if (id == 1) {
                Log.d(TAG, "prev");

                Intent notificationIntent = new Intent(context, MusicPlayerService.class);
                notificationIntent.putExtra("id", id);
                notificationIntent.putExtra("calledFrom",TAG);
                context.startService(notificationIntent);

            } else if (id == 2) {
                Log.d(TAG, "pause");

                Intent notificationIntent = new Intent(context, MusicPlayerService.class);
                notificationIntent.putExtra("id", id);
                notificationIntent.putExtra("calledFrom",TAG);
                context.startService(notificationIntent);
            }  else if (id == 3) {
                Log.d(TAG, "next");

                Intent notificationIntent = new Intent(context, MusicPlayerService.class);
                notificationIntent.putExtra("id", id);
                notificationIntent.putExtra("calledFrom",TAG);
                context.startService(notificationIntent);
            } else {
                Log.d(TAG, "not receiver");
            }
        }
    }
}
