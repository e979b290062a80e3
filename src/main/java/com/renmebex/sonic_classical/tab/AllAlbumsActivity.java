/*
 * Shows the online album library as one swipeable tab per category, plus a search list that
 * replaces the tabs while a query is active. onCreate copies category names from the intent into
 * the static categories list, builds empty tabs and pages, then starts LoadTabsTask, which reads a
 * JSON object keyed by category name from the TabData.txt cache or the server, fills
 * albumsByCategory filtered by albumsType and calls setupViewPager again. Tab i, page i and
 * categories.get(i) always name the same category. SearchAlbumsTask fills the albums list behind
 * listView; tapping a row opens AlbumDetailsActivity.
 */
package com.renmebex.sonic_classical.tab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.adapters.ImageAlbumsAdapter;
import com.renmebex.sonic_classical.model.AlbumDetail;
import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.database.JsonFileCache;
import com.renmebex.sonic_classical.database.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllAlbumsActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
		TabHost.OnTabChangeListener {

	/**
	 * Static, so it outlives the activity; loadCategories clears and refills it on each onCreate,
	 * and its order defines the tab and page indices.
	 */
	public static ArrayList<String> categories = new ArrayList<String>();
	/**
	 * Maps each category name to the albums that passed the albumsType filter; tabs stay hidden
	 * until it has entries.
	 */
	public static HashMap<String, ArrayList<AlbumDetail>> albumsByCategory;
	public static String activityTag = "AllAlbumsActivity";

	ViewPager viewPager;
	List<Fragment> fragments;
	TabHost tabHost;
	LoadTabsTask loadTabsTask;
	SearchAlbumsTask searchTask;
	AlbumPagerAdapter pagerAdapter;

	String category;
	HorizontalScrollView tabScrollView;

	ListView listView;
	SearchView searchView;
	ProgressBar progressBar;
	ImageAlbumsAdapter albumAdapter;
	TextView noResultsText;
	JsonFileCache dataStore;
	/**
	 * Backing list for search results shown in listView; cleared before each new search.
	 */
	ArrayList<AlbumDetail> albums = new ArrayList<AlbumDetail>();
	/**
	 * "All", "Free" or "Paid" from the intent; anything but Free or Paid keeps every album.
	 */
	String albumsType = "All";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_online_albums_library);

		dataStore = new JsonFileCache(this);
		// Reset here because the map is static and would otherwise keep albums from an earlier
		// launch.
		albumsByCategory = new HashMap<String, ArrayList<AlbumDetail>>();

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabScrollView = (HorizontalScrollView) findViewById(R.id.tabScrollView);
		listView = (ListView) findViewById(R.id.list);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		noResultsText = (TextView) findViewById(R.id.result_not_found);

		// Must run before setupViewPager, since tabs and fragments are built from categories.
		loadCategories();

		category = getIntent().getStringExtra("CATEGORIES");
		albumsType = getIntent().getStringExtra("albumsType");
		if (albumsType == null)
			albumsType = "All";

		// First pass with an empty map: tabs stay hidden and the progress bar keeps showing until
		// LoadTabsTask fills the map and calls this again.
		setupViewPager();

		setupSearch();

		setupTitleBar();

		loadTabs();

		/********** On Item Click listener on List of albums ****************/

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				AlbumDetail book = albums.get(position);

				// Getting Book Image
				ImageView img = (ImageView) view
						.findViewById(R.id.imageViewAlbum);
				// Takes the image already shown in the row and re-encodes it as JPEG at quality
				// 100 for the intent extra.
				Bitmap bit = ((BitmapDrawable) img.getDrawable()).getBitmap();

				// Converting Bitmap to byte array
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				bit.compress(Bitmap.CompressFormat.JPEG, 100, bs);
				byte[] bookImageByteArray = bs.toByteArray();

				// Adding book data in String Array
				String[] bookData = new String[13];

				// The thirteen fields go in a fixed order, index 0 being the id as text and 12 the
				// buy-CD link, so their positions are the layout of the "Book" extra.
				bookData[0] = book.getId() + "";
				bookData[1] = book.getAlbumTitle();
				bookData[2] = book.getArtistName();
				bookData[3] = book.getReleaseDate();
				bookData[4] = book.getCategory();
				bookData[5] = book.getSmallImageUrl();
				bookData[6] = book.getLargeImageUrl();
				bookData[7] = book.getInformation();
				bookData[8] = book.getType();
				bookData[9] = book.getFullTracksDownloadUrl();
				bookData[10] = book.getSampleTracksDownloadUrl();
				bookData[11] = book.getGoogleInAppSKU();
				bookData[12] = book.getBuyCDLink();

				// Starting new intent
				Intent in = new Intent(getApplicationContext(),
						AlbumDetailsActivity.class);
				in.putExtra("Book", bookData);
				in.putExtra("callingActivity", activityTag);
				in.putExtra("bookImage", bookImageByteArray);
				startActivity(in);

			}
		});

	}

	/**
	 * Called once from onCreate and again after tab data loads; each call rebuilds tabs, fragments
	 * and adapter from the current categories and re-applies the category requested in the intent.
	 */
	public void setupViewPager() {
		setupTabs();

		fragments = buildFragments();
		pagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), fragments);

		viewPager.setAdapter(pagerAdapter);
		category = getIntent().getStringExtra("CATEGORIES");

		viewPager.setOnPageChangeListener(this);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

		// CATEGORIES names the tab to open first; without it the pager stays on page 0, which is
		// All.
		if (category != null) {
			selectCategory(category);
		}

		if (albumsByCategory.size() > 0)
			progressBar.setVisibility(View.GONE);

	}

	public void setupTitleBar() {
		ImageButton btnBack;
		TextView windowTitle;

		// Initializing
		btnBack = (ImageButton) findViewById(R.id.title_back_button);
		windowTitle = (TextView) findViewById(R.id.window_title);

		if (albumsType.equals("Free"))
			windowTitle.setText("Library - Free");
		else if (albumsType.equals("Paid"))
			windowTitle.setText("Library - Paid");
		else
			windowTitle.setText("Library");

		// Click listener for back button
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back to previous screen on clicking back button
				finish();
			}
		});
	}

	/**
	 * index is the category's position in categories, which equals its tab and page index.
	 */
	public void selectCategory(String category) {
		final int index = categories.indexOf(category);
		tabHost.setCurrentTab(index);
		viewPager.setCurrentItem(index, true);

		// Scroll the tab strip so the selected category is visible
		tabScrollView.post(new Runnable() {

			@Override
			public void run() {
				// Posted so it runs after layout, when the tab views have their positions and
				// widths.
				scrollTabIntoView(index);
			}
		});
	}

	/**
	 * Tab content comes from TabContentFactory, while the swiped pages live in viewPager.
	 */
	private static void addTab(AllAlbumsActivity activity, TabHost tabHost,
			TabHost.TabSpec tabSpec) {
		tabSpec.setContent(new TabContentFactory(activity));
		tabHost.addTab(tabSpec);
	}

	/**
	 * Keeps the pager on the tab the user picked; onPageScrolled does the reverse, and since both
	 * set the same index the exchange settles.
	 */
	@Override
	public void onTabChanged(String tabId) {
		int pos = tabHost.getCurrentTab();
		this.viewPager.setCurrentItem(pos);
	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * Runs on every scroll frame, mirroring the pager's current item onto the tab strip and
	 * keeping that tab centred.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		int pos = this.viewPager.getCurrentItem();

		tabHost.setCurrentTab(pos);
		scrollTabIntoView(pos);

	}

	/**
	 * Centres the tab: left = tab left + half its width − half the screen width. Example: screen
	 * 720 and a tab at 900 with width 200 give 900 + 100 − 360 = 640, so the tab centre at 1000
	 * lands at 360, mid-screen.
	 */
	public void scrollTabIntoView(int pos) {
		tabHost.setCurrentTab(pos);
		TabWidget tabWidget = tabHost.getTabWidget();
		int width = getWindowManager().getDefaultDisplay().getWidth();

		int l = tabWidget.getChildAt(pos).getLeft();
		int w = tabWidget.getChildAt(pos).getWidth();

		int left = l + (w / 2) - (width / 2);

		// A tab near the start gives a negative offset; 0 keeps the strip at its beginning.
		if (left < 0)
			left = 0;

		tabScrollView.scrollTo(left, 0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * One fragment per category in categories order, each given the category name and albumsType.
	 */
	private List<Fragment> buildFragments() {
		List<Fragment> fList = new ArrayList<Fragment>();
		for (int i = 0; i < categories.size(); i++) {
			fList.add(AlbumListFragment.newInstance(categories.get(i),
					albumsType));
		}

		return fList;
	}

	public void loadCategories() {
		if (categories.size() > 0)
			categories.clear();

		// Index 0 is always "All", which the request conditions below skip by starting at 1.
		categories.add("All");

		// Names from the intent follow in their given order, becoming tabs 1 onward.
		ArrayList<String> listData = getIntent().getStringArrayListExtra(
				"CATAGORY_LIST");

		for (int pos = 0; pos < listData.size(); pos++) {
			categories.add(listData.get(pos));
		}
	}

	/**
	 * Cancels a running load before starting a new one; the thread pool lets it run beside other
	 * tasks instead of queuing behind them.
	 */
	public void loadTabs() {
		if (loadTabsTask != null)
			loadTabsTask.cancel(true);

		loadTabsTask = new LoadTabsTask();
		loadTabsTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class LoadTabsTask extends AsyncTask<String, Integer, JSONObject> {

		/**
		 * Set in the background step and read in parseTabData to decide whether the result must be
		 * written to the cache.
		 */
		boolean fromCache;

		@Override
		protected JSONObject doInBackground(String... params) {
			return fetchTabData(params);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			parseTabData(json);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		protected JSONObject fetchTabData(String... args) {
			JSONObject json = null;

			fromCache = dataStore.exists("TabData.txt");

			if (fromCache) {
				json = dataStore.read("TabData.txt");
				// Used only while it holds just the tabs asked for now; else fetched afresh
				fromCache = json != null && json.length() == categories.size();
				// Example: categories All, X, Y accept a cached object only if it has exactly
				// three keys, All, X and Y; a missing key or a fourth key forces a new request.
				for (int pos = 0; fromCache && pos < categories.size(); pos++)
					fromCache = json.has(categories.get(pos));
			}
			if (!fromCache) {
				JsonParser jParser = new JsonParser();
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("tag", ""));

				// Builds a quoted, comma-separated list of every category after All, e.g.
				// categories All, X, Y give 'X','Y'; with only All it stays empty.
				String condition = "";
				for (int pos = 1; pos < categories.size(); pos++) {
					if (condition.equalsIgnoreCase("")) {
						condition = "'" + categories.get(pos) + "'";
					} else {
						condition = condition + ",'" + categories.get(pos)
								+ "'";
					}
				}

				params.add(new BasicNameValuePair("in_condition", condition));

				// parseTabData reads one array per category name, All included, from this
				// response.
				json = jParser.makeHttpRequest(ApiConfig.categoryAlbumsUrl,
						params);
			}

			return json;
		}

		protected void parseTabData(JSONObject result) {
			Log.d("OnPost Execute", "post execute is call");
			try {
				if (result != null) {
					Log.e("JSON RESPONSE", "\n\n\n" + result.toString()
							+ "\n\n\n");
					// Only fresh server data is written, so a cache hit is never rewritten with
					// itself.
					if (!fromCache)
						dataStore.write(result, "TabData.txt");

					for (int i = 0; i < categories.size(); i++) {

						String categoryName = "";
						ArrayList<AlbumDetail> detailsList;

						detailsList = new ArrayList<AlbumDetail>();

						categoryName = categories.get(i);
						// A category missing from the result throws here, and the catch shows the
						// can't-fetch toast instead of building tabs.
						JSONArray data = result.getJSONArray(categoryName);

						if (data != null) {

							detailsList.clear();
							// Also a category no album matches gets its list, so the tabs show
							albumsByCategory.put(categoryName, detailsList);

							for (int j = 0; j < data.length(); j++) {

								JSONObject albumObj = data.getJSONObject(j);

								AlbumDetail book = new AlbumDetail(Integer
										.parseInt(albumObj.getString("id")),
										albumObj.getString("albumName"),
										albumObj.getString("authorName"),
										albumObj.getString("releaseDate"),
										albumObj.getString("category"),
										albumObj.getString("smallImageUrl"),
										albumObj.getString("largeImageUrl"),
										albumObj.getString("information"),
										albumObj.getString("type"),
										albumObj.getString("fullTracksDownloadUrl"),
										albumObj.getString("sampleTracksDownloadUrl"),
										albumObj.getString("googleInAppSKU"),
										albumObj.getString("buyCDLink"));

								if (book != null) {
									// Free keeps only albums typed Free, Paid only Paid, and any
									// other albumsType keeps all; repeating put with the same list
									// only stores it again.
									if (albumsType.equals("Free")) {
										if (book.getType().equals("Free")) {
											detailsList.add(book);
											albumsByCategory.put(categoryName,
													detailsList);
										}
									} else if (albumsType.equals("Paid")) {
										if (book.getType().equals("Paid")) {
											detailsList.add(book);
											albumsByCategory.put(categoryName,
													detailsList);
										}
									} else {
										detailsList.add(book);
										albumsByCategory.put(categoryName,
												detailsList);
									}
								}
							}
						}
					}

					// Rebuilds tabs and pages now that the map has entries, which also reveals the
					// tabs.
					setupViewPager();

				} else {

					// A null result means neither cache nor request gave data; the tabs stay
					// hidden.
					Toast.makeText(getApplicationContext(),
							"Error in network connection", Toast.LENGTH_SHORT)
							.show();
				}

				super.onPostExecute(result);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Can't fetch data from server! please try after some time", Toast.LENGTH_SHORT)
						.show();

			}
		}

	}

	/**
	 * Clears old tabs first because setupViewPager runs more than once and would otherwise
	 * duplicate them.
	 */
	private void setupTabs() {
		if (tabHost != null)
			tabHost.clearAllTabs();

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		for (int i = 0; i < categories.size(); i++) {
			addTab(this, tabHost,
					tabHost.newTabSpec("Tab" + (i + 1))
							.setIndicator(categories.get(i)));
			// change tab color and padding
			tabHost.getTabWidget().setDividerPadding(20);
			// Child i is the indicator just added, so its title view can be recoloured right away.
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextColor(Color.parseColor("#4a5a6d"));
		}

		tabHost.setOnTabChangedListener(this);

		// Show tabs once album data has been loaded
		if (albumsByCategory.size() > 0) {
			tabHost.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else
			tabHost.setVisibility(View.GONE);

	}

	/**
	 * Back first leaves search mode when the result list is showing, and only otherwise leaves the
	 * screen; any exception falls back to the default back action.
	 */
	@Override
	public void onBackPressed() {
		try {
			progressBar.setVisibility(View.GONE);
			noResultsText.setVisibility(View.GONE);
			searchView.setIconified(true);

			if (listView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.GONE);
				tabHost.setVisibility(View.VISIBLE);
			} else {
				super.onBackPressed();
			}
		} catch (final Exception ex) {
			super.onBackPressed();
		}
	}

	/**
	 * Builds a fresh adapter over albums; parseAlbums calls this only when no adapter exists.
	 */
	public void refreshAlbumList() {
		albumAdapter = new ImageAlbumsAdapter(this, R.layout.album_list_row_layout, albums);
		listView.setAdapter(albumAdapter);
		albumAdapter.notifyDataSetChanged();
	}

	public void setupSearch() {
		searchView = (SearchView) findViewById(R.id.searchView1);
		searchView.setQueryHint("Search Album");

		// When opened with OnserchClick true, the search field starts expanded.
		if (getIntent().getBooleanExtra("OnserchClick", false)) {
			searchView.setIconified(false);
		}

		// Looks up the framework ids of SearchView's inner text field, search button, close button
		// and plate so they can be restyled.
		int searchSrcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView searchEditText = (TextView) searchView.findViewById(searchSrcTextId);
		searchEditText.setTextColor(Color.WHITE);
		searchEditText.setHintTextColor(Color.parseColor("#50ffffff"));

		// SearchButton Image change
		int searchButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
		ImageView searchButton = (ImageView) searchView.findViewById(searchButtonId);
		searchButton.setImageResource(R.drawable.icon_search);

		// SearchClose Image change
		int closeButtonId = getResources().getIdentifier("android:id/search_close_btn", null, null);
		ImageView closeButtonImage = (ImageView) searchView.findViewById(closeButtonId);
		closeButtonImage.setImageResource(R.drawable.icon_action_cancel);

		int id = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View searchPlate = searchView.findViewById(id);
		if (searchPlate != null) {
			searchPlate.setBackgroundColor(Color.TRANSPARENT);
		}

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String str) {
				// Submitting switches to the list, drops the old adapter and results, and restarts
				// the search on the serial executor; returning false leaves SearchView's default
				// handling in place.
				listView.setVisibility(View.VISIBLE);
				tabHost.setVisibility(View.GONE);

				if (albumAdapter != null) {
					albums.clear();
					albumAdapter.notifyDataSetChanged();
					listView.setAdapter(null);
					albumAdapter = null;
				}

				if (searchTask != null)
					searchTask.cancel(true);

				searchTask = new SearchAlbumsTask();
				searchTask.execute(str);

				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Empty text restores the tab view; any other text searches on every keystroke,
				// cancelling the previous task so a stale query's results are not shown.
				if (newText.equals("")) {
					listView.setVisibility(View.GONE);
					tabHost.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					noResultsText.setVisibility(View.GONE);
				} else {

					listView.setVisibility(View.VISIBLE);
					tabHost.setVisibility(View.GONE);

					// Drops the adapter so the next parseAlbums starts a new list instead of
					// appending to the old one.
					if (albumAdapter != null) {
						albums.clear();
						albumAdapter.notifyDataSetChanged();
						listView.setAdapter(null);
						albumAdapter = null;
					}

					if (searchTask != null)
						searchTask.cancel(true);

					searchTask = new SearchAlbumsTask();
					searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,newText);
				}
				return false;
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				if (searchTask != null)
					searchTask.cancel(true);
				listView.setVisibility(View.GONE);
				tabHost.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				return false;
			}
		});
	}

	class SearchAlbumsTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return searchAlbums(params);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			parseAlbums(json);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			noResultsText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * A cancelled task skips onPostExecute, so this is where its progress bar is hidden.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressBar.setVisibility(View.GONE);
		}

		/**
		 * Sends the query text with the same category condition as the tab load, so results stay
		 * within the categories passed in.
		 */
		protected JSONObject searchAlbums(String... args) {
			JsonParser jParser = new JsonParser();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("albumName", args[0]));

			String condition = "";
			for (int pos = 1; pos < categories.size(); pos++) {
				if (condition.equalsIgnoreCase("")) {
					condition = "'" + categories.get(pos) + "'";
				} else {
					condition = condition + ",'" + categories.get(pos) + "'";
				}
			}
			params.add(new BasicNameValuePair("in_condition", condition));

			JSONObject json = jParser.makeHttpRequest(ApiConfig.searchUrl, params);
			return json;
		}

		protected void parseAlbums(JSONObject json) {

			try {
				if (json != null) {
					JSONArray jObjectAlbums = json.getJSONArray("albums");

					if (jObjectAlbums != null) {
						for (int i = 0; i < jObjectAlbums.length(); i++) {
							JSONObject albumObj = jObjectAlbums.getJSONObject(i);

							AlbumDetail book = new AlbumDetail(Integer.parseInt(albumObj.getString("id")),
									albumObj.getString("albumName"),
									albumObj.getString("authorName"),
									albumObj.getString("releaseDate"),
									albumObj.getString("category"),
									albumObj.getString("smallImageUrl"),
									albumObj.getString("largeImageUrl"),
									albumObj.getString("information"),
									albumObj.getString("type"),
									albumObj.getString("fullTracksDownloadUrl"),
									albumObj.getString("sampleTracksDownloadUrl"),
									albumObj.getString("googleInAppSKU"),
									albumObj.getString("buyCDLink"));
							if (book != null) {

								// With no adapter yet, results collect in albums and
								// refreshAlbumList wraps them; with one, they go through the
								// adapter.
								if (albumAdapter == null)
									albums.add(book);
								else
									albumAdapter.add(book);
							}
						}

						if (albumAdapter == null)
							refreshAlbumList();
						else
							albumAdapter.notifyDataSetChanged();
					}
				}

				// No results or a null response both leave the not-found text showing, since the
				// adapter was dropped before the search.
				if (albumAdapter == null || albumAdapter.getCount() == 0)
					noResultsText.setVisibility(View.VISIBLE);

				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(json);
		}
	}

	/**
	 * Cancels both tasks so neither posts results to a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		if (searchTask != null)
			searchTask.cancel(true);
		if (loadTabsTask != null)
			loadTabsTask.cancel(true);
		super.onDestroy();
	}
}
