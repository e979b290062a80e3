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

import com.renmebex.sonic_classical.adapters.HighlightExpandableAdapter;
import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.model.Track;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface;
import com.renmebex.sonic_classical.musicplayer.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Highlights grouped by album. selectedBookName names one album; "ALL" or no name lists every
 * album's highlights. A tap plays the highlight's start..stop range, the row's delete button
 * removes the highlight.
 */
public class ExpandableHighlightListActivity extends Activity {

	Intent intent;
	
	/** Album whose highlights are listed, "ALL" (or null) for all albums **/
	String selectedBookName;
	// Name of the activity that started this one
	String callingActivity;
	
	ExpandableListView highlightList;
	HighlightExpandableAdapter highlightAdapter;
	DatabaseHelper dataHelper;
	
	/** Album names in the order they were first met, and the highlights under each **/
	List<String> albumNames = new ArrayList<String>();
	HashMap<String, List<Track>> highlightsByAlbum = new HashMap<String, List<Track>>();
	
	ImageButton titleBackButton, titleMenuButton;
	TextView windowTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explist_highlights);
		
		dataHelper = new DatabaseHelper(this);
		highlightList = (ExpandableListView) findViewById(R.id.explist_highlight_list);
		
		intent = getIntent();
		selectedBookName = intent.getStringExtra("selectedBookName");
		callingActivity = intent.getStringExtra("callingActivity");
		
		setupTitleBar();
		
		highlightList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				playHighlight(highlightsByAlbum.get(albumNames.get(groupPosition)).get(childPosition));
				return true;
			}
		});
	}
	
	public void setupTitleBar() {
		titleBackButton = (ImageButton) findViewById(R.id.title_back_button);
		titleMenuButton = (ImageButton) findViewById(R.id.title_menu_button);
		windowTitle = (TextView) findViewById(R.id.window_title);
		
		windowTitle.setText("Highlights");
		// This screen has no options menu
		titleMenuButton.setVisibility(View.INVISIBLE);
		titleBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/** Refreshed on every resume, so highlights added in the player show up **/
	@Override
	protected void onResume() {
		super.onResume();
		loadHighlights();
	}
	
	/** Load highlights from database, grouped by album name **/
	public void loadHighlights() {
		Track[] highlights;
		if (selectedBookName == null || selectedBookName.equals("ALL")) {
			highlights = dataHelper.getAllHighlights();
		} else {
			highlights = dataHelper.getHighlightsByBook(selectedBookName);
		}
		
		albumNames.clear();
		highlightsByAlbum.clear();
		
		// Both queries give null when there is no highlight
		if (highlights != null) {
			for (int i = 0; i < highlights.length; i++) {
				String albumName = highlights[i].getBookName();
				if (!highlightsByAlbum.containsKey(albumName)) {
					albumNames.add(albumName);
					highlightsByAlbum.put(albumName, new ArrayList<Track>());
				}
				highlightsByAlbum.get(albumName).add(highlights[i]);
			}
		} else {
			Toast.makeText(getApplicationContext(), "No highlights found", Toast.LENGTH_SHORT).show();
		}
		
		highlightAdapter = new HighlightExpandableAdapter(this, albumNames, highlightsByAlbum);
		highlightList.setAdapter(highlightAdapter);
		for (int i = 0; i < albumNames.size(); i++) {
			highlightList.expandGroup(i);
		}
		Log.d("ExpandableHighlightList", "Highlights listed under " + albumNames.size() + " albums");
	}
	
	/** Called by the delete button of a highlight row, which the adapter tags with its Track **/
	public void onHighlightDeleteClick(View v) {
		Track highlight = (Track) v.getTag();
		dataHelper.deleteHighlight(highlight.getId());
		loadHighlights();
	}
	
	/** Loads the highlighted chapter alone with its start..stop range and opens the player on it **/
	public void playHighlight(Track highlight) {
		String bookName = highlight.getBookName();
		String chapterName = highlight.getChapterName();
		long start = TimeFormatter.parseTime(highlight.getStartPoint());
		long stop = TimeFormatter.parseTime(highlight.getStopPoint());
		MusicPlayerServiceInterface playerRemote = MainActivity.musicPlayerService;
		
		try {
			if (playerRemote != null && playerRemote.loadPlaylist(bookName, chapterName, start, stop)) {
				intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
				// The playlist holds only this chapter, which the player starts from the start point
				intent.putExtra("selectedChapterIndex", 0);
				intent.putExtra("selectedBookName", bookName);
				intent.putExtra("startPoint", String.valueOf(start));
				intent.putExtra("stopPoint", String.valueOf(stop));
				intent.putExtra("callingActivity", "ExpandableHighlightListActivity");
				intent.putExtra("isSameChapterOpened", false);
				// CLEAR_TOP brings back an existing player activity instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "Sorry! Error occurred while building playlist", Toast.LENGTH_SHORT).show();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
