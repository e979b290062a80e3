/*
 * Tests use MusicPlayerActivity as a user would, through its buttons, seek bar and menu. Playback
 * time passes only when idle advances the main looper, which moves both the shadow media player
 * and the screen's updates. Results come from the service through playing() and remote(), from the
 * screen through text and image, and from DatabaseHelper for stored bookmarks and highlights.
 * tearDown releases the player and clears the static binder, so each test starts without a
 * playlist.
 */
package com.renmebex.sonic_classical;

import static com.renmebex.sonic_classical.PlayerFixture.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.model.Chapter;
import com.renmebex.sonic_classical.model.Track;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The player screen's jobs, run from the track list with MusicPlayerService bound as MainActivity binds it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private PlayerFixture device;

	@Before
	public void setUp() {
		device = new PlayerFixture(TestDevice.setUp());
	}

	/** The player's playlist and the bound binder are static: later tests start without them. */
	@After
	public void tearDown() throws Exception {
		remote().releasePlayer();
		MainActivity.musicPlayerService = null;
	}

	@Test
	public void aDownloadedChapterPlaysFromTheTrackList() throws Exception {
		device.album(true, true);
		MusicPlayerActivity player = device.play(1);

		assertEquals(2, device.playing());
		assertEquals("Track 2", text(player, R.id.player_chapter_name));
		assertEquals("Movement 2", text(player, R.id.player_chapter_info));
		assertEquals(PlayerFixture.ALBUM, text(player, R.id.player_album_name));
		// "3:00" is the length given in the album XML.
		assertEquals("3:00", text(player, R.id.player_duration));
		assertEquals(R.drawable.btn_pause_xml, image(player));
	}

	@Test
	public void reopeningWhatPlaysDoesNotRestartIt() throws Exception {
		device.album(true, true);
		device.play(1);
		// Five seconds of play before reopening, so a restart would show as a position under 5000.
		idle(5000);

		// The same row tapped again, then the player notification tapped
		device.play(1);
		assertTrue(remote().getCurrentPosition() >= 5000);
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sends the notification's content intent, as a tap would, and builds the player screen it
		// started.
		shadowOf(manager).getNotification(6688).contentIntent.send();
		MusicPlayerActivity shortcut = Robolectric.buildActivity(MusicPlayerActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();

		assertTrue(remote().getCurrentPosition() >= 5000);
		assertEquals(2, device.playing());
		assertEquals("Track 2", text(shortcut, R.id.player_chapter_name));
	}

	@Test
	public void pauseHoldsThePlaceAndPlayResumesFromIt() throws Exception {
		device.album(true);
		MusicPlayerActivity player = device.play(0);
		idle(5000);

		player.findViewById(R.id.player_play_pause).performClick();
		assertEquals(0, device.playing());
		assertEquals(R.drawable.btn_play_xml, image(player));
		// The paused position; the 3000 ms idle that follows must not move it, within a 100 ms
		// tolerance.
		int pausedAt = remote().getCurrentPosition();
		idle(3000);
		player.findViewById(R.id.player_play_pause).performClick();

		assertEquals(1, device.playing());
		assertEquals(R.drawable.btn_pause_xml, image(player));
		assertEquals(pausedAt, remote().getCurrentPosition(), 100);
		assertTrue(pausedAt >= 5000);
	}

	@Test
	public void nextAndPreviousMoveThroughTheAlbum() throws Exception {
		device.album(true, true, true);
		MusicPlayerActivity player = device.play(0);

		player.findViewById(R.id.player_next).performClick();
		assertEquals(2, device.playing());
		assertEquals("Track 2", text(player, R.id.player_chapter_name));
		player.findViewById(R.id.player_next).performClick();
		assertEquals(3, device.playing());
		player.findViewById(R.id.player_previous).performClick();
		assertEquals(2, device.playing());
		assertEquals("Track 2", text(player, R.id.player_chapter_name));
	}

	@Test
	public void theSeekBarFollowsPlaybackAndSeeks() throws Exception {
		device.album(true);
		MusicPlayerActivity player = device.play(0);
		idle(10000);
		SeekBar bar = player.findViewById(R.id.player_seekbar);
		assertEquals(10000, bar.getProgress(), 500);
		// Position shown as m:ss, so 10000 ms reads 0:10.
		assertEquals("0:10", text(player, R.id.player_position));

		// The user touches the middle of the bar
		int y = bar.getHeight() / 2, x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the work the touch posted, so the seek reaches the service.
		shadowOf(Looper.getMainLooper()).idle();

		// Half the range of the 3:00 track is 90000 ms, with a 1000 ms tolerance; playback carries
		// on after the seek.
		assertEquals(90000, remote().getCurrentPosition(), 1000);
		assertTrue(remote().isPlaying());
	}

	@Test
	public void repeatCyclesOffAllOne() throws Exception {
		device.album(true, true);
		MusicPlayerActivity player = device.play(1);

		// Each click moves through Off, All and One, then back to Off.
		player.findViewById(R.id.player_repeat).performClick();
		assertEquals("Repeat: All", text(player, R.id.player_repeat));
		// Under repeat all, the end of Track 2, the last track, wraps around to Track 1.
		idle(TestDevice.TRACK_DURATION_MS);
		assertEquals(1, device.playing());

		player.findViewById(R.id.player_repeat).performClick();
		assertEquals("Repeat: One", text(player, R.id.player_repeat));
		idle(TestDevice.TRACK_DURATION_MS);
		assertEquals(1, device.playing());
		// Under repeat one, Track 1 starts over after a track length, so the position is back near
		// 0.
		assertTrue(remote().getCurrentPosition() < 1000);

		player.findViewById(R.id.player_repeat).performClick();
		assertEquals("Repeat: Off", text(player, R.id.player_repeat));
	}

	@Test
	public void aBookmarkIsStoredOnceAtItsPlace() throws Exception {
		device.album(true, true);
		MusicPlayerActivity player = device.play(1);
		idle(20000);

		player.findViewById(R.id.player_bookmark).performClick();
		// The second press at the same place stores nothing and shows the toast.
		player.findViewById(R.id.player_bookmark).performClick();

		Chapter[] marks = new DatabaseHelper(player).getBookmarksByBook(PlayerFixture.ALBUM);
		assertEquals(1, marks.length);
		assertEquals("Track 2", marks[0].getChapterName());
		assertEquals("0:20", marks[0].getPoint());
		assertEquals("This bookmark already exists!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoPressesStoreAHighlight() throws Exception {
		device.album(true, true);
		MusicPlayerActivity player = device.play(1);
		idle(10000);

		// The first press marks the start at 0:10; after 15 s more, the second press marks the
		// stop at 0:25.
		player.findViewById(R.id.player_highlight).performClick();
		idle(15000);
		player.findViewById(R.id.player_highlight).performClick();

		Track[] highlights = new DatabaseHelper(player).getHighlightsByBook(PlayerFixture.ALBUM);
		assertEquals(1, highlights.length);
		assertEquals("Track 2", highlights[0].getChapterName());
		assertEquals("0:10", highlights[0].getStartPoint());
		assertEquals("0:25", highlights[0].getStopPoint());
	}

	@Test
	public void theTrackListMenuPlaysTheChosenChapter() throws Exception {
		device.album(true, true);
		MusicPlayerActivity player = device.play(1);

		shadowOf(player).clickMenuItem(R.id.player_menu_tracks);
		Intent request = shadowOf(player).getNextStartedActivity();
		ChapterListActivity list = Robolectric.buildActivity(ChapterListActivity.class, request).setup().get();
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
		// Robolectric does not pass results between activities, so the list's result is handed
		// back to the player here.
		shadowOf(player).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		assertEquals(1, device.playing());
		assertEquals("Track 1", text(player, R.id.player_chapter_name));
	}

	static void idle(long ms) {
		// Moves the main looper's clock forward by ms, running everything that falls due along the
		// way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static int image(Activity screen) {
		// Reports which drawable resource the play/pause button was given.
		return shadowOf(((ImageButton) screen.findViewById(R.id.player_play_pause)).getDrawable()).getCreatedFromResId();
	}
}
