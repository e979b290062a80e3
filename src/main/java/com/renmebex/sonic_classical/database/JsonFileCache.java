/*
 * Stores JSONObjects as text files in one fixed app-specific external-storage directory and reads
 * them back, keyed only by file name. write serializes and overwrites a file, and read maps that
 * file and parses it. exists and delete resolve the same directory in the same way, so a name
 * written by one method is found by the others.
 */
package com.renmebex.sonic_classical.database;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class JsonFileCache {
	Context context;

	public JsonFileCache(Context context) {
		this.context = context;
	}

	/**
	 * Returns null instead of throwing when the file is missing, cannot be mapped or does not hold
	 * valid JSON, because every exception is caught and only printed.
	 */
	public JSONObject read(String filename) {
		JSONObject jsonObject = null;
		try {

			File file = new File(
					context.getExternalFilesDir(
							".system data/SO/android/secured")
							.getAbsolutePath(), filename);
			FileInputStream stream = new FileInputStream(file);
			String jrString = "";
			try {
				FileChannel fc = stream.getChannel();
				// The whole file is mapped read-only and decoded with the platform default
				// charset, which is also the charset FileWriter uses in write, so the text
				// round-trips.
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
						fc.size());
				jrString = Charset.defaultCharset().decode(bb).toString();
			} finally {
				stream.close();
			}

			jsonObject = new JSONObject(jrString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Returns true only after the text was fully written and the writer closed; an existing file
	 * is truncated and replaced, not appended to.
	 */
	public boolean write(JSONObject obj, String filename) {
		boolean retVal = false;
		try {

			File dir = context
					.getExternalFilesDir(".system data/SO/android/secured");
			if (!dir.isDirectory()) {
				dir.mkdir();
			}

			File file = new File(dir.getAbsolutePath(), filename);
			if (!file.exists()) {
				file.createNewFile();
			}

			String text = obj.toString();
			Log.d("CheckForSingleRow", file.getAbsolutePath());
			FileWriter fw = new FileWriter(file.getAbsolutePath());
			BufferedWriter bw = new BufferedWriter(fw);
			try {
				bw.write(text);
			} finally {
				bw.close();
			}
			retVal = true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return retVal;
	}

	public boolean exists(String filename) {

		boolean flag = false;
		File file = new File(context
				.getExternalFilesDir(".system data/SO/android/secured")
				.getAbsolutePath(), filename);
		flag = file.exists();
		Log.d("JsonFileCache", flag + "");
		return flag;
	}
	
	public void delete(String filename) {

		File file = new File(context
				.getExternalFilesDir(".system data/SO/android/secured")
				.getAbsolutePath(), filename);
		// Deleting a name that does not exist does nothing.
		if(file.exists()) {
			file.delete();
		}
	}
}
