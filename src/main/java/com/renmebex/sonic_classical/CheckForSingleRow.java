/*
 * An activity that times a JSON request to a server, writes the response to a text file on
 * external storage and reads that file back to list album names. Two buttons start a FetchTask
 * that posts an "id" value of "1" or "all"; the "all" button first switches the target URL. The
 * task posts in the background, then on the UI thread shows the milliseconds since the click and
 * saves the response. A third button parses the saved file's "albums" array and shows each
 * "albumName". The timing fields are static, shared across instances of the activity, and zeroed
 * in onDestroy.
 */
package com.renmebex.sonic_classical;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.database.NetworkUtils;
import com.renmebex.sonic_classical.database.JsonParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckForSingleRow extends Activity {

	/**
	 * Every FetchTask posts here; the "all" button overwrites it and nothing resets it, so later
	 * single-row fetches in the same activity use the new URL.
	 */
	String apiUrl = ApiConfig.sliderUrl;
	TextView resultView;
	static long startTime,endTime;
	static int counter=0;
	/**
	 * Holds the latest task so that a new click can cancel the previous one before another starts.
	 */
	FetchTask fetchTask;
	Button singleRowButton,allButton,getButton;
	String logTag = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_json_parser_test);

		singleRowButton = (Button)findViewById(R.id.button_single_row);
		resultView = (TextView)findViewById(R.id.test_resunt);
		allButton = (Button)findViewById(R.id.button_all);
		getButton = (Button)findViewById(R.id.button_get);

		singleRowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(fetchTask!=null){
					// With true, the background thread is interrupted, and a cancelled AsyncTask
					// calls onCancelled instead of onPostExecute, so a stale result never reaches
					// the display.
					fetchTask.cancel(true);
				}
				// Set before startFetch, so the measured time also covers the connectivity check
				// and task scheduling.
				startTime = System.currentTimeMillis();
				startFetch();	
			}
		});
		allButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(fetchTask!=null){
					fetchTask.cancel(true);
				}
				startTime = System.currentTimeMillis();
				Log.d(logTag, "json started ");
				apiUrl = "http://www.audio-host.example/googleplaydata/audiobook_service/json_test_api.php";
				fetchTask = new FetchTask();
				fetchTask.execute(new String[] { "all" });
			}
		});
		getButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			// Reads the file that saveJson writes; if it is missing or malformed, showAlbums
			// catches the exception and the text stays unchanged.
			showAlbums("jsonTest.txt");
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		startTime=0; endTime=0;
		if(fetchTask!=null){
			fetchTask.cancel(true);
		}
	}

	public void saveJson(JSONObject json,String name){
		try
		{
			File file=new File(Environment.getExternalStorageDirectory(), name);
			if(!file.exists())
				file.createNewFile();
			String jsonText = json.toString();
			Log.d("CheckForSingleRow",file.getAbsolutePath());
			// FileWriter opens in non-append mode, so each save replaces the previous content.
			FileWriter fstream = new FileWriter(file.getAbsolutePath());
			BufferedWriter out = new BufferedWriter(fstream);
			try {
				out.write(jsonText);
			}
			finally{
				// Closing in finally flushes the buffer; without it the text could stay unwritten.
				out.close();
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}


	public void showAlbums(String name){
		try
		{
			File file=new File(Environment.getExternalStorageDirectory(), name);
			FileInputStream fis = new FileInputStream(file);

			String json = null;
			try {

				FileChannel fc = fis.getChannel();
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
				// The whole file is mapped read-only and decoded with the platform default
				// charset.
				json = Charset.defaultCharset().decode(bb).toString();
			}
			finally{
				fis.close();
			}

			JSONObject result = new JSONObject(json);
			String title = "";
			JSONArray arraySection = result.getJSONArray("albums");
			for (int i = 0; i < arraySection.length(); i++){

				JSONObject row = arraySection.getJSONObject(i);
				// Each name is prefixed with " \n ", so albums "A" and "B" give " \n A \n B".
				title = title+" \n "+row.getString("albumName");
			}
			resultView.setText(title);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private void startFetch() {
		// Only the single-row path checks connectivity; when offline it shows a toast and closes
		// the activity.
		if (NetworkUtils.isConnected(getApplicationContext())) {
			fetchTask = new FetchTask();
			fetchTask.execute(new String[] { "1" });

		}else{
			Toast.makeText(getApplicationContext(), "You are not connected to the internet", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	class FetchTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {

			// execute received a String[] as its varargs array, so the runtime type of params is
			// String[] and this cast succeeds.
			return fetchJson((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {

			showResult((JSONObject) result);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		protected JSONObject fetchJson(String... params){
			JsonParser jParser = new JsonParser();
			List<NameValuePair> postValues = new ArrayList<NameValuePair>();
			// The first argument becomes the "id" POST value, either "1" or "all".
			postValues.add(new BasicNameValuePair("id", params[0]));
			JSONObject json = jParser.makeHttpRequest(apiUrl, postValues);
			return json;
		}
		protected void showResult(JSONObject json){
			try
			{
				if(json !=null){

					// show the elapsed request time and store the response
					endTime = System.currentTimeMillis();
					// A click at 1000 ms and a response at 1350 ms give 350, shown above logTag.
					long diff = endTime - startTime;
					resultView.setText(""+diff+"\n"+logTag);
					saveJson(json, "jsonTest.txt");

				}else{
					Toast.makeText(getApplicationContext(), "Null JSon!!", Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(json);
			}
			catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Can't fetch data from server! please try after some time", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
