/*
 * Turns telephony state broadcasts into a pause request: ringing or off-hook starts
 * MusicPlayerService with "pauseAudio" true, while idle or any other state still starts it with
 * false, so the service hears about every change.
 */
package com.renmebex.sonic_classical.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renmebex.sonic_classical.musicplayer.MusicPlayerService;

public class PhoneStateReceiver extends BroadcastReceiver
{

	private static String         logTag = "PhoneStateReceiver";

	@Override
	public void onReceive(Context context, Intent receiverInt)
	{
		try
		{
			boolean isReceiving = true;
			// Stays false for idle, an unknown state or a missing EXTRA_STATE extra.
			boolean pauseAudio = false;
			String state = receiverInt.getStringExtra(TelephonyManager.EXTRA_STATE);

			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
			{
				pauseAudio = true;
			}
			else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
			{
				pauseAudio = true;
			}
			else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
			{
				// idle: the service is told with pauseAudio left false
			}
			if (isReceiving)
			{
				Intent pauseIntent = new Intent(context, MusicPlayerService.class);
				pauseIntent.putExtra("pauseAudio", pauseAudio);
				pauseIntent.putExtra("calledFrom",logTag);
				context.startService(pauseIntent);
			}
		}
		catch (Exception e)
		{
			// String concatenation turns a null message into the text null, so the log call always
			// gets a string.
			Log.d(logTag,e.getMessage()+"");
		}
	}
}
