/*
 * onCreate binds the views, then takes one of two paths: with the "Book" extras it builds the
 * album at once and calls showAlbum; otherwise SearchAlbumTask runs on a worker thread. That task
 * builds a category condition, from cached SliderJson.txt or the server, queries the search
 * endpoint, and keeps the first result whose name matches. The album and albumImage fields are
 * shared by every handler, and the buttons read them at click time. Download and demo save the
 * album through XmlImporter, then start ChapterListActivity. Buy goes through purchaseActivity,
 * and onActivityResult saves and opens the full album only for a validated answer.
 */
package com.renmebex.sonic_classical.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renmebex.sonic_classical.ChapterListActivity;
import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.database.JsonFileCache;
import com.renmebex.sonic_classical.database.JsonParser;
import com.renmebex.sonic_classical.database.XmlImporter;
import com.renmebex.sonic_classical.model.Album;
import com.renmebex.sonic_classical.model.AlbumDetail;
import com.renmebex.sonic_classical.purchase.purchaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one album of the catalogue and offers its download (Free), or its demo and purchase
 * (Paid). Started either with "Book" (the 13 AlbumDetail fields in constructor order) and
 * "bookImage" (JPEG bytes), or with only "selectedAlbumName", which is looked up through the
 * catalogue's search.
 */
public class AlbumDetailsActivity extends Activity {

	/**
	 * Set in onCreate on the extras path or by showSearchResult on the name path; on the name path
	 * the content view stays hidden until it is set.
	 */
	AlbumDetail album;
	/** Cover image as JPEG bytes; stored with the album and shown by the purchase screen **/
	byte[] albumImage;
	/**
	 * Read from the intent and only logged.
	 */
	String callingActivity;
	/**
	 * Set only on the name path; each search result's name is compared with it after both are
	 * trimmed, ignoring case.
	 */
	String selectedAlbumName;
	/**
	 * Kept so onDestroy can cancel a search still running.
	 */
	SearchAlbumTask searchTask;
	/**
	 * Created in onCreate before the search task starts, because loadCategoryCondition reads from
	 * it on the worker thread.
	 */
	JsonFileCache fileCache;

