/*
 * Prepares a fresh Robolectric device for the app and lets tests wait on its background work.
 * setUp() runs the preparation steps in a fixed order and returns the MusicPlayerService whose
 * binder any bindService gets; the network methods swap the active NetworkInfo so a test can move
 * between online, slow and offline. waitFor and waitForBackgroundTasks alternate main-looper idles
 * with 10 ms sleeps, since AsyncTask work runs on real pool threads while its results are posted
 * to the paused main looper.
 */
package com.renmebex.sonic_classical;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.renmebex.sonic_classical.catalog.CatalogServer;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerService;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part of a run, shared by the tests and the README's start:
 * sets the Robolectric device up the way a phone would be. Robolectric resets the device between
 * tests, so each test calls setUp() (or the single steps it needs) before starting activities.
 */
public final class TestDevice {

	/** The one "com.google" account on the device. */
	public static final String ACCOUNT_EMAIL = "listener@example.org";
	/** The duration every track file reports when played. */
	public static final int TRACK_DURATION_MS = 3 * 60 * 1000;

	/**
	 * Sleep per polling round; timeouts count only these sleeps, so idling and checks make the
	 * real wait longer.
	 */
	private static final long STEP_MS = 10;

	private TestDevice() {
	}

	/**
	 * Everything a phone has: its own image loader, the catalog server, mounted external storage,
	 * the account, an active Wi-Fi network, media info for track files, and MusicPlayerService's
	 * binder for bindService. Returns the service behind that binder.
	 */
	public static MusicPlayerService setUp() {
		newPicasso();
		startCatalogServer();
		mountExternalStorage();
		addGoogleAccount();
		online();
		provideMediaInfo();
		// Registered last, so the service is created on a device that already has its account,
		// network and media info.
		return registerMusicPlayerService();
	}

	/**
	 * Each test gets its own Picasso, the slider's image loader, as a new app process would.
	 * Picasso 2.5.2 averages a transformed bitmap's size over the count of decoded ones; when the
	 * device's reset between two tests drops a decode message queued on its stats thread, the
	 * next transform divides by zero, that thread dies, and a later test's image request fails on
	 * its dead looper. The old Picasso is only let go: its shutdown would unregister a receiver
	 * the reset device no longer holds.
	 */
	public static void newPicasso() {
		try {
			Field singleton = Picasso.class.getDeclaredField("singleton");
			singleton.setAccessible(true);
			// singleton is Picasso's private static instance; with it null, the next Picasso.with
			// call builds a new one.
			singleton.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The catalog server stand-in, reached through stubs/hosts. Started once per JVM. */
	public static void startCatalogServer() {
		CatalogServer.start();
	}

	public static void mountExternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// mkdirs creates the directory on the host's disk, so code that checks for mounted storage
		// can then write under it.
		Environment.getExternalStorageDirectory().mkdirs();
	}

	public static void addGoogleAccount() {
		shadowOf(AccountManager.get(app())).addAccount(new Account(ACCOUNT_EMAIL, "com.google"));
	}

	/** An active, connected Wi-Fi network (connected and fast for NetworkUtils). */
	public static void online() {
		// Arguments: detailed state, network type, subtype 0 (Wi-Fi has none), isAvailable true
		// and state.
		setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A connected mobile network on EDGE: connected, but not fast for NetworkUtils. */
	public static void slowNetwork() {
		setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true,
				NetworkInfo.State.CONNECTED));
	}

	/** No active network: the app's "No Internet connection" cases. */
	public static void offline() {
		// With null, getActiveNetworkInfo returns null, the no-connection case.
		setActiveNetwork(null);
	}

	private static void setActiveNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Any data source MediaPlayer is given plays as a track of TRACK_DURATION_MS. */
	public static void provideMediaInfo() {
		// Same info for every data source, whatever its path: duration 180000 ms and preparation
		// delay 0, so preparing completes without delay.
		ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_DURATION_MS, 0));
	}

	/**
	 * Creates MusicPlayerService and registers its binder, so that bindService for it (as
	 * MainActivity binds it) connects to this instance. Returns the service.
	 */
	public static MusicPlayerService registerMusicPlayerService() {
		Intent intent = new Intent(app(), MusicPlayerService.class);
		// create() runs onCreate, so the binder below comes from a created service rather than a
		// bare instance.
		MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class, intent).create().get();
		IBinder binder = service.onBind(intent);
		ComponentName name = new ComponentName(app(), MusicPlayerService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
		// The first call answers bindService with an intent equal to this one, the second any
		// bindService naming the component.
		shadowOf(app()).setComponentNameAndServiceForBindService(name, binder);
		return service;
	}

	/**
	 * Idles the main looper (running what background AsyncTasks posted to it) until the condition
	 * holds or about timeoutMs has passed (counted in 10 ms sleeps). Returns whether it holds. Delayed
	 * main-looper tasks stay pending: advance the clock with ShadowLooper.idleFor for those.
	 */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		// Example: timeoutMs 10000 allows 1001 rounds (waited 0, 10, ..., 10000), each an idle, a
		// check and a 10 ms sleep.
		for (long waited = 0; waited <= timeoutMs; waited += STEP_MS) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			sleep();
		}
		// One last idle and check after the final sleep, so work posted during it still counts.
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/**
	 * Waits, idling the main looper, until no AsyncTask runs or waits in AsyncTask's thread pool
	 * and the main looper has nothing due, five times in a row (tasks started from onPostExecute
	 * included). Image loads run on their own threads and are not waited for here.
	 */
	public static boolean waitForBackgroundTasks(long timeoutMs) {
		int quietChecks = 0;
		for (long waited = 0; waited <= timeoutMs; waited += STEP_MS) {
			shadowOf(Looper.getMainLooper()).idle();
			// A busy check resets the count; five quiet checks in a row span four 10 ms sleeps,
			// about 40 ms with the pool empty and the looper idle.
			quietChecks = asyncTasksIdle() && shadowOf(Looper.getMainLooper()).isIdle() ? quietChecks + 1 : 0;
			if (quietChecks >= 5)
				return true;
			sleep();
		}
		return false;
	}

	private static boolean asyncTasksIdle() {
		Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
		// Only a ThreadPoolExecutor exposes these counts, so any other executor fails at once
		// rather than being reported idle.
		if (!(executor instanceof ThreadPoolExecutor))
			throw new IllegalStateException("AsyncTask's pool is not a ThreadPoolExecutor: " + executor);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	private static void sleep() {
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before failing, so code up the stack still sees it.
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while waiting", e);
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
