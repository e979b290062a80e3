package com.renmebex.sonic_classical;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.sonic_classical.adapters.BookmarkExpandableAdapter;
import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.model.Chapter;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface;
import com.renmebex.sonic_classical.musicplayer.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bookmarks grouped by album. selectedBookName names one album; "ALL" or no name lists every
 * album's bookmarks. A tap plays the chapter from the bookmark point, the row's delete button
 * removes the bookmark.
 */
public class ExpandableBookmarkListActivity extends Activity {

	Intent intent;
	
	/** Album whose bookmarks are listed, "ALL" (or null) for all albums **/
	String selectedBookName;
	// Name of the activity that started this one
	String callingActivity;
	
	ExpandableListView bookmarkList;
	BookmarkExpandableAdapter bookmarkAdapter;
	DatabaseHelper dataHelper;
	
	/** Album names in the order they were first met, and the bookmarks under each **/
	List<String> albumNames = new ArrayList<String>();
	HashMap<String, List<Chapter>> bookmarksByAlbum = new HashMap<String, List<Chapter>>();
	
	ImageButton titleBackButton, titleMenuButton;
	TextView windowTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explist_bookmarks);
		
		dataHelper = new DatabaseHelper(this);
		bookmarkList = (ExpandableListView) findViewById(R.id.explist_bookmark_list);
		
		intent = getIntent();
		selectedBookName = intent.getStringExtra("selectedBookName");
		callingActivity = intent.getStringExtra("callingActivity");
		
		setupTitleBar();
		
		bookmarkList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				playBookmark(bookmarksByAlbum.get(albumNames.get(groupPosition)).get(childPosition));
				return true;
			}
		});
	}
	
	public void setupTitleBar() {
		titleBackButton = (ImageButton) findViewById(R.id.title_back_button);
		titleMenuButton = (ImageButton) findViewById(R.id.title_menu_button);
		windowTitle = (TextView) findViewById(R.id.window_title);
		
		windowTitle.setText("Bookmarks");
		// This screen has no options menu
		titleMenuButton.setVisibility(View.INVISIBLE);
		titleBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/** Refreshed on every resume, so bookmarks added in the player show up **/
	@Override
	protected void onResume() {
		super.onResume();
		loadBookmarks();
	}
	
	/** Load bookmarks from database, grouped by album name **/
	public void loadBookmarks() {
		Chapter[] bookmarks;
		if (selectedBookName == null || selectedBookName.equals("ALL")) {
			bookmarks = dataHelper.getAllBookmarks();
		} else {
			bookmarks = dataHelper.getBookmarksByBook(selectedBookName);
		}
		
		albumNames.clear();
		bookmarksByAlbum.clear();
		
		// Both queries give null when there is no bookmark
		if (bookmarks != null) {
			for (int i = 0; i < bookmarks.length; i++) {
				String albumName = bookmarks[i].getBookName();
				if (!bookmarksByAlbum.containsKey(albumName)) {
					albumNames.add(albumName);
					bookmarksByAlbum.put(albumName, new ArrayList<Chapter>());
				}
				bookmarksByAlbum.get(albumName).add(bookmarks[i]);
			}
		} else {
			Toast.makeText(getApplicationContext(), "No bookmarks found", Toast.LENGTH_SHORT).show();
		}
		
		bookmarkAdapter = new BookmarkExpandableAdapter(this, albumNames, bookmarksByAlbum);
		bookmarkList.setAdapter(bookmarkAdapter);
		for (int i = 0; i < albumNames.size(); i++) {
			bookmarkList.expandGroup(i);
		}
		Log.d("ExpandableBookmarkList", "Bookmarks listed under " + albumNames.size() + " albums");
	}
	
	/** Called by the delete button of a bookmark row, which the adapter tags with its Chapter **/
	public void onBookmarkDeleteClick(View v) {
		Chapter bookmark = (Chapter) v.getTag();
		dataHelper.deleteBookmark(bookmark.getId());
		loadBookmarks();
	}
	
	/** Loads the bookmarked chapter alone, plays it from the bookmark point and opens the player **/
	public void playBookmark(Chapter bookmark) {
		String bookName = bookmark.getBookName();
		String chapterName = bookmark.getChapterName();
		long point = TimeFormatter.parseTime(bookmark.getPoint());
		MusicPlayerServiceInterface playerRemote = MainActivity.musicPlayerService;
		
		try {
			if (playerRemote != null
					&& playerRemote.loadPlaylist(bookName, chapterName, point, 0L)
					&& playerRemote.playBookmark(bookName, chapterName, (int) point)) {
				intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
				// The playlist holds only this chapter
				intent.putExtra("selectedChapterIndex", 0);
				intent.putExtra("selectedBookName", bookName);
				intent.putExtra("startPoint", String.valueOf(point));
				intent.putExtra("stopPoint", "0");
				intent.putExtra("callingActivity", "ExpandableBookmarkListActivity");
				// Already playing, so the player shows it without restarting
				intent.putExtra("isSameChapterOpened", true);
				// CLEAR_TOP brings back an existing player activity instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "Sorry! Error occurred while playing bookmark", Toast.LENGTH_SHORT).show();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
