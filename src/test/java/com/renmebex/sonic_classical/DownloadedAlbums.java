/*
 * Builds, for tests, the database rows and files that a finished album download leaves behind.
 * save passes an Album through XmlImporter.saveBook. saveChapter adds a chapter row through
 * DatabaseHelper and, when the chapter is marked downloaded, writes its track file into the folder
 * that Downloads.albumDir names. Each call opens its own helper on the Robolectric application, so
 * what it stores stays for the rest of the test.
 */
package com.renmebex.sonic_classical;

import android.content.Context;
import android.graphics.Bitmap;

import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.database.XmlImporter;
import com.renmebex.sonic_classical.model.Album;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

/**
 * Leaves what a finished download of a catalog stand-in album leaves (tests only): its tbBook rows
 * as the album screen saves them (XmlImporter.saveBook, which adds the " - Demo" row of a Paid
 * album), its chapter rows as the import stores them, and the track files in the album's folder.
 */
final class DownloadedAlbums {

	private DownloadedAlbums() {
	}

	/** Saves the album the way the album screen's download and demo buttons do. */
	static void save(String name, String type, String sku) {
		// The id is 0, and both URLs are the Downloads prefixes followed by the name, so the
		// downloadUrl extras checked in tests equal FULL_URL + name.
		Album album = new Album(0, name, "Harbor City Orchestra", "12/03/2014", "Symphonies", cover(),
				"Information of " + name, type, Downloads.FULL_URL + name, Downloads.SAMPLE_URL + name, sku, "NONE");
		new XmlImporter(app()).saveBook(app(), album);
	}

	/** An album cover as the album screen keeps it: JPEG bytes. */
	static byte[] cover() {
		ByteArrayOutputStream cover = new ByteArrayOutputStream();
		// An 8x8 bitmap is enough to give non-empty JPEG bytes, which is all the album screens and
		// the purchase intent check need.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, cover);
		return cover.toByteArray();
	}

	/** A chapter row of the book; a downloaded one also gets its track file (status 1). */
	static void saveChapter(String book, String title, String file, boolean downloaded) {
		new DatabaseHelper(app()).insertChapter(title, book, "5:00", file, downloaded ? 1 : 0, "info");
		if (downloaded) {
			// The track file is named file + ".sof". Any IOException becomes an unchecked error,
			// so callers need no throws clause.
			try (FileOutputStream out = new FileOutputStream(new File(Downloads.albumDir(book), file + ".sof"))) {
				// The 2048 zero bytes give the file a non-zero size.
				out.write(new byte[2048]);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
