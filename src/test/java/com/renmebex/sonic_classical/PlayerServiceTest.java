/*
 * Tests drive the service from outside the player screen. The notification's remote views are
 * inflated and their buttons clicked, headset and phone broadcasts are sent, and track ends come
 * from advancing the main looper by TRACK_DURATION_MS. Each event is followed by
 * deliverServiceStarts, because the service only sees startService intents when the fixture hands
 * them over.
 */
package com.renmebex.sonic_classical;

import static com.renmebex.sonic_classical.PlayerTest.idle;
import static com.renmebex.sonic_classical.PlayerTest.image;
import static com.renmebex.sonic_classical.PlayerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What MusicPlayerService does beside the screen: track ends, the notification, the receivers, missing files. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private PlayerFixture device;

	@Before
	public void setUp() {
		// TestDevice.setUp() returns the service it registered, and the fixture binds and feeds
		// that one.
		device = new PlayerFixture(TestDevice.setUp());
	}

	/** The player's playlist and the bound binder are static: later tests start without them. */
	@After
	public void tearDown() throws Exception {
		PlayerFixture.remote().releasePlayer();
		MainActivity.musicPlayerService = null;
	}

	@Test
	public void atATracksEndTheNextPlaysAndTheLastStops() throws Exception {
		device.album(true, true);
		MusicPlayerActivity player = device.play(0);

		// One track length ends Track 1 and Track 2 follows; a second length ends Track 2, the
		// last, so playback stops.
		idle(TestDevice.TRACK_DURATION_MS);
		assertEquals(2, device.playing());
		assertEquals("Track 2", text(player, R.id.player_chapter_name));

		idle(TestDevice.TRACK_DURATION_MS);
		assertEquals(0, device.playing());
	}

	@Test
	public void theNotificationShowsWhatPlaysAndItsButtonsDriveTheService() throws Exception {
		device.album(true, true, true);
		MusicPlayerActivity player = device.play(1);
		assertEquals("Track 2", notificationText());

		// The effects asserted here give the buttons' roles: btn3 moves 2 to 3, btn1 twice moves 3
		// to 1, and btn2 toggles play and pause.
		press(R.id.btn3);
		assertEquals(3, device.playing());
		assertEquals("Track 3", notificationText());
		press(R.id.btn1);
		press(R.id.btn1);
		assertEquals(1, device.playing());
		device.playerScreen.pause().stop().destroy(); // play/pause still sets the closed screen's button
		press(R.id.btn2);
		assertEquals(0, device.playing());
		assertEquals(R.drawable.btn_play_xml, image(player));
		press(R.id.btn2);
		assertEquals(1, device.playing());
		assertEquals(R.drawable.btn_pause_xml, image(player));
	}

	@Test
	public void unpluggingTheHeadphonesPauses() throws Exception {
		device.album(true);
		MusicPlayerActivity player = device.play(0);

		// A state of 0 in ACTION_HEADSET_PLUG means the headset was unplugged.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		device.deliverServiceStarts();

		assertEquals(0, device.playing());
		assertEquals(R.drawable.btn_play_xml, image(player));
	}

	@Test
	public void aRingingPhoneOrAnOutgoingCallPausesAndTheCallsEndResumes() throws Exception {
		device.album(true);
		device.play(0);

		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(0, device.playing());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(1, device.playing());
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK); // a call placed: off-hook with no ringing
		assertEquals(0, device.playing());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(1, device.playing());
	}

	@Test
	public void aMissingTrackIsSkippedInTheDirectionOfTravel() throws Exception {
		// Tracks 2 and 4 have no file: next from 1 skips 2 and plays 3, previous skips back to 1,
		// and next from 3 finds nothing past 4, so playback stops with the toast.
		device.album(true, false, true, false);
		MusicPlayerActivity player = device.play(0);

		player.findViewById(R.id.player_next).performClick();
		assertEquals(3, device.playing());
		player.findViewById(R.id.player_previous).performClick();
		assertEquals(1, device.playing());

		player.findViewById(R.id.player_next).performClick();
		player.findViewById(R.id.player_next).performClick();
		assertEquals(0, device.playing());
		assertEquals("Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withRepeatAllAndNoTrackFileLeftTheSearchStops() throws Exception {
		device.album(true, true);
		MusicPlayerActivity player = device.play(0);
		// One click sets Repeat: All.
		player.findViewById(R.id.player_repeat).performClick();
		File dir = app.getExternalFilesDir(".system data/SO/android/secured/" + PlayerFixture.ALBUM);
		// Both files are deleted after playback started, so a full loop under repeat all finds no
		// track to play.
		new File(dir, "track-1.sof").delete();
		new File(dir, "track-2.sof").delete();

		player.findViewById(R.id.player_next).performClick();
		assertEquals(0, device.playing());
		assertEquals("Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void releasingThePlayerStopsIt() throws Exception {
		device.album(true);
		device.play(0);

		PlayerFixture.remote().releasePlayer();
		idle(TestDevice.TRACK_DURATION_MS); // the track's end finds no playlist
		assertEquals(0, device.playing());
	}

	@Test
	public void destroyingTheServiceReleasesThePlayer() throws Exception {
		device.album(true);
		device.play(0);

		device.service.onDestroy();
		assertEquals(0, device.playing());
	}

	/** As the bookmark list plays a bookmark at 0:00: the album's playlist, then the chapter. */
	@Test
	public void aBookmarkOfTheChapterPlayingPlaysThatChapter() throws Exception {
		device.album(true, true);
		device.play(1);

		// The playlist is loaded before the bookmark plays, as the bookmark list does.
		assertTrue(PlayerFixture.remote().loadPlaylist(PlayerFixture.ALBUM, "Track 2", 0, 0));
		assertTrue(PlayerFixture.remote().playBookmark(PlayerFixture.ALBUM, "Track 2", 0));
		assertEquals(2, device.playing());
	}

	private View notificationView() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification the service posts under id 6688; applying its content view inflates
		// real views whose buttons can be clicked.
		return shadowOf(manager).getNotification(6688).contentView.apply(app, new FrameLayout(app));
	}

	private String notificationText() {
		return ((TextView) notificationView().findViewById(R.id.title)).getText().toString();
	}

	private void press(int button) {
		// The click's effect reaches the service only through the intents deliverServiceStarts
		// hands over.
		notificationView().findViewById(button).performClick();
		device.deliverServiceStarts();
	}

	private void phone(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		device.deliverServiceStarts();
	}
}
