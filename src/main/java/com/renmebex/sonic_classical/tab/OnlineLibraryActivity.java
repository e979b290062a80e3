/*
 * Builds a library screen from a single JSON document. A background task takes it from a file
 * cache if one exists and from the server otherwise. Back on the UI thread, the result fills a
 * banner slider and up to five horizontal sections: categories first, then four album lists.
 * handleResult sets the shared fields sectionIndex, sectionTitle, albums and categories before
 * each call to addSectionViews, which reads them, so they must be set in that order. Taps on
 * items, banners, search and "view all" open other screens through Intents, and a refresh clears
 * the cache and restarts the screen.
 */
package com.renmebex.sonic_classical.tab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.model.AlbumDetail;
import com.renmebex.sonic_classical.model.LinkInfo;
import com.renmebex.sonic_classical.database.AccountDateHelper;
import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.database.JsonFileCache;
import com.renmebex.sonic_classical.database.JsonParser;
import com.renmebex.sonic_classical.database.NetworkUtils;
import com.renmebex.sonic_classical.database.SlidingToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the slider click callback so that every banner added in setupSlider reports its taps
 * to onSliderClick.
 */
public class OnlineLibraryActivity extends Activity implements
		BaseSliderView.OnSliderClickListener {
	/**
	 * Used only by loadJson, and only when no cached JSON file exists.
	 */
	public static String serverUrl = ApiConfig.sliderUrl;
	ArrayList<AlbumDetail> albums = new ArrayList<AlbumDetail>();
	ArrayList<String> categories = new ArrayList<String>();
	/**
	 * Static, so its value outlives the instance; onCreate, onDestroy and the refresh dialog reset
	 * it to 0. Values 0 to 4 choose the section kind, its title handling and its insert position.
	 */
	static int sectionIndex = 0;
	LibraryLoadTask loadTask;
	LinearLayout albumBody;
	ProgressBar progressBar;
	LinearLayout mainLayout;
	/**
	 * Whether "SliderJson.txt" exists in this cache decides between a cached load and a network
	 * load.
	 */
	JsonFileCache fileCache;
	int sectionCount = 0;
	String lastCategory;
	private SliderLayout sliderLayout;
	/**
	 * Appended to by handleResult and read by setupSlider; it is never cleared inside this class.
	 */
	ArrayList<LinkInfo> banners;
	ImageView searchButton;
	ImageButton refreshButton;
	HorizontalScrollView albumScroll;
	SlidingToast messageHelper;
	String sectionTitle = "";
	/**
	 * A category name is appended to this base and spaces are encoded to form each category image
	 * address.
	 */
	String imageBaseUrl = "http://www.audio-library.example/googleplaydata/audio_app_service/slider data/category images/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears a value a previous instance may have left behind, such as 4 after a full load.
		sectionIndex = 0;
		fileCache = new JsonFileCache(this);
		setContentView(R.layout.layout_slider_main_screen);
		messageHelper = new SlidingToast(this,R.id.linear_slider_main_screen);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.VISIBLE);
		sliderLayout = (SliderLayout) findViewById(R.id.slider);
		banners = new ArrayList<LinkInfo>();
		loadData();
		setupClickListeners();
	}

	public void setupClickListeners() {
		ImageButton backButton = (ImageButton) findViewById(R.id.title_back_button);
		TextView windowTitle = (TextView) findViewById(R.id.window_title);
		searchButton = (ImageView) findViewById(R.id.searchView1);
		refreshButton = (ImageButton) findViewById(R.id.Button_refresh);
		windowTitle.setText("Library");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),AllAlbumsActivity.class);
				intent.putExtra("OnserchClick", true);
				// categories is an ArrayList, which is Serializable, so it travels as an extra; it
				// is empty if tapped before the load finishes.
				intent.putExtra("CATAGORY_LIST",categories);
				startActivity(intent);
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRefreshDialog();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Inflates one section container and fills its body with one item per category (section 0) or
	 * per album (sections 1 to 4). It then inserts the container into main_layout, so it depends
	 * on sectionIndex, sectionTitle and the list being set beforehand.
	 */
	private void addSectionViews() {
		// add album sections
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);

		// inflating the slider layout
		View view = inflater.inflate(R.layout.layout_album_slider, mainLayout,
				false);
		// Example: section 0 with 6 categories makes 6 items, and "TOP FREE" with 10 albums makes
		// 10 items.
		int len = sectionIndex==0?categories.size():albums.size();
		for (int j = 0; j < len; j++) {
			// view is inflated once, before the loop, so these lookups return the same widgets
			// each time and every item lands in the same body.
			albumScroll = (HorizontalScrollView) view.findViewById(R.id.scrollview_album_slider);
			albumBody = (LinearLayout) view.findViewById(R.id.layout_album_slider_body);

			TextView albumTitle = (TextView) view.findViewById(R.id.textview_album_slider_title);
			TextView albumViewAll = (TextView) view.findViewById(R.id.textview_album_view_all);
			// Sections 0, 3 and 4 show "view all" with albumsType All, All, Free and Paid
			// respectively; sections 1 and 2 leave the link as the layout defines it.
			switch (sectionIndex) {
			case 0:
				albumTitle.setText(sectionTitle);
				albumViewAll.setVisibility(View.VISIBLE);
				albumViewAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),AllAlbumsActivity.class);
						intent.putExtra("CATEGORIES", "All");
						intent.putExtra("albumsType", "All");
						intent.putExtra("CATAGORY_LIST",categories);
						startActivity(intent);
					}
				});
				break;
			case 1:
				albumTitle.setText(sectionTitle);
				break;
			case 2:
				albumTitle.setText(sectionTitle);
				break;
			case 3:
				albumTitle.setText(sectionTitle);
				albumViewAll.setVisibility(View.VISIBLE);
				albumViewAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),AllAlbumsActivity.class);
						intent.putExtra("CATEGORIES", "All");
						intent.putExtra("albumsType", "Free");
						intent.putExtra("CATAGORY_LIST",categories);
						startActivity(intent);
					}
				});
				break;
			case 4:
				albumTitle.setText(sectionTitle);
				albumViewAll.setVisibility(View.VISIBLE);
				albumViewAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),AllAlbumsActivity.class);
						intent.putExtra("CATEGORIES", "All");
						intent.putExtra("albumsType", "Paid");
						intent.putExtra("CATAGORY_LIST",categories);
						startActivity(intent);
					}
				});
				break;
			}

			// inflating the body view
			View bodyView = null;
			// Category tiles use a separate item layout from album tiles.
			if (sectionIndex == 0) {
				bodyView = inflater.inflate(R.layout.layout_album_slider_item2,albumBody, false);
			} else {
				bodyView = inflater.inflate(R.layout.layout_album_slider_item,albumBody, false);
			}

			TextView albumText = (TextView) bodyView.findViewById(R.id.textview_album_title);
			ImageView albumImage = (ImageView) bodyView.findViewById(R.id.imageview_album_picture);
			if (sectionIndex == 0) {
				albumText.setText(categories.get(j));
				lastCategory = categories.get(j);
				// The loop variable j is not final and cannot be captured by the listener, so the
				// category name travels in the tag and is read back on click.
				bodyView.setTag(lastCategory);
				bodyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String type = (String) v.getTag();
						Intent intent = new Intent(getApplicationContext(),AllAlbumsActivity.class);
						intent.putExtra("CATEGORIES", type);
						intent.putExtra("CATAGORY_LIST",categories);
						startActivity(intent);
					}
				});
			} else {
				albumText.setText(albums.get(j).getAlbumTitle());
				// The AlbumDetail stored here is what OnTextClick casts the tag back to.
				bodyView.setTag(albums.get(j));
				bodyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OnTextClick(v);
					}
				});
			}

			// The placeholders cover loading, an empty address and failure. RGB_565 stores 2 bytes
			// per pixel instead of 4, with no alpha.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_stub)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			// Example: category "Piano Solo" becomes imageBaseUrl + "Piano%20Solo"; the replace
			// also encodes the spaces inside the base itself because it runs on the joined string.
			String imageUrl = sectionIndex==0?(imageBaseUrl+categories.get(j)).replaceAll(" ", "%20"):albums.get(j).getSmallImageUrl().replaceAll(" ", "%20");
			// The listener callbacks are empty, so the image loader's own placeholders are the
			// only visible feedback.
			ImageLoader.getInstance().displayImage(imageUrl, albumImage, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}
					});

			albumBody.addView(bodyView);
		}
		// Places section i at child index i + 1, keeping sections in loop order after the first
		// child. addView needs main_layout to already hold at least sectionIndex + 1 children at
		// that moment.
		mainLayout.addView(view, sectionIndex + 1);
	}

	/**
	 * Packs the tapped album into a String array, sends the currently shown picture as JPEG bytes
	 * at quality 100, opens the details screen, then cancels any pending load.
	 */
	public void OnTextClick(View v) {
		AlbumDetail album = (AlbumDetail) v.getTag();

		ImageView imageView = (ImageView) v.findViewById(R.id.imageview_album_picture);
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		// The array carries no labels, so position is the only thing identifying each of the 13
		// fields; reordering it changes what the receiver reads. The + "" turns the int id into a
		// String.
		String[] bookDetails = { album.getId() + "",album.getAlbumTitle(),album.getArtistName(),album.getReleaseDate(),
				album.getCategory(),album.getSmallImageUrl(),album.getLargeImageUrl(),album.getInformation(),album.getType(),
				album.getFullTracksDownloadUrl(),album.getSampleTracksDownloadUrl(),album.getGoogleInAppSKU(),album.getBuyCDLink() };

		Intent intent = new Intent(getApplicationContext(),AlbumDetailsActivity.class);
		intent.putExtra("Book", bookDetails);
		intent.putExtra("callingActivity", "OnlineLibraryActivity");
		intent.putExtra("bookImage", byteArray);
		startActivity(intent);
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no further sections
		// or caching happen for it.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * The connectivity check comes first, so an offline start shows the message and loads nothing,
	 * even when a cached file exists.
	 */
	private void loadData() {	
		if(NetworkUtils.isConnected(getApplicationContext()))
		{
			loadTask = new LibraryLoadTask();
			// The thread pool executor lets this task run alongside other AsyncTasks instead of
			// queueing behind them on the default serial executor.
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			messageHelper.showMessage("No Internet connection",false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sectionIndex = 0;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}
	/**
	 * Reuses a three-button popup layout as a yes/no confirmation, with the neutral button and the
	 * message hidden.
	 */
	public void showRefreshDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_popup);
		dialog.setCancelable(true);
		TextView dialogHeader = (TextView) dialog.findViewById(R.id.download_dialog_title);
		TextView dialogMessage = (TextView) dialog.findViewById(R.id.download_dialog_msg);
		Button buttonDownloadFull = (Button) dialog.findViewById(R.id.btn_positive);
		Button buttonDownloadSample = (Button) dialog.findViewById(R.id.btn_nutral);
		Button buttonCancel = (Button) dialog.findViewById(R.id.btn_negative);
		dialogHeader.setText("Refresh Library?");
		dialogMessage.setVisibility(View.GONE);
		buttonDownloadFull.setText("Yes");
		buttonDownloadSample.setVisibility(View.GONE);
		buttonCancel.setText("No");
		buttonDownloadFull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting "SliderJson.txt" makes the new instance's loadJson miss the cache and
				// request from the server. Relaunching with the same Intent and then finishing
				// replaces this screen.
				sectionIndex = 0;
				if(fileCache.exists("SliderJson.txt"))
				{
					fileCache.delete("SliderJson.txt");
				}
				if(fileCache.exists("TabData.txt"))
				{
					fileCache.delete("TabData.txt");
				}
				dialog.dismiss();
				startActivity(getIntent());
				finish();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	class LibraryLoadTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Written by loadJson on the worker thread and read by handleResult on the UI thread;
		 * AsyncTask makes the background results visible to onPostExecute.
		 */
		boolean fromCache;

		@Override
		protected JSONObject doInBackground(String... params) {
			return loadJson(params);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("onPreExecute", "onPreExecute is call");
		}

		/**
		 * Returns the cached JSON when "SliderJson.txt" exists; otherwise it builds a request from
		 * serverUrl and a single "tag" parameter.
		 */
		protected JSONObject loadJson(String... params) {
			Log.d("doInBackground", "doInBackground is call");
			fromCache = fileCache.exists("SliderJson.txt");
			if (fromCache) {
				return fileCache.read("SliderJson.txt");
			} else {
				JsonParser jsonParser = new JsonParser();
				List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
				reqParams.add(new BasicNameValuePair("tag", ""));
				JSONObject json = jsonParser.makeHttpRequest(serverUrl,reqParams);
				return json;
			}
		}

		/**
		 * Parses banners, then categories, then the four album sections in fixed order, building
		 * views as it goes. getJSONArray throws on a missing key, so one absent or malformed part
		 * ends the loop in the catch, skips caching and shows the toast.
		 */
		protected void handleResult(JSONObject json) {
			Log.d("OnPost Execute", "post execute is call");
			try {
				if (json != null) {
					Log.e("JSON RESPONSE", "\n\n\n" + json.toString() + "\n\n\n");
					JSONArray banners1 = json.getJSONArray("BANNER");
					if (banners1 != null) {
						for (int j = 0; j < banners1.length(); j++) {
							JSONObject obj = banners1.getJSONObject(j);
							LinkInfo info = new LinkInfo(obj.getString("bannerName"), obj.getString("bannerImageUrl"),
									obj.getString("bannerAction"),obj.getString("bannerTitle"));
								banners.add(info);
						}
						// Called once, after all banners from this response are appended.
						setupSlider();
					}
			
					// section 0 holds the categories, sections 1 to 4 the album lists
					for (int i = 0; i < 5; i++) {
						sectionIndex = i;
						if(sectionIndex>0)
						{
							switch (sectionIndex) {
							case 1:
								sectionTitle = "LATEST";
								break;
							case 2:
								sectionTitle = "FEATURED";
								break;
							case 3:
								sectionTitle = "TOP FREE";
								break;
							case 4:
								sectionTitle = "TOP PAID";
								break;
							}
							// The response key is the title itself; for example, i = 3 reads the
							// "TOP FREE" array.
							JSONArray sections = json.getJSONArray(sectionTitle);
							// An empty array adds no view for that section.
							if (sections != null && sections.length() != 0) {
								// One list is reused for every section. addSectionViews binds each
								// item synchronously, so clearing it before the next section
								// leaves the earlier views intact.
								albums.clear();
								for (int j = 0; j < sections.length(); j++) {
									JSONObject obj = sections.getJSONObject(j);
									// The id arrives as a string; a non-numeric value throws
									// NumberFormatException, which the outer catch handles.
									AlbumDetail detail = new AlbumDetail(Integer.parseInt(obj.getString("id")),obj.getString("albumName"),
											obj.getString("authorName"),obj.getString("releaseDate"), 
											obj.getString("category"),obj.getString("smallImageUrl"),obj.getString("largeImageUrl"),
											obj.getString("information"),obj.getString("type"),
											obj.getString("fullTracksDownloadUrl"), obj.getString("sampleTracksDownloadUrl"),
											obj.getString("googleInAppSKU"),obj.getString("buyCDLink"));
									if (detail != null) {
										albums.add(detail);
									}
								}
								addSectionViews();
							}
						}else {
							sectionTitle = "CATEGORIES";
							JSONArray catarray = json.getJSONArray("categories");
							if (catarray != null) {
								categories.clear();
								for (int j = 0; j < catarray.length(); j++) {
									JSONObject obj1 = catarray.getJSONObject(j);
									categories.add(obj1.getString("category"));
								}
								addSectionViews();
							}
						}
					}
					// Cached only once it has parsed, so a broken answer is not read again
					if (!fromCache) {
						// Records the date of the last network load under "lastUpdateDate"; cached
						// loads leave it unchanged.
						AccountDateHelper updateHelper = new AccountDateHelper();
						fileCache.write(json, "SliderJson.txt");
						SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("lastUpdateDate", updateHelper.getCurrentDate());
						editor.commit();
					}
					// Runs only after every section has parsed; the catch branch hides the bar on
					// failure.
					progressBar.setVisibility(View.GONE);
				} else {
					messageHelper.showMessage("Internet connection is not available",false);
				}
				super.onPostExecute(json);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),"Can't fetch data from server! please try after some time",Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Turns each banner into a text slide. Its link is stored under "extra" in the slide's bundle,
	 * which is where onSliderClick reads it.
	 */
	public void setupSlider() {
		for (int i = 0; i < banners.size(); i++) {
			TextSliderView sliderView = new TextSliderView(OnlineLibraryActivity.this);
			sliderView.bundle(new Bundle()).description(banners.get(i).getDescription())
			.image(banners.get(i).getImageUrl().replaceAll(" ", "%20")).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);
			sliderView.getBundle().putString("extra",banners.get(i).getLinkUrl());
			Log.d("OnlineLibraryActivity", "Image url: "+ banners.get(i).getLinkUrl()); 
			sliderLayout.addSlider(sliderView);
		}
		sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
		sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		sliderLayout.setCustomAnimation(new DescriptionAnimation());
		// 4000 ms between automatic slide changes.
		sliderLayout.setDuration(4000);
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		// Concatenating with "" always yields a String; a missing value becomes "null" and follows
		// the album-name branch.
		String link = "" + slider.getBundle().get("extra");
		// "NONE" marks a banner with no action.
		if (!link.equals("NONE")) {
			// Links containing ".com" open externally; anything else is passed as an album name to
			// the details screen. For example, "Four Seasons" opens AlbumDetailsActivity with
			// selectedAlbumName = "Four Seasons".
			if (link.contains(".com")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
				startActivity(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(),AlbumDetailsActivity.class);
				intent.putExtra("selectedAlbumName", link);
				intent.putExtra("callingActivity", "EventListActivity");
				startActivity(intent);
			}
		}
	}
}
