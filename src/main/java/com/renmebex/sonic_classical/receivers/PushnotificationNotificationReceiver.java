/*
 * Extends the Parse push receiver: on arrival it lets the base class do its normal handling first,
 * then parses the "com.parse.Data" extra as JSON and logs the raw payload and its "alert" text; on
 * open it starts the app's launcher activity carrying all push extras plus a "PushReceive" flag.
 */
package com.renmebex.sonic_classical.receivers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushnotificationNotificationReceiver extends ParsePushBroadcastReceiver {
    @Override
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);
        //parsing...
        String pushdata=intent.getExtras().getString("com.parse.Data");
        try {
            JSONObject jsonNotification=new JSONObject(pushdata);
            String notificationText =jsonNotification.getString("alert");
            Log.d("PushnotificationNotificationReceiver",""+pushdata);
            Log.d("PushnotificationNotificationReceiver", "" + notificationText);
        } catch (JSONException e) {
            // A payload that is not valid JSON or has no "alert" only prints a stack trace; the
            // base handling has already run.
            e.printStackTrace();
        }
    }
    @Override
    protected void onPushOpen(Context context, Intent intent) {
        Log.d("MyPushReceiver", "Acivity is open from onPushOpen method");

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.putExtras(intent.getExtras());
        launchIntent.putExtra("PushReceive", true);

        context.startActivity(launchIntent);
    }
}
