package com.renmebex.sonic_classical;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renmebex.sonic_classical.event.EventListActivity;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerService;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface;
import com.renmebex.sonic_classical.tab.OnlineLibraryActivity;

/**
 * Home screen. It sets up the image loader, starts and binds the music player service, whose
 * binder every other screen reaches through musicPlayerService, and opens My Albums, the online
 * library and the news and alerts.
 */
public class MainActivity extends Activity {

	public static MusicPlayerServiceInterface musicPlayerService;

	Button myAlbumsButton, onlineLibraryButton, newsButton;

	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			musicPlayerService = MusicPlayerServiceInterface.MusicPlayerServiceStub.asInterface(service);
			Log.d("MainActivity", "Music player service connected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicPlayerService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);

		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

		Intent serviceIntent = new Intent(getApplicationContext(), MusicPlayerService.class);
		startService(serviceIntent);
		bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);

		myAlbumsButton = (Button) findViewById(R.id.home_button_my_albums);
		onlineLibraryButton = (Button) findViewById(R.id.home_button_online_library);
		newsButton = (Button) findViewById(R.id.home_button_news);

		myAlbumsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), MyAlbumsActivity.class));
			}
		});
		onlineLibraryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), OnlineLibraryActivity.class));
			}
		});
		newsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), EventListActivity.class));
			}
		});

		// A launch from a push message goes on to the news and alerts.
		if (getIntent().getBooleanExtra("PushReceive", false)) {
			Intent eventIntent = new Intent(getApplicationContext(), EventListActivity.class);
			eventIntent.putExtra("PushReceive", true);
			startActivity(eventIntent);
		}
	}

	@Override
	protected void onDestroy() {
		unbindService(playerConnection);
		super.onDestroy();
	}
}
