package com.renmebex.sonic_classical.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * This class can be used for performing all operations related to Files
 * 
 * 
 */
public class FileHelper {

	/**
	 * Deletes the given file; a directory is deleted together with its
	 * contents.
	 * 
	 * @param file
	 */
	public void deleteRecursive(File file) {

		// Children go first because File.delete removes only empty directories.
		if (file.isDirectory()) {
			for (File child : file.listFiles())
				deleteRecursive(child);
		}

		// A failed delete is only logged. Nothing is thrown or returned.
		if (file.delete()) {
			Log.d("Files - deleteRecursive()", file.getName() + " Deleted");
		} else {
			Log.d("Files - deleteRecursive()", file.getName() + " Not Deleted");
		}
	}

	/**
	 * path is a base name without an extension. For example, "ch1" matches "ch1.sof" or "ch1.mp3",
	 * checked in that order.
	 */
	public boolean hasDownloadedFile(String path, File fileLocation) {

		boolean hasFile = false;

		try {
			File sof = new File(fileLocation, path + ".sof");
			File mp3 = new File(fileLocation, path + ".mp3");
			if (sof.exists()) {
				hasFile = true;
			} else if (mp3.exists()) {
				hasFile = true;
			}
		} catch (Exception ex) {
			Log.d("Files-Helper Class", ex.getMessage());
		}

		return hasFile;

	}

	/**
	 * This method checks if an External storage support is available
	 * 
	 * 
	 * @return
	 */
	public boolean isExternalStorageMounted() {
		boolean hasExternalStorage = false;

		// Only the fully mounted state counts. Read-only media returns false.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
			hasExternalStorage = true;

		return hasExternalStorage;
	}

	/**
	 * Checks if the device has any media devices connected using the specified
	 * context
	 * 
	 * @param context
	 * @return
	 */
	public boolean hasMediaVolume(Context context) {
		boolean hasMedia = false;
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		try {
			// get the cursor
			c = cr.query(MediaStore.getMediaScannerUri(),
					new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null,
					null, null);
			// A null cursor, an empty result or a null volume name all give false.
			if (c != null) {
				boolean ok = c.moveToFirst();
				if (ok) {
					String volume = c.getString(c
							.getColumnIndex(MediaStore.MEDIA_SCANNER_VOLUME));
					if (volume != null) {
						hasMedia = true;
					}
				}
			}
		} finally {
			// The cursor is closed on every path, including when the query throws.
			if (c != null) {
				c.close();
			}
		}
		return hasMedia;
	}
}