	ImageView coverImage;
	TextView albumName, artistName, releaseDate, category, information, messageView;
	Button downloadButton, demoButton, buyButton, buyCDButton;
	ProgressBar progressBar;
	View contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_layout);

		fileCache = new JsonFileCache(this);

		coverImage = (ImageView) findViewById(R.id.details_cover_image);
		albumName = (TextView) findViewById(R.id.details_album_name);
		artistName = (TextView) findViewById(R.id.details_artist_name);
		releaseDate = (TextView) findViewById(R.id.details_release_date);
		category = (TextView) findViewById(R.id.details_category);
		information = (TextView) findViewById(R.id.details_information);
		messageView = (TextView) findViewById(R.id.details_message);
		downloadButton = (Button) findViewById(R.id.details_button_download);
		demoButton = (Button) findViewById(R.id.details_button_demo);
		buyButton = (Button) findViewById(R.id.details_button_buy);
		buyCDButton = (Button) findViewById(R.id.details_button_buy_cd);
		progressBar = (ProgressBar) findViewById(R.id.details_progress);
		contentView = findViewById(R.id.details_content);

		callingActivity = getIntent().getStringExtra("callingActivity");
		Log.d("AlbumDetailsActivity", "started by " + callingActivity);

		setupTitleBar();
		setupButtons();

		// The array must hold at least 13 entries; entry 0 is the id as text and goes through
		// parseId.
		String[] bookData = getIntent().getStringArrayExtra("Book");
		if (bookData != null) {
			// Same order as the callers build the array: the AlbumDetail constructor's order.
			album = new AlbumDetail(parseId(bookData[0]), bookData[1], bookData[2],
					bookData[3], bookData[4], bookData[5], bookData[6], bookData[7],
					bookData[8], bookData[9], bookData[10], bookData[11], bookData[12]);

			// May be absent, in which case the cover view keeps its layout image and getAlbumImage
			// later falls back to what that view shows.
			albumImage = getIntent().getByteArrayExtra("bookImage");
			if (albumImage != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(albumImage, 0, albumImage.length);
				coverImage.setImageBitmap(bmp);
			}
			showAlbum();
		} else {
			// Only the name is known: find the album through the catalogue's search
			selectedAlbumName = getIntent().getStringExtra("selectedAlbumName");
			// Hidden until showSearchResult either fills it through showAlbum or shows a message
			// instead.
			contentView.setVisibility(View.GONE);
			searchTask = new SearchAlbumTask();
			// The thread-pool executor lets this task run alongside other AsyncTasks instead of
			// waiting behind them in the default serial queue.
			searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedAlbumName);
		}
	}

	/**
	 * Returns null instead of throwing for text that is not a decimal int: "7" gives 7, while ""
	 * or "7a" gives null.
	 */
	private Integer parseId(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Back only finishes the screen and sets no result.
	 */
	public void setupTitleBar() {
		ImageButton backButton = (ImageButton) findViewById(R.id.title_back_button);
		ImageButton menuButton = (ImageButton) findViewById(R.id.title_menu_button);
		TextView windowTitle = (TextView) findViewById(R.id.window_title);
		windowTitle.setText("Album Details");
		// This screen has no menu
		menuButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The listeners are set before any album exists; each one dereferences album only when
	 * clicked.
	 */
	public void setupButtons() {
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving comes first, so the album is stored in My Albums before the chapter list
				// opens with the full-tracks URL.
				saveAlbum();
				openChapterList(album.getAlbumTitle(), album.getFullTracksDownloadUrl());
			}
		});
		demoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveBook stores the " - Demo" copy of a Paid album as well
				saveAlbum();
				// The demo opens under a suffixed title, e.g. "River Symphony - Demo", with the
				// sample URL instead of the full one.
				openChapterList(album.getAlbumTitle() + " - Demo", album.getSampleTracksDownloadUrl());
			}
		});
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), purchaseActivity.class);
				intent.putExtra("googleInAppSKU", album.getGoogleInAppSKU());
				// getAlbumImage never returns null, so this extra always holds an array, possibly
				// an empty one.
				intent.putExtra("albumImageBitmap", getAlbumImage());
				intent.putExtra("callingActivity", AllAlbumsActivity.activityTag);
				// Request code 0; onActivityResult does not check it.
				startActivityForResult(intent, 0);
			}
		});
		buyCDButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Reached only when showAlbum made the button visible, that is, for a link that is
				// neither empty nor "NONE".
				intent.setData(Uri.parse(album.getBuyCDLink()));
				startActivity(intent);
			}
		});
	}

	/** Fills the views from album; the album's type says which buttons it has **/
	public void showAlbum() {
		// Both paths end here, so any earlier error message is hidden.
		contentView.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.GONE);

		albumName.setText(album.getAlbumTitle());
		artistName.setText("Artist: " + album.getArtistName());
		releaseDate.setText("Release date: " + album.getReleaseDate());
		category.setText("Category: " + album.getCategory());
		information.setText(album.getInformation());

		// Only the exact text "Paid" gives demo and buy; any other type, such as "Free", gives the
		// download button.
		if (album.getType().equals("Paid")) {
			downloadButton.setVisibility(View.GONE);
			demoButton.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.VISIBLE);
		} else {
			downloadButton.setVisibility(View.VISIBLE);
			demoButton.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
		}

		String buyCDLink = album.getBuyCDLink();
		// Hidden for null, empty, or "NONE" in any letter case.
		if (buyCDLink != null && !buyCDLink.equals("") && !buyCDLink.equalsIgnoreCase("NONE"))
			buyCDButton.setVisibility(View.VISIBLE);
		else
			buyCDButton.setVisibility(View.GONE);
	}

	/**
	 * Called only after a search, since the extras path already has the cover bytes; the cover is
	 * cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
	 */
	public void loadCoverImage() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Spaces are percent-encoded before loading, e.g. "a b.png" becomes "a%20b.png".
		String imageUrl = album.getLargeImageUrl().replaceAll(" ", "%20");
		ImageLoader.getInstance().displayImage(imageUrl, coverImage, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The loaded bitmap is kept as JPEG bytes, so later saves and the purchase
						// screen use it rather than re-encoding the view.
						if (loadedImage != null)
							albumImage = compressImage(loadedImage);
					}
				});
	}

	private byte[] compressImage(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG at quality 100, the highest the format offers; the output is still lossy.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	/** The cover as JPEG bytes: the ones received, or else what the cover view shows **/
	public byte[] getAlbumImage() {
		// Received or loaded bytes win; otherwise the bitmap in the cover view is encoded, and an
		// empty array is returned when the view holds no bitmap.
		if (albumImage != null)
			return albumImage;
		if (coverImage.getDrawable() instanceof BitmapDrawable)
			return compressImage(((BitmapDrawable) coverImage.getDrawable()).getBitmap());
		return new byte[0];
	}

	/** Saves the album in My Albums (column order of tbBook) **/
	public void saveAlbum() {
		// The record takes the cover bytes in place of the small and large image URLs.
		Album book = new Album(album.getId(), album.getAlbumTitle(),
				album.getArtistName(), album.getReleaseDate(), album.getCategory(),
				getAlbumImage(), album.getInformation(), album.getType(),
				album.getFullTracksDownloadUrl(), album.getSampleTracksDownloadUrl(), album.getGoogleInAppSKU(),
				album.getBuyCDLink());
		XmlImporter importer = new XmlImporter(getApplicationContext());
		importer.saveBook(getApplicationContext(), book);
	}

	/**
	 * Both download paths and a validated purchase end here; the book name and URL travel as
	 * extras.
	 */
	public void openChapterList(String bookName, String url) {
		Intent intent = new Intent(getApplicationContext(), ChapterListActivity.class);
		intent.putExtra("selectedBook", bookName);
		intent.putExtra("downloadUrl", url);
		intent.putExtra("callingActivity", "AlbumDetailsActivity");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// purchaseActivity answers purchaseValidate true only for a validated purchase
		if (data != null && data.getBooleanExtra("purchaseValidate", false)) {
			// Any other outcome, including backing out with no result intent (data null), shows
			// the toast below and opens nothing.
			saveAlbum();
			openChapterList(album.getAlbumTitle(), album.getFullTracksDownloadUrl());
		} else {
			Toast.makeText(getApplicationContext(), "Purchase is not validated", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * doInBackground makes two network calls on a worker thread, for the categories and then the
	 * search; onPostExecute applies the answer on the main thread.
	 */
	class SearchAlbumTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return searchAlbum(params);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			showSearchResult(json);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			messageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// After cancel, onPostExecute is not called, so only the progress bar needs hiding
			// here.
			progressBar.setVisibility(View.GONE);
		}

		/**
		 * args[0] is the selected name; the category condition restricts the search to the
		 * catalogue's categories.
		 */
		protected JSONObject searchAlbum(String... args) {
			JsonParser jParser = new JsonParser();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("albumName", args[0]));
			params.add(new BasicNameValuePair("in_condition", loadCategoryCondition()));

			// showSearchResult treats a null answer as a network failure.
			JSONObject json = jParser.makeHttpRequest(ApiConfig.searchUrl, params);
			return json;
		}

		/**
		 * The search looks within the catalogue's categories; they come from the library's data
		 * (cached by OnlineLibraryActivity, else asked of the server).
		 */
		protected String loadCategoryCondition() {
			JSONObject json;
			// The cached file, when present, saves one request.
			if (fileCache.exists("SliderJson.txt")) {
				json = fileCache.read("SliderJson.txt");
			} else {
				JsonParser jParser = new JsonParser();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("tag", ""));
				json = jParser.makeHttpRequest(ApiConfig.sliderUrl, params);
			}

			// Builds a quoted list such as "'Symphonies','Opera'"; it stays empty when there are
			// no categories.
			String condition = "";
			try {
				// A null answer or a malformed entry throws here and is caught, keeping whatever
				// was built so far.
				JSONArray catarray = json.getJSONArray("categories");
				for (int pos = 0; pos < catarray.length(); pos++) {
					String categoryName = catarray.getJSONObject(pos).getString("category");
					// The first name gets no leading comma.
					if (condition.equalsIgnoreCase("")) {
						condition = "'" + categoryName + "'";
					} else {
						condition = condition + ",'" + categoryName + "'";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return condition;
		}

		protected void showSearchResult(JSONObject json) {
			// Hidden first, so the bar goes away on every outcome below.
			progressBar.setVisibility(View.GONE);
			try {
				if (json != null) {
					JSONArray jObjectAlbums = json.getJSONArray("albums");
					for (int i = 0; i < jObjectAlbums.length(); i++) {
						JSONObject albumObj = jObjectAlbums.getJSONObject(i);
						// Prefixing "" turns a null name into the text "null" instead of throwing;
						// " river symphony " matches "River Symphony".
						if (albumObj.getString("albumName").trim().equalsIgnoreCase(("" + selectedAlbumName).trim())) {
							// A non-numeric id throws into the catch below and leaves album null,
							// which then shows the "No album found" message.
							album = new AlbumDetail(Integer.parseInt(albumObj.getString("id")),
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
							// The first match wins, and later entries are not examined.
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Album found, no answer at all, or an answer without a match: each outcome has its
			// own display.
			if (album != null) {
				showAlbum();
				loadCoverImage();
			} else if (json == null) {
				messageView.setText("Error in network connection");
				messageView.setVisibility(View.VISIBLE);
			} else {
				messageView.setText("No album found named \"" + selectedAlbumName + "\"");
				messageView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// cancel(true) also interrupts a running background call and keeps onPostExecute from
		// touching views of a destroyed screen.
		if (searchTask != null)
			searchTask.cancel(true);
		super.onDestroy();
	}
}
