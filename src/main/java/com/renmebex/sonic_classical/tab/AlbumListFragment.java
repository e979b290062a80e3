/*
 * Shows one tab's album list, starting from AllAlbumsActivity.albumsByCategory for its category,
 * and fetches more albums from the server when the list is scrolled to the end. onScroll stores
 * the scroll position. onScrollStateChanged then starts an AlbumLoadTask with the last row's id.
 * doInBackground posts either an "All" request with a list of categories or a request for one
 * category. On the UI thread, parseAlbums merges the reply into TabData.txt and into the list, and
 * cacheAlbum adds each album it shows to the shared map. onPause and onDetach cancel a running
 * load, and tapping a row sends that album's fields and image to AlbumDetailsActivity.
 */
package com.renmebex.sonic_classical.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.adapters.ImageAlbumsAdapter;
import com.renmebex.sonic_classical.model.AlbumDetail;
import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.database.JsonFileCache;
import com.renmebex.sonic_classical.database.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListFragment extends Fragment {
	
	/**
	 * Static, so all instances share it; each onCreateView overwrites it with the view it has just
	 * inflated.
	 */
	private static View rootView;
	ArrayList<AlbumDetail> albums;
	ImageAlbumsAdapter albumAdapter;
	ProgressBar progressBar;
	ListView listView;
	String category;
	String albumsType;
	AlbumLoadTask loadTask;
	/**
	 * Set by the scroll listener just before a load starts, and read by doInBackground to pick its
	 * argument layout: false means {id, url}, true means {category, id, url}.
	 */
	boolean isCategoryView = false;
	/**
	 * Paging value of the last request. A scroll to the end only starts a load when the last row's
	 * getId() differs from it. It goes back to 0 when a load returns nothing, throws or is
	 * cancelled on pause, so the same page can be asked for again.
	 */
	int lastAlbumId = 0;
	JsonFileCache jsonStore;
	/**
	 * Copied from onScroll so that onScrollStateChanged can tell whether the last row is visible;
	 * e.g. first 10, visible 5, total 15 gives 10 + 5 == 15, which counts as the end.
	 */
	int firstVisibleItem, visibleItemCount, totalItemCount;
	
	/**
	 * onCreateView reads "category" and "albumsType" back from this Bundle through getArguments().
	 */
	public static final AlbumListFragment newInstance(String category, String albumsType) {
		AlbumListFragment f = new AlbumListFragment();
        Bundle bdl = new Bundle();
        bdl.putString("category", category);
        bdl.putString("albumsType", albumsType);
        f.setArguments(bdl);
        return f;
    }
	/**
	 * Set by the row click handler to the album at the tapped position.
	 */
	AlbumDetail selectedAlbum;
	
	@Override
	public void onPause() {
	    super.onPause();
	    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so parseAlbums never
	    // clears these fields; they are cleared here, or a later scroll to the same row would not
	    // reload.
	    if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
			lastAlbumId = 0;
			Log.d("AlbumsListFragment", "fragment jsonParserAsunch is cancel for " + category);
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();

	}
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		Log.d("Album Fragment","fragmemt is "+getArguments().getString("category")+" created");
        // A retained fragment keeps its fields across configuration changes while its view is
        // rebuilt, which is why an adapter left from a previous view is torn down below.
        this.setRetainInstance(true);
        category = getArguments().getString("category");
		albumsType = getArguments().getString("albumsType");
		lastAlbumId = 0;
		jsonStore = new JsonFileCache(getActivity());
        rootView = inflater.inflate(R.layout.layout_tab_contain_list_fragment, container, false);
        listView = (ListView)rootView.findViewById(android.R.id.list);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar1);
        // The list stays hidden until setupList runs, so it never appears if this category has no
        // stored albums.
        listView.setVisibility(View.GONE);
        
        // Drops the adapter and list left from an earlier view of this retained instance, so the
        // list is rebuilt from the shared map.
        if(albumAdapter != null) {
        	albums.clear();
        	albumAdapter.notifyDataSetChanged();
        	listView.setAdapter(null); 
        	albumAdapter = null;
        	albums = null;
        }
        
        // Copies the shared list, so that adding to albums later does not change the map's list; a
        // category missing from the map leaves albums unset.
        if (AllAlbumsActivity.albumsByCategory.size() > 0){
        	ArrayList<AlbumDetail> _albums = AllAlbumsActivity.albumsByCategory.get(category);
        	if (_albums != null) {
        		albums = new ArrayList<AlbumDetail>(_albums);
            	setupList();
        	}
        }
         
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String[] bookDetail_args;
				selectedAlbum = albums.get(position);
				
				// The album's fields are sent in this fixed order as the "Book" extra, with the id
				// first, turned into a string.
				bookDetail_args = new String[] {
							"" + selectedAlbum.getId(),
							selectedAlbum.getAlbumTitle(), 
							selectedAlbum.getArtistName(),
							selectedAlbum.getReleaseDate(),
							selectedAlbum.getCategory(),
							selectedAlbum.getSmallImageUrl(),
							selectedAlbum.getLargeImageUrl(),
							selectedAlbum.getInformation(),
							selectedAlbum.getType(),
							selectedAlbum.getFullTracksDownloadUrl(),
							selectedAlbum.getSampleTracksDownloadUrl(),
							selectedAlbum.getGoogleInAppSKU(),
							selectedAlbum.getBuyCDLink()
							};
				
				// Reuses the bitmap already shown in the row, so the detail screen needs no second
				// download; the drawable must be a BitmapDrawable for the cast to succeed.
				Bitmap bookImage = ((BitmapDrawable)((ImageView) view.findViewById(R.id.imageViewAlbum)).getDrawable()).getBitmap();
				//  book detail activity
		        Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();  
				// The image is compressed to JPEG at quality 100 because the Intent carries it as
				// a byte array.
				bookImage.compress(Bitmap.CompressFormat.JPEG, 100, stream );
				byte[] byteArray = stream.toByteArray();
				
		        intent.putExtra("Book", bookDetail_args);
		        intent.putExtra("callingActivity", AllAlbumsActivity.activityTag);
		        intent.putExtra("bookImage", byteArray);
		        startActivity(intent);
			}
		});
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 Log.d("AlbumsListFragment", "list is scroll");
				// load the next page once the end of the list is reached
			    if (firstVisibleItem + visibleItemCount == totalItemCount) {
			    	
			    	// The "All" tab sends only the last id, while any other tab also sends its
			    	// category name, matching the two layouts doInBackground expects.
			    	if (category.equals("All")) {
			    		isCategoryView = false;
						// An equal value means this page was already requested, so no second load
						// starts. It is set here, before the request starts, so a second scroll to
						// the end for the same row is skipped while this one runs.
						if (lastAlbumId != albums.get(totalItemCount - 1).getId()) {
							lastAlbumId = albums.get(totalItemCount - 1).getId();
							loadTask = new AlbumLoadTask();
							loadTask.execute(new String[]{""+albums.get(totalItemCount - 1).getId(), ApiConfig.albumsUrl});
						}
					} else {
						isCategoryView = true;
						if (lastAlbumId != albums.get(totalItemCount - 1).getId()) {
							lastAlbumId = albums.get(totalItemCount - 1).getId();
							loadTask = new AlbumLoadTask();
							loadTask.execute(new String[]{category, ""+albums.get(totalItemCount - 1).getId(), ApiConfig.categoryNextUrl});
						}
					}
			    }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only the values are recorded here because this runs on every scroll change;
				// whether to load is decided when the scroll state changes.
				AlbumListFragment.this.firstVisibleItem = firstVisibleItem;
				AlbumListFragment.this.visibleItemCount = visibleItemCount;
				AlbumListFragment.this.totalItemCount = totalItemCount;
			}
		});
        
        return rootView;
    }
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		Log.d("Album Fragment","Fragmemt is "+getArguments().getString("category")+" attach");
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		Log.d("Album Fragment","fragmemt is "+getArguments().getString("category")+" Detached");
		super.onDetach();
		// Cancelled here as in onPause(), so a load cannot finish into a detached fragment.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
			Log.d("AlbumsListFragment", "fragment jsonParserAsunch is cancel ");
		}
	}
	
	/**
	 * Builds a new adapter over albums and hides the progress bar, also when albums is empty.
	 */
	public void setupList() {
		// Each call builds a new adapter, replacing any earlier one on the list.
		albumAdapter = new ImageAlbumsAdapter(getActivity(),
					R.layout.album_list_row_layout, 
					albums);
		listView.setAdapter(albumAdapter);
		albumAdapter.notifyDataSetChanged();
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	class AlbumLoadTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Raised above the list so that the spinner shows over the rows while a page loads.
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected JSONObject doInBackground(String... args) {
			Log.d("AlbumListfragment","doInBackground"+args[0]);
			JsonParser jParser = new JsonParser();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject json = null;
			if (!isCategoryView) {
				// getting JSON string from URL
				params.add(new BasicNameValuePair("id", args[0]));
				// Joins the categories from index 1 on into a quoted, comma-separated list,
				// skipping index 0; e.g. [X, A, B] gives "'A','B'", and fewer than two categories
				// give an empty condition.
				String condition = "";
				for (int i = 1; i < AllAlbumsActivity.categories.size(); i++) {
					if (condition.equalsIgnoreCase(""))
						condition = "'" + AllAlbumsActivity.categories.get(i) + "'";
					else
						condition += ",'" + AllAlbumsActivity.categories.get(i) + "'";
				}
				params.add(new BasicNameValuePair("in_condition", condition));
				// A null result is treated by parseAlbums as a failed load.
				json = jParser.makeHttpRequest(args[1], params);
			} else {
				params.add(new BasicNameValuePair("category", args[0]));
				params.add(new BasicNameValuePair("id", args[1]));
				json = jParser.makeHttpRequest(args[2], params);
			}
			
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			// onPostExecute runs on the UI thread, which is why parseAlbums can change the adapter
			// and views directly.
			parseAlbums(result);
			
			super.onPostExecute(result);
		}
		
		protected void parseAlbums(JSONObject json) {
			AlbumDetail album;
			try {
				
				JSONArray albumstArray = null;
				// Every fetched album not yet held is appended, unfiltered, under its tab key, and
				// the result is written back to TabData.txt. getJSONArray throws if the key is
				// absent, and the catch below then resets lastAlbumId.
				JSONObject allAlbums = new JSONObject();
				if (json != null) {
					
					if (jsonStore.exists("TabData.txt")) {
						allAlbums = jsonStore.read("TabData.txt");
					}
					progressBar.setVisibility(View.GONE);
					albumstArray = json.getJSONArray("albums");
					
					if (albumstArray != null) {
						
						for (int i = 0; i < albumstArray.length(); i++) {
		                    JSONObject c = albumstArray.getJSONObject(i);
		                    // The id arrives as a string and is parsed to an int; a non-numeric id
		                    // throws, the catch resets lastAlbumId, and the rest of the page is
		                    // not processed.
		                    album = new AlbumDetail(
		                    						Integer.parseInt(c.getString("id")), 
		                    						c.getString("albumName"), 
		                    						c.getString("authorName"), 
		                    						c.getString("releaseDate"), 
		                    						c.getString("category"), 
		                    						c.getString("smallImageUrl"), 
		                    						c.getString("largeImageUrl"), 
		                    						c.getString("information"), 
		                    						c.getString("type"),
		                    						c.getString("fullTracksDownloadUrl"),
		                    						c.getString("sampleTracksDownloadUrl"),
		                    						c.getString("googleInAppSKU"),
		                    						c.getString("buyCDLink"));
		                    
		                    
		                    // A filtered list asks for the page after its last shown row, so the page can
		                    // repeat albums TabData.txt already holds (and the list already shows): skipped.
		                    JSONArray cached = allAlbums.getJSONArray(category);
		                    boolean held = false;
		                    for (int k = 0; k < cached.length(); k++)
		                    	held = held || cached.getJSONObject(k).getString("id").equals(c.getString("id"));
		                    if (held)
		                    	continue;
		                    
		                    // The two branches differ only in the key used to store and cache; for
		                    // the "All" tab that key is the same as category. The raw JSON is
		                    // stored whatever its type, but only albums that match albumsType are
		                    // shown.
		                    if (category.equals("All")) {
		                    	allAlbums.getJSONArray("All").put(c);
		                    	
		                    	// "Free" and "Paid" show only albums whose getType matches, and
		                    	// "All" shows every album; any other albumsType shows nothing,
		                    	// though the JSON is still stored.
		                    	if (albumsType.equals("Free")) {
		                    		if (album.getType().equals("Free")) {
		                    			// With an adapter in place, the album goes through it and
		                    			// into the shared map via cacheAlbum. Without one, it goes
		                    			// only into albums, which setupList below then wraps.
		                    			if (albumAdapter != null) {
		                    				albumAdapter.add(album);
		                    				cacheAlbum(album, "All");
		                    			}
		                    			else
		                    				albums.add(album);
		                    		}
		                    	} else if (albumsType.equals("Paid")) {
		                    		if (album.getType().equals("Paid")) {
		                    			if (albumAdapter != null) {
		                    				albumAdapter.add(album);
		                    				cacheAlbum(album, "All");
		                    			}
		                    			else
		                    				albums.add(album);
		                    		}
		                    	} else if (albumsType.equals("All")){
		                    		if (albumAdapter != null) {
		                    			albumAdapter.add(album);
		                    			cacheAlbum(album, "All");
		                    		}
		                    		else
		                    			albums.add(album);
		                    	}
		                    } else {
		                    	allAlbums.getJSONArray(category).put(c);
		                    	
		                    	if (albumsType.equals("Free")) {
		                    		if (album.getType().equals("Free")) {
		                    			if (albumAdapter != null) {
		                    				albumAdapter.add(album);
		                    				cacheAlbum(album, category);
		                    			}
		                    			else
		                    				albums.add(album);
		                    		}
		                    	} else if (albumsType.equals("Paid")) {
		                    		if (album.getType().equals("Paid")) {
		                    			if (albumAdapter != null) {
		                    				albumAdapter.add(album);
		                    				cacheAlbum(album, category);
		                    			}
		                    			else
		                    				albums.add(album);
		                    		}
		                    	} else if (albumsType.equals("All")) {
		                    		if (albumAdapter != null) {
		                    			albumAdapter.add(album);
		                    			cacheAlbum(album, category);
		                    		}
		                    		else
		                    			albums.add(album);
		                    	}
		                    		
		                    }
		                }
						
						// Both branches do the same thing: a non-empty adapter is refreshed, and
						// otherwise setupList builds one, which also hides the spinner when
						// nothing matched.
						if (category.equals("All")) {
							if (albumAdapter != null && albumAdapter.getCount() > 0) {
								albumAdapter.notifyDataSetChanged();
								progressBar.setVisibility(View.GONE);
								
							} else
								setupList();
						} else {
							if (albumAdapter != null && albumAdapter.getCount() > 0) {
								albumAdapter.notifyDataSetChanged();
								progressBar.setVisibility(View.GONE);
							} else 
								setupList();
						}
						
					}
					
					// The old file is removed before the merged object is written, so TabData.txt
					// always holds the result of this merge.
					if (jsonStore.exists("TabData.txt")) {
						jsonStore.delete("TabData.txt");
					}
					
					jsonStore.write(allAlbums, "TabData.txt");
				} else {
					lastAlbumId = 0;
				}
				// Cleared only after a load succeeds; on an exception it stays set until onPause
				// or onDetach clears it.
				loadTask = null;
			} catch(Exception e) {
				e.printStackTrace();
				lastAlbumId = 0;
				return;
			}
		}
	}
	
	/**
	 * The key must already be in albumsByCategory. This adds the album to the map's own list, kept
	 * apart from albums since the copy in onCreateView, so the next view built from the map
	 * includes it.
	 */
	public void cacheAlbum(AlbumDetail album, String key) {
    	AllAlbumsActivity.albumsByCategory.get(key).add(album);
    }
}
