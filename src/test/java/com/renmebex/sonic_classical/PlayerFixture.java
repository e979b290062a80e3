/*
 * Sets up the shared state the player tests need. The constructor installs a media info provider
 * that records every data source the shadow media player receives and gives each one
 * TRACK_DURATION_MS. It then builds MainActivity, which binds the service, and delivers the
 * startService intents that produced. Tests call album() before play(), and playing() compares the
 * recorded source with each track file to tell which track plays. Robolectric only queues
 * startService intents, so deliverServiceStarts must follow anything that sends them.
 */
package com.renmebex.sonic_classical;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.ListView;

import com.renmebex.sonic_classical.database.XmlImporter;
import com.renmebex.sonic_classical.model.Album;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerService;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Test-only: MusicPlayerService bound as MainActivity binds it, and one album whose tracks lie
 * where the download would have put them, imported as the download imports them. Tracks are named
 * "Track 1".."Track n" (files track-1.sof..); play(i) taps row i of the track list and opens the
 * player screen the list starts.
 */
final class PlayerFixture {

	/**
	 * The album's name, also its folder name and the name both importer calls are given.
	 */
	static final String ALBUM = "Dawn Symphony";

	final MusicPlayerService service;
	private final Application app = RuntimeEnvironment.getApplication();
	private final File dir = app.getExternalFilesDir(".system data/SO/android/secured/" + ALBUM);
	/**
	 * Set by the provider for each new data source; it keeps the last one after a pause, which is
	 * why playing() checks isPlaying first.
	 */
	private DataSource lastSource;
	/** The player screen play() opened last. */
	ActivityController<MusicPlayerActivity> playerScreen;

	/** service: the one TestDevice.setUp() registered. */
	PlayerFixture(MusicPlayerService service) {
		this.service = service;
		// As TestDevice.provideMediaInfo, noting which file the player was last given
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			lastSource = source;
			return new ShadowMediaPlayer.MediaInfo(TestDevice.TRACK_DURATION_MS, 0);
		});
		// Only the side effect matters: binding the service that remote() returns through
		// MainActivity's static field.
		Robolectric.buildActivity(MainActivity.class).setup();
		deliverServiceStarts();
	}

	/** The album, with downloaded[i] telling whether track i+1's file is on the device. */
	void album(boolean... downloaded) throws IOException {
		// The album row is saved first, and importBooks then reads the folder for it.
		new XmlImporter(app).saveBook(app, new Album(0, ALBUM, "Harbor City Orchestra", "12/03/2014",
				"Symphonies", null, "First light to full morning.", "Free", "http://www.audio-host.example/full",
				"http://www.audio-host.example/sample", "NONE", "NONE"));
		// Each chapter's file element holds the name without an extension; the files on disk carry
		// .sof.
		StringBuilder xml = new StringBuilder("<album><book><name>" + ALBUM
				+ "</name><artist>Harbor City Orchestra</artist><category>Symphonies</category><image>x</image></book>");
		for (int i = 1; i <= downloaded.length; i++) {
			xml.append("<chapter><name>Track " + i + "</name><length>3:00</length><file>track-" + i
					+ "</file><info>Movement " + i + "</info></chapter>");
			// Only downloaded tracks get a file, yet every track is listed in the XML; the
			// missing-file tests depend on that.
			if (downloaded[i - 1])
				write(new File(dir, "track-" + i + ".sof"), "sound");
		}
		write(new File(dir, ALBUM + ".xml"), xml.append("</album>").toString());
		new XmlImporter(app).importBooks(app, ALBUM);
	}

	static MusicPlayerServiceInterface remote() {
		return MainActivity.musicPlayerService;
	}

	/** The number of the track whose file is playing, 0 when nothing plays, -1 for another file. */
	int playing() throws RemoteException {
		if (!remote().isPlaying())
			return 0;
		// Only tracks 1..9 are checked, so a playing tenth track reads as -1.
		for (int i = 1; i <= 9; i++) {
			if (lastSource.equals(DataSource.toDataSource(new File(dir, "track-" + i + ".sof").getAbsolutePath())))
				return i;
		}
		return -1;
	}

	/** Opens the album's track list as My Albums does, taps row index and opens the player it starts. */
	MusicPlayerActivity play(int index) {
		Intent open = new Intent().putExtra("callingActivity", "MyAlbumsActivity").putExtra("selectedBook", ALBUM);
		ChapterListActivity list = Robolectric.buildActivity(ChapterListActivity.class, open).setup().get();
		// Rows are 0-based, so play(1) plays Track 2.
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(index);
		Intent started = shadowOf(list).getNextStartedActivity();
		// Kept so a test can close the screen later.
		playerScreen = Robolectric.buildActivity(MusicPlayerActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return playerScreen.get();
	}

	/** The system's part: hands MusicPlayerService every startService intent sent since. */
	void deliverServiceStarts() {
		// Runs posted work first, so any startService it sends is queued before the loop reads the
		// queue.
		shadowOf(Looper.getMainLooper()).idle();
		// Drains the queue, handing each intent to the service with flags 0 and startId 1.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			service.onStartCommand(i, 0, 1);
		}
		// Runs the work the service posted while handling the intents.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void write(File file, String text) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
	}
}
