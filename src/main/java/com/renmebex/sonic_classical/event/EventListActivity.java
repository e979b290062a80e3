/*
 * Lists the events held by DatabaseHelper and downloads a fresh event XML file when the stored
 * last-update date is old enough, when a push intent asks for it, or when the user asks.
 * EventDownloadTask does the download: a HEAD request checks the file and its length, then the
 * body is saved under the app's external files directory. When the lengths match, XmlImporter
 * imports the file, the update date is saved in shared preferences and the list is rebuilt. The
 * downloadTask field marks a running download; refreshList reads it to decide whether an empty
 * store should close the screen. Tapping a row opens its event's album, or a context menu with
 * link and calendar options.
 */
package com.renmebex.sonic_classical.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.database.NetworkUtils;
import com.renmebex.sonic_classical.database.XmlImporter;
import com.renmebex.sonic_classical.tab.AlbumDetailsActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventListActivity extends Activity {
	ListView listView;
	TextView titleView;
	DatabaseHelper eventStorage;
	/**
	 * Events as returned by the store; eventList holds them in reverse order and backs the
	 * adapter.
	 */
	Event[] events;
	ArrayList<Event> eventList;
	EventAdapter adapter;
	/**
	 * Static so the context-menu callbacks can read the event tapped last; it is set before
	 * openContextMenu is called, and again to the row the context menu is made for.
	 */
	public static Event selectedEvent;
	ImageButton backButton;
	boolean isDownloadPending=false;
	private ProgressBar progressBar;
	AdView adView;
	EventDateHelper dateHelper;
	XmlImporter dataUpdater;
	/**
	 * Set when the user leaves for system settings from the slow-connection dialog; onResume
	 * clears it and tries the download again.
	 */
	public static   boolean retryOnResume=false;
	
	EventDownloadTask downloadTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_event_list);
		listView= (ListView) findViewById(R.id.listView_event);
		titleView=(TextView) findViewById(R.id.textView_activityTitle);
		backButton=(ImageButton) findViewById(R.id.title_back_button);
		progressBar=(ProgressBar) findViewById(R.id.progressBar1);
		dataUpdater=new XmlImporter(getApplicationContext());
		eventStorage=new DatabaseHelper(getApplicationContext());
		dateHelper=new EventDateHelper(getApplicationContext());
		Intent intent=getIntent();
		// May start a download on its own, and always does when the store holds no events.
		checkForUpdate();
		// An intent carrying the PushReceive extra set to true downloads at once, whatever the
		// last update date.
		if(intent.getBooleanExtra("PushReceive", false)){
			if(NetworkUtils.isConnectedFast(getApplicationContext())){
				downloadTask=new EventDownloadTask();
				downloadTask.execute(new String[0]);
			}else{
				showSlowConnectionDialog();
			}
		}
		
		setupAdView();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter sets each row's tag to its Event, so the tag yields the tapped
				// event.
				selectedEvent=(Event) view.getTag();
				// Events with an album name open that album; the rest show the context menu.
				if(!selectedEvent.albumName.equals("")){
					Intent intent=new Intent(getApplicationContext(), AlbumDetailsActivity.class);
					intent.putExtra("selectedAlbumName", selectedEvent.albumName);
					intent.putExtra("callingActivity", "EventListActivity");
					startActivity(intent);
				}else{
					openContextMenu(view);
				}
				
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId()==R.id.listView_event) {
			AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)menuInfo;
			// A long press opens the menu without a tap, so the event comes from the pressed row.
			selectedEvent=(Event) info.targetView.getTag();
			menu.setHeaderTitle("Select Option");
			// Each option is added only when its field is non-empty, so an event with neither a
			// link nor a date gets a menu holding only the header.
			if(selectedEvent!=null && !selectedEvent.link.equals(""))menu.add(0, 0, 0, "More");
			if(selectedEvent!=null && !selectedEvent.date.equals(""))menu.add(0, 1, 1, "Add To Calender");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Ids 0 and 1 are the ones given to the items in onCreateContextMenu.
		switch (item.getItemId()) {
			case 0:		
					 	String url=selectedEvent.link;
					 	if(!url.equals("")){
						    Intent i = new Intent(Intent.ACTION_VIEW);
						    i.setData(Uri.parse(url));
						    startActivity(i);
					 	}
						break;
			case 1:		
						// Stays 0 when the date does not parse, so the calendar entry then starts
						// at the Unix epoch.
						long startDate=0;
						String eventDate=selectedEvent.date;
						try{
							// English month abbreviations, e.g. "05-Mar-2015", whatever the device's
							// locale.
							SimpleDateFormat formatter=new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);	
							Date date=formatter.parse(eventDate);
							startDate=date.getTime();
						}catch(Exception e){}
						// Opens a calendar editor prefilled with these extras, as an all-day event
						// that repeats yearly.
						Intent calIntent = new Intent(Intent.ACTION_EDIT);
						calIntent.setType("vnd.android.cursor.item/event");
						calIntent.putExtra("beginTime", startDate);
						calIntent.putExtra("allDay", true);
						calIntent.putExtra("rrule", "FREQ=YEARLY");		
						calIntent.putExtra("title", selectedEvent.name);
						calIntent.putExtra("eventLocation", selectedEvent.venue);
						calIntent.putExtra("description",selectedEvent.description);
						startActivity(calIntent);
						break;
			default:break;
		}
		return true;
	}

	public void backPress(View v){
		finish();
	}
	
	private void setupAdView(){
		final LinearLayout adLayout=(LinearLayout) findViewById(R.id.layout_ad_view);
		adView=(AdView)findViewById(R.id.adView);
		// Stays hidden until an ad loads; the listener below shows or hides both the ad and its
		// container layout.
		adView.setVisibility(View.GONE);
		AdRequest request = new AdRequest.Builder()
														.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
														.addTestDevice("87151A755631B186EFD357360830B82E")
														.build();
		adView.loadAd(request);
		
		adView.setAdListener(new AdListener() {
			@Override
	       public void onAdLoaded() {
	           super.onAdLoaded();
	           adView.setVisibility(View.VISIBLE);
	           adLayout.setVisibility(View.VISIBLE);
	       }
			
			@Override
	       public void onAdFailedToLoad(int errorCode) {
	           super.onAdFailedToLoad(errorCode);
	           adView.setVisibility(View.GONE);
	           Log.d("EventListActivity", "ad loading fail"+errorCode);
	           adLayout.setVisibility(View.GONE);
	       }
	   });
	}
	
	/**
	 * Acts as a toggle. With no download running it starts one, first offering the slow-connection
	 * dialog when the connection is not fast; with one running it cancels it. A cancelled
	 * AsyncTask skips onPostExecute, so onDownloadFinished never runs and downloadTask is cleared
	 * here instead.
	 */
	public void RefreshAppData(View v){
		if(downloadTask==null){
			if(NetworkUtils.isConnectedFast(getApplicationContext())){
				downloadTask=new EventDownloadTask();
				downloadTask.execute(new String[0]);
			}else{
				showSlowConnectionDialog();
			}
		}else{
			downloadTask.cancel(true);
			downloadTask=null;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the album screen or from settings shows what
		// the store currently holds.
		refreshList();
		registerForContextMenu(listView);
		if(retryOnResume){
			retryOnResume=false;
			if(NetworkUtils.isConnectedFast(getApplicationContext())){
				downloadTask=new EventDownloadTask();
				downloadTask.execute(new String[0]);
			}else{
				showSlowConnectionDialog();
			}
		}
	}
	
	public void refreshList(){
		// ArrayAdapter.clear empties eventList, the list the old adapter was built on, before a
		// new list is made.
		if(adapter!=null)adapter.clear();
		titleView.setText("News And Alerts");
		events=eventStorage.getAllEvents();
		if(events!=null){
			eventList=new ArrayList<Event>();
			// Copied in reverse, so the store's last event is shown first.
			for(int i=events.length-1;i>=0;i--)eventList.add(events[i]); 
			adapter=new EventAdapter(this, R.layout.layout_event_list_item, eventList);
			listView.setAdapter(adapter);
		}else{
			// With no events and no download running there is nothing to show and the screen
			// closes. While a download runs, the list stays empty until onDownloadFinished calls
			// this again.
			if(downloadTask==null){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_event_list_empty), Toast.LENGTH_SHORT).show();
				finish();
			}
		}	
		
	}
	
	public void checkForUpdate(){
		try{
			// When events are stored, a download starts only if the last update is at least
			// ApiConfig.updateIntervalDays away in either direction. An empty store downloads at
			// once, without the speed check.
			if(eventStorage.getAllEvents()!=null){
				Calendar todayCal=dateHelper.parseDate(dateHelper.formatToday());
				SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				long today=todayCal.getTimeInMillis();
				String	lastupdate=prefs.getString("EventLastUpdateDate", "00/00/0000");
				long updateDate=dateHelper.parseDate(lastupdate).getTimeInMillis();
				// whole days between the last update and today
				long days=Math.round((today-updateDate)/(24*60*60*1000.0));
				// A gap of 7 days less one daylight-saving hour gives (604,800,000 − 3,600,000) /
				// 86,400,000 ≈ 6.96, which rounds to 7. A negative count means the stored date
				// lies in the future, and the second test catches that case.
				if(days>=ApiConfig.updateIntervalDays||days<=-ApiConfig.updateIntervalDays){
					if(NetworkUtils.isConnectedFast(getApplicationContext())){
						downloadTask=new EventDownloadTask();
						downloadTask.execute(new String[0]);
					}else{
						showSlowConnectionDialog();
					}
				}
			}else{
				downloadTask=new EventDownloadTask();
				downloadTask.execute(new String[0]);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			finish();
			Toast.makeText(getApplicationContext(), "Unexpected Error", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Offers two ways on: go to system settings and retry on return, or download anyway on the
	 * current connection. The neutral button is hidden, and dismissing the dialog starts nothing.
	 */
	public void showSlowConnectionDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_popup);
		dialog.setCancelable(true);	
		TextView title=(TextView)dialog.findViewById(R.id.download_dialog_title);
		TextView msg=(TextView)dialog.findViewById(R.id.download_dialog_msg);
		title.setText("Slow Internet Connection!");
		msg.setText("It seems your internet connection is slow please switch to 3G/WIFI for faster download");
		Button retry= (Button)dialog.findViewById(R.id.btn_positive);
		Button nutral= (Button)dialog.findViewById(R.id.btn_nutral);
		Button cancel= (Button)dialog.findViewById(R.id.btn_negative);

		retry.setText("Change Setting");
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryOnResume=true;
				Intent intent=new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		nutral.setVisibility(View.GONE);

		cancel.setText("Continue");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadTask=new EventDownloadTask();
				downloadTask.execute(new String[0]);
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * A raw AsyncTask. execute(new String[0]) and publishProgress(new String[]{...}) hand their
	 * String arrays straight through as the varargs array, so the casts to String[] hold.
	 */
	public class EventDownloadTask extends AsyncTask{
		/**
		 * Set only when the saved file's length equals the server's Content-Length. downloadXml
		 * always returns null, so onDownloadFinished reads this flag instead.
		 */
		boolean downloadSucceeded=false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
		}
		
		
		@Override
		protected Object doInBackground(Object... params) {
			return downloadXml((String[])params);
		}

		@Override
	    protected void onPostExecute(Object result) {
	        onDownloadFinished((String)result);
	    }
	    
	    @Override 
	    protected void onProgressUpdate(Object... values) {
	    	showConnectionError((String[])values);
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	super.onCancelled();
	    	Log.d("EventListActivity-downloadEventList", "downloading cancel...");
	    	progressBar.setVisibility(View.GONE);
	    }
	    
	    /**
	     * Percentage strings published during the download also arrive here but match neither
	     * value, so they show nothing. Both errors show the same toast text.
	     */
	    protected void showConnectionError(String... progress){
	    	super.onProgressUpdate(progress);
	    	if(progress[0].equals("NO INTERNET")){
	    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_event_list_no_interNet_connection), Toast.LENGTH_SHORT).show();
	    	}else if(progress[0].equals("CONNECTION TIME OUT")){
	    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_event_list_no_interNet_connection), Toast.LENGTH_SHORT).show();
	    	}
	    }
	    
		protected String downloadXml(String... params) {
			// Checks only that an active network is connected, not how fast it is.
			boolean serverFlag=isNetworkAvailable();
			Log.d("EventListActivity", "downloading started");
			try {
				if (serverFlag) {
					Log.d("EventListActivity", "connecting.........................");
					File root = getExternalFilesDir(".system data/SO/android/secured");
			    	
			        // The base path and the file name come from string resources, with spaces
			        // encoded as %20.
			        URL url = new URL(getResources().getString(
			    			R.string.EVENT_LIST_DOWNLOAD_PATH).replaceAll(
			    						" ", "%20") + 
			    			getResources().getString(
			    					R.string.cm_event_list_xml_file).replaceAll(
			    							" ", "%20"));
			        // A static setting that applies to every HttpURLConnection made afterwards, so
			        // a redirect answer is not followed and fails the HTTP_OK check.
			        HttpURLConnection.setFollowRedirects(false); 
			        HttpURLConnection con = (HttpURLConnection)url.openConnection(); 
			        // HEAD only confirms the file exists and reads its length; url.openStream
			        // below fetches the body with a separate GET.
			        con.setRequestMethod("HEAD");
						con.setConnectTimeout(10000);
						
					if ((con.getResponseCode() == HttpURLConnection.HTTP_OK)) {
						Log.d("EventListActivity", "connected........");
						//this is the total size of the file
						int fileLength=con.getContentLength();
						Log.d("EventListActivity", "serverfileLength........"+fileLength);
						File file=new File(root.getAbsolutePath() + "/" +
								getResources().getString(R.string.cm_event_list_xml_file));
						// Any directory or earlier copy at the target path is removed so the old
						// file is not kept.
						if(file.isDirectory()){
							file.delete();
						}
						if(file.exists()) {
							file.delete();
						}
						
						// Once the deletes succeed, the file does not exist and its length reads
						// 0, so this holds unless the server reports a length of 0.
						if (!file.exists() && file.length()!=con.getContentLength()) {
							InputStream inputStream = new BufferedInputStream(url.openStream(), 100000);

							OutputStream outputstream = new FileOutputStream(root
									.getAbsolutePath()
									+ "/"
									+ getResources().getString(
											R.string.cm_event_list_xml_file));
							// closed also when a read or write throws mid-download
							try {
							byte[] data = new byte[2048];
							long total = 0;

							int count;
							while ((count = inputStream.read(data)) != -1) {
				                if (isCancelled()) {
									outputstream.flush();
									outputstream.close();
									inputStream.close();
				                    continue;
				                }
								total += count;
								// publishing the progress....
								// After this onProgressUpdate will be called
								
								int percent=(int) (total * 100 /fileLength);
								if(percent<0){
									percent=0;
									total=0;
								}
								
								String strProgress = "" + percent;
								publishProgress(new String[]{strProgress});
								Log.d("EventListActivity","progress status :" + percent);
								// writing data to file
								outputstream.write(data, 0, count);
							}

							// flushing output
							outputstream.flush();
							// closing streams
							outputstream.close();
							
							inputStream.close();
							} finally {
								outputstream.close();
								inputStream.close();
							}
							
						}
						// A missing Content-Length (-1) can never match, so such a download is
						// deleted and counted as failed.
						if(file.length()==con.getContentLength()){
							downloadSucceeded=true;

						}else{
							file.delete();
							
						}

					} else {
						// Any response other than 200 is reported as no internet.
						publishProgress(new String[]{"NO INTERNET"});
						Log.e("EventListActivity","connection time out");
					}
				} else {
					Log.e("EventListActivity","connection time out");
					publishProgress(new String[]{"CONNECTION TIME OUT"});
				}
			} catch (Exception e) {
				Log.d("EventListActivity", "ERROR...." + e.getMessage() + "--->"
						+ e.toString());
			}
			return null;
		}
		
		/**
		 * Called from onPostExecute on the UI thread, so only after a download that was not
		 * cancelled.
		 */
		protected void onDownloadFinished(String result){
			progressBar.setVisibility(View.GONE);
			if(downloadSucceeded){
				boolean eventEmpty=false;
				
				// Notes whether the store was empty before the import; importEvents receives the
				// opposite.
				if(eventStorage.getAllEvents()==null)eventEmpty=true;
				
				boolean importSucess=dataUpdater.importEvents(getApplicationContext(), !eventEmpty);
				// The update date is saved only after a successful import. A failed import keeps
				// the old date, so checkForUpdate tries again the next time the screen is created.
				if(importSucess){
					SharedPreferences.Editor prefsEditor=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
					prefsEditor.putString("EventLastUpdateDate",dateHelper.formatToday());
					prefsEditor.commit();
					Toast.makeText(getApplicationContext(), "Data updated sucessfully", Toast.LENGTH_LONG).show();
				}
			}
			// Cleared before refreshList, so a store that is still empty now closes the screen
			// instead of waiting.
			downloadTask=null;
			refreshList();
			super.onPostExecute(result);
		}
		private boolean isNetworkAvailable() {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// True only when there is an active network and it reports itself connected.
			return activeNetwork != null && activeNetwork.isConnected();
		}
	}
	
}
