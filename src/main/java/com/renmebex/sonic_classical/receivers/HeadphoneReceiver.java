/*
 * Reacts to the system headset-plug broadcast: a "state" extra of 0 (unplugged) starts
 * MusicPlayerService with "pauseAudio" true and this receiver's tag as "calledFrom", while 1 is
 * only logged and a missing extra reads as -1 and falls to the default log.
 */
package com.renmebex.sonic_classical.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renmebex.sonic_classical.musicplayer.MusicPlayerService;

public class HeadphoneReceiver extends BroadcastReceiver
{

	/**
	 * Used both as the log tag and as the "calledFrom" value the service receives.
	 */
	private static String logTag = "HeadPhoneIntentReceive";

	@Override
	public void onReceive(Context context, Intent receiverIntent)
	{
		String action = receiverIntent.getAction();

		if (action.equals(Intent.ACTION_HEADSET_PLUG))
		{
			int state = receiverIntent.getIntExtra("state", -1);

			switch (state)
			{
			case 0:
				Log.d(logTag, "Headset is unplugged");
				Intent pauseIntent = new Intent(context, MusicPlayerService.class);
				pauseIntent.putExtra("pauseAudio", true);
				pauseIntent.putExtra("calledFrom",logTag);
				context.startService(pauseIntent);
				break;
			case 1:
				Log.d(logTag, "Headset is plugged");
				break;
			default:
				Log.d(logTag, "I have no idea what the headset state is");
			}
		}
	}
}
