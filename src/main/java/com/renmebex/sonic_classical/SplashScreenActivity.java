/*
 * Shows an animated splash screen with rotating status text while it decides whether to refresh
 * the cached slider JSON, then opens MainActivity. In production mode it deletes cached files once
 * they are old enough, then starts a background task that downloads the slider JSON only when no
 * cached copy exists, saves it with today's date, and navigates. Three routes lead to
 * openMainActivity: a successful download, a runnable delayed 2 seconds when nothing new is
 * downloaded, and the countdown's last seconds. openMainActivity stops the other routes before
 * launching. Back and onDestroy withdraw any pending navigation.
 */
package com.renmebex.sonic_classical;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.sonic_classical.database.AccountDateHelper;
import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.database.JsonFileCache;
import com.renmebex.sonic_classical.database.JsonParser;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

	/**
	 * Milliseconds before goToMainRunnable runs when the task brings no new JSON, either because a
	 * cached copy was present or because the request returned null.
	 */
	private static int splashDelay = 2000;
	static int pendingCount = 0;
	SliderFetchTask sliderTask;
	JsonFileCache jsonStorage;
	AccountDateHelper dateHelper;
	TextView loadingText;
	CountDownTimer loadingTimer;

	/**
	 * Created along with the activity, so it posts to the main thread. The same instance must be
	 * used for postDelayed and removeCallbacks, or a pending navigation could not be withdrawn.
	 */
	Handler handler = new Handler();
	String statusMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d("SplashScreenActivity", "ON CREATE");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);

		jsonStorage = new JsonFileCache(this);

		dateHelper = new AccountDateHelper();

		hangoutImageOne = (ImageView) findViewById(R.id.hangoutTvOne);
		hangoutImageTwo = (ImageView) findViewById(R.id.hangoutTvTwo);
		hangoutImageThree = (ImageView) findViewById(R.id.hangoutTvThree);
		hangoutImageFour = (ImageView) findViewById(R.id.hangoutTvFour);
		hangoutImageOne.setVisibility(View.VISIBLE);
		hangoutImageTwo.setVisibility(View.VISIBLE);
		hangoutImageThree.setVisibility(View.VISIBLE);
		hangoutImageFour.setVisibility(View.VISIBLE);
		loadingText = (TextView) findViewById(R.id.txt_loading);
		loadingText.setText("Initializing...");

		// Counts down 16 seconds, ticking about once a second; each tick picks the status text
		// from the time left. Values in the gaps (4 to 5 s, 8 to 9 s) keep the previous text. At
		// exactly 12000 both of the last two ranges match, and "Initializing..." wins because it
		// is checked last.
		loadingTimer = new CountDownTimer(16 * 1000, 1000) {
			public void onTick(long millisUntilFinished) {

				Log.d("SplashScreenActivity", "" + millisUntilFinished);

				// Fallback route: the first tick at or below 4000 ms, about 12 seconds after
				// start, opens MainActivity whatever the fetch is doing. openMainActivity cancels
				// this timer, so no later tick repeats it.
				if (millisUntilFinished >= 1000 && millisUntilFinished <= 4000) {
					loadingText.setText("Almost Done");
					openMainActivity();
				}
				if (millisUntilFinished >= 5000 && millisUntilFinished <= 8000) {
					loadingText.setText("Loading...");
				}
				if (millisUntilFinished >= 9000 && millisUntilFinished <= 12000) {
					loadingText.setText("Please wait ");
				}
				if (millisUntilFinished >= 12000
						&& millisUntilFinished <= 16000) {
					loadingText.setText("Initializing...");
				}
			}

			public void onFinish() {
			}
		};

		loadingTimer.start();

		// Started before the mode check, so the images animate even when the else branch leaves at
		// once.
		startHangoutAnimations();

		if (ApiConfig.productionMode) {

			try {
				// Whole days between the last update and today are compared. For example, the 1st
				// after an update on the 28th of a 30-day month gives 3. If that reaches
				// ApiConfig.updateIntervalDays, the cached files are deleted so they are fetched
				// again.
				long currentDay = dateHelper.parseDate(
						dateHelper.getCurrentDate()).getTimeInMillis();
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// The default is read until a download has stored a date. Whether it parses
				// depends on parseDate; a ParseException skips the cleanup below, and the fetch
				// still runs.
				String lastUpdateDate = prefs.getString("lastUpdateDate",
						"00/00/0000");

				long lastUpdateDay = dateHelper.parseDate(lastUpdateDate).getTimeInMillis();

				// Rounding absorbs a gap that is not a whole number of days; for example, 2.96
				// days rounds to 3.
				if (Math.round((currentDay - lastUpdateDay) / (24 * 60 * 60 * 1000.0)) >= ApiConfig.updateIntervalDays) {

					Log.d("SplashScreenActivity", "" + lastUpdateDay);
					// Deleting SliderJson.txt makes SliderFetchTask find no cache and download
					// again.
					if (jsonStorage.exists("SliderJson.txt")) {
						jsonStorage.delete("SliderJson.txt");
					}
					if (jsonStorage.exists("TabData.txt")) {
						jsonStorage.delete("TabData.txt");
					}
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Reached even after a ParseException, so a bad stored date does not block startup.
			fetchSliderData();

		} else {
			// Outside production mode there is no fetch and no wait for the timer: the main screen
			// opens at once.
			openMainActivity();
		}

	}

	/**
	 * Common exit to the main screen. It stops the timer, the task and the queued runnable first,
	 * so the other routes do not launch MainActivity again.
	 */
	private void openMainActivity() {

		loadingTimer.cancel();

		// ApiConfig.productionMode is static, so later splash screens in the same process take the
		// else branch in onCreate and skip the fetch.
		ApiConfig.productionMode = false;

		if (sliderTask != null) {
			sliderTask.cancel(true);
		}

		handler.removeCallbacks(goToMainRunnable);

		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// Passes the launching intent's PushReceive flag through unchanged, or false when it is
		// absent.
		intent.putExtra("PushReceive", getIntent().getBooleanExtra(
				"PushReceive", false));
		intent.putExtra("callingActivity", "SplashScreenActivity");
		startActivity(intent);
		finish();

	}

	/**
	 * Delayed route to the main screen. onPostExecute posts it, and openMainActivity,
	 * onBackPressed and onDestroy withdraw it.
	 */
	private Runnable goToMainRunnable = new Runnable() {

		@Override
		public void run() {
			openMainActivity();
		}
	};

	@Override
	public void onBackPressed() {
		// Cancels the fetch and drops any pending delayed navigation so the main screen does not
		// open after the user has left. finish() leads to onDestroy, which cancels the countdown.
		if (sliderTask != null) {
			sliderTask.cancel(true);
		}
		handler.removeCallbacks(goToMainRunnable);
		finish();

	}

	@Override
	protected void onDestroy() {
		Log.d("SplashScreenActivity", "ON DESTROY");
		super.onDestroy();

		// Without these two calls, a countdown tick or a queued runnable could start MainActivity
		// after this screen is gone.
		loadingTimer.cancel();
		handler.removeCallbacks(goToMainRunnable);
	}

	private ImageView hangoutImageOne, hangoutImageTwo, hangoutImageThree,
			hangoutImageFour;
	private ObjectAnimator animatorOne, animatorTwo, animatorThree,
			animatorFour;

	/**
	 * Each image bobs 40 px up and back, 300 ms each way, without end. Start delays of 0, 100, 200
	 * and 300 ms offset the four into a wave, and TRANSLATION_X stays at 0.
	 */
	public void startHangoutAnimations() {

		PropertyValuesHolder y_coord_one = PropertyValuesHolder.ofFloat(
				View.TRANSLATION_Y, -40f);
		PropertyValuesHolder x_coord_one = PropertyValuesHolder.ofFloat(
				View.TRANSLATION_X, 0f);
		animatorOne = ObjectAnimator.ofPropertyValuesHolder(hangoutImageOne,
				x_coord_one, y_coord_one);
		animatorOne.setRepeatCount(ObjectAnimator.INFINITE);
		animatorOne.setRepeatMode(ObjectAnimator.REVERSE);
		animatorOne.setDuration(300);
		animatorOne.start();

		PropertyValuesHolder y_coord_two = PropertyValuesHolder.ofFloat(
				View.TRANSLATION_Y, -40f);
		PropertyValuesHolder x_coord_two = PropertyValuesHolder.ofFloat(
				View.TRANSLATION_X, 0f);
		animatorTwo = ObjectAnimator.ofPropertyValuesHolder(hangoutImageTwo,
				x_coord_two, y_coord_two);
		animatorTwo.setRepeatCount(ObjectAnimator.INFINITE);
		animatorTwo.setRepeatMode(ObjectAnimator.REVERSE);
		animatorTwo.setDuration(300);
		animatorTwo.setStartDelay(100);
		animatorTwo.start();

		PropertyValuesHolder y_coord_three = PropertyValuesHolder.ofFloat(
				View.TRANSLATION_Y, -40f);
		PropertyValuesHolder x_coord_three = PropertyValuesHolder.ofFloat(
				View.TRANSLATION_X, 0f);
		animatorThree = ObjectAnimator.ofPropertyValuesHolder(hangoutImageThree,
				x_coord_three, y_coord_three);
		animatorThree.setRepeatCount(ObjectAnimator.INFINITE);
		animatorThree.setRepeatMode(ObjectAnimator.REVERSE);
		animatorThree.setDuration(300);
		animatorThree.setStartDelay(200);
		animatorThree.start();

		PropertyValuesHolder y_coord_four = PropertyValuesHolder.ofFloat(
				View.TRANSLATION_Y, -40f);
		PropertyValuesHolder x_coord_four = PropertyValuesHolder.ofFloat(
				View.TRANSLATION_X, 0f);
		animatorFour = ObjectAnimator.ofPropertyValuesHolder(hangoutImageFour,
				x_coord_four, y_coord_four);
		animatorFour.setRepeatCount(ObjectAnimator.INFINITE);
		animatorFour.setRepeatMode(ObjectAnimator.REVERSE);
		animatorFour.setDuration(300);
		animatorFour.setStartDelay(300);
		animatorFour.start();

	}

	/*********************************/
	/***** Slider receiver ****/
	/*********************************/

	private void fetchSliderData() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the replaced task
		// does not act on its result.
		if (sliderTask != null) {
			sliderTask.cancel(true);
		}

		sliderTask = new SliderFetchTask();
		sliderTask.execute();
	}

	class SliderFetchTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
		 * the main thread.
		 */
		boolean sliderExists;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Log.d("onPreExecute", "onPreExecute is call");

		}

		@Override
		protected JSONObject doInBackground(String... args) {

			Log.d("doInBackground", "doInBackground is call");

			// check slider data exist or not

			JSONObject json = null;

			sliderExists = jsonStorage.exists("SliderJson.txt");
			// A cached copy means no request is made. Returning null sends onPostExecute down the
			// delayed-navigation branch.
			if (sliderExists) {
				return json;
			}

			// Building Parameters
			JsonParser parser = new JsonParser();
			ArrayList<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("tag", ""));
			// Sends one "tag" parameter with an empty value. A null result also takes the delayed
			// branch.
			json = parser.makeHttpRequest(ApiConfig.sliderUrl, params);
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject json) {

			Log.d("OnPost Execute", "post execute is call");

			try {

				if (json != null) {
					Log.e("JSON RESPONSE", "\n\n\n" + json.toString()
							+ "\n\n\n");

					if (!sliderExists) {

						// The file is written before the date is saved, so if the write throws,
						// the stored date stays unchanged and the expiry check still uses the old
						// date.
						jsonStorage.write(json, "SliderJson.txt");
						// for automatically update json after specific time
						// interval

						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(
										getApplicationContext()).edit();
						editor.putString("lastUpdateDate",
								dateHelper.getCurrentDate());
						// commit() writes synchronously; the next launch compares against this
						// date.
						editor.commit();

						openMainActivity();
					}

				} else {
					// Waits splashDelay (2000 ms) so the splash stays briefly visible when nothing
					// new was downloaded.
					handler.postDelayed(goToMainRunnable, splashDelay);
				}

				super.onPostExecute(json);
			} catch (Exception e) {
				// Any failure here, such as a failed write, shows the toast and skips navigation;
				// the countdown fallback still opens MainActivity.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Can't fetch data from server! Please try after some time", Toast.LENGTH_SHORT).show();
			}

		}

	}

}
