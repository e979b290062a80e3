package com.renmebex.sonic_classical.database;

import android.util.Log;

import java.io.File;

public class FileExtensionChanger {
	/**
	 * Changes the extension of the given file, or of all files below the
	 * given directory.
	 * @param myDir
	 * @param oldExt
	 * @param newExt
	 * @return true if the file exists and no error occurred
	 */
	public Boolean changeExtension(File myDir, String oldExt, String newExt) {
		// Walks directories depth first and renames matching files on the way.
		try {
			if (myDir.exists()) {
				if (myDir.isDirectory()) {
					Log.d("ChangeExtension", "Found Directory : "
							+ myDir.getName());
					File[] dirFiles = myDir.listFiles();
					// listFiles returns null if the listing fails. An empty directory gives an
					// empty array, and the loop does nothing.
					if (dirFiles != null) {
						for (File files : dirFiles) {
							// Child results are ignored, so an existing directory returns true
							// even if some children fail.
							changeExtension(files, oldExt, newExt);
						}
					} else {
						Log.d("Fail-ChangeExtension", "Empty Directory : "
								+ myDir.getName());
					}
				} else if (myDir.isFile()) {
					changeFileExtension(myDir, oldExt, newExt);
				}
				return true;
			} else {
				Log.d("Fail-ChangeExtension",
						myDir.getName() + " does not exists");
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("Fail-ChangeExtension", myDir.getName()
					+ " : Unable to perform Change Extension");
			return false;
		}
	}
	/**
	 * Renames a single file whose name ends with oldExt, replacing its last
	 * extension with newExt.
	 * @param file
	 * @param oldExt
	 * @param newExt
	 */
	public void changeFileExtension(File file, String oldExt, String newExt) {
		try {
			if (file.getName().endsWith(oldExt)) {
				// Only the text after the last dot is replaced: "a.b.sof" with newExt ".mp3"
				// becomes "a.b.mp3". newExt must carry its own dot.
				int i = file.getName().lastIndexOf(".");
				String str;
				str = file.getName().substring(0, i);
				str = str + newExt;
				file.renameTo(new File(file.getParent() + "/", str));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("Fail-ChangeExtension", file.getName()
					+ " : Unable to perform Change Extension");
		}
	}
}
