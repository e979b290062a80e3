/*
 * Both conversions are static and keep no state, and formatting drops the milliseconds, so
 * formatting and then parsing gives whole seconds only.
 */
package com.renmebex.sonic_classical.musicplayer;

/**
 * Formats a playback time given in milliseconds as "m:ss", or "h:mm:ss" from an hour on, and
 * reads such a text back into milliseconds.
 */
public class TimeFormatter {

	public static String formatTime(long ms) {
		long totalSeconds = ms / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}

	public static long parseTime(String time) {
		long seconds = 0;
		String[] parts = time.trim().split(":");
		for (int i = 0; i < parts.length; i++) {
			// Each field multiplies the running total by 60, so "1:02:05" gives 3725 seconds,
			// returned as 3725000 ms.
			seconds = seconds * 60 + Long.parseLong(parts[i].trim());
		}
		return seconds * 1000;
	}
}
