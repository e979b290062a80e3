/*
 * Lists the albums stored in the local database, lets the user open a free album, buy or try a
 * paid one, and wipe an album's data from a panel that slides into its row. onResume calls
 * refreshAlbums, which rebuilds displayedAlbums from storage and installs a new adapter, so the
 * list reloads whenever the screen returns. The row click and long-click listeners share fields:
 * selectedPosition and appTypeLayout track the one row whose paid/demo choice is open, while
 * deleteLayout, topLayout and deleteMode track the row showing the delete panel. The paid button
 * stores selectedAlbum before starting purchaseActivity, and onActivityResult reads it back when
 * that activity returns.
 */
package com.renmebex.sonic_classical;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renmebex.sonic_classical.adapters.AlbumsLibraryAdapter;
import com.renmebex.sonic_classical.model.Album;
import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.database.NetworkUtils;
import com.renmebex.sonic_classical.database.SlidingToast;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface;
import com.renmebex.sonic_classical.purchase.purchaseActivity;
import com.renmebex.sonic_classical.tab.OnlineLibraryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class MyAlbumsActivity extends Activity {

	private ListView               albumList;
	AlbumsLibraryAdapter           adapter;
	DatabaseHelper                 storage;
	Album []                       albums;
	/**
	 * Backs the adapter, and list positions passed to the listeners index into it; it holds only
	 * non-demo albums, so it can be shorter than albums.
	 */
	ArrayList<Album>               displayedAlbums    = new ArrayList<Album>();
	/**
	 * Read once when the activity object is built, so it stays null if MainActivity had no service
	 * then; confirmDelete checks for null before using it.
	 */
	private MusicPlayerServiceInterface  playbackService    = MainActivity.musicPlayerService;
	LinearLayout                   appTypeLayout;
	ImageButton                    backButton,menuButton;
	TextView                       titleView;
	/**
	 * While true, the row click listener ignores taps so a row showing its delete panel cannot
	 * also open or show the paid/demo choice.
	 */
	boolean                        deleteMode         = false;
	/**
	 * Position of the row whose paid/demo choice is open or which was last opened, or -1 when none
	 * is.
	 */
	int                            selectedPosition   = -1;
	File                           dataDir;
	Animation                      slideToLeft, slideToRight, slideFromExtremeRight, slideToExtremeRight;
	LinearLayout                   deleteLayout,topLayout;
	ImageView                      albumImage;
	Album                          selectedAlbum;
	ProgressBar                    progressBar;
	Intent                         navIntent;
	SlidingToast                   notifier;
	AdView                         adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.my_albums_list_layout);
	  
	  notifier        = new SlidingToast(this, R.id.my_albums_list);
	  albumList       = (ListView) findViewById(R.id.list);
	  storage         = new DatabaseHelper(getApplicationContext());
	  progressBar     = (ProgressBar)findViewById(R.id.progressBar1);
	  slideToLeft     = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_left);       
	  slideToRight    = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right);     
	  slideFromExtremeRight    = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_extrim_right);  
	  slideToExtremeRight    = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_extrim_right);  
	  
	  setupAds();
	  setupTitleBar(); 

	  albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    public void onItemClick(AdapterView<?> parent, View view,
	                            int position, long id) {
          	// Taps are ignored while a row is in delete mode.
          	if(!deleteMode) {	
	  	        String appType  = displayedAlbums.get(position).getType();
	
	  	        // Kept so onPaidButtonClick can send this row's cover image to the purchase
	  	        // screen.
	  	        albumImage = (ImageView) view.findViewById(R.id.imageViewAlbum);
	  		    // Only a "Free" album opens the chapter list directly.
	  		    if(appType.equals("Free")) {
	  			   Intent chapterListIntent = new Intent(getApplicationContext(),ChapterListActivity.class);
	  			   chapterListIntent.putExtra("callingActivity", "MyAlbumsActivity");
  		           chapterListIntent.putExtra("selectedBook", displayedAlbums.get(position).getTitle());
  		           chapterListIntent.putExtra("downloadUrl", displayedAlbums.get(position).getFullTracksDownloadUrl());
  		           startActivity(chapterListIntent);
  		           selectedPosition = position;
	  		    }
	  		    else {
	  		    	// paid album: toggle the paid/demo choice for the tapped row
	  		    	if(appTypeLayout!=null && selectedPosition!=position) {
	  		    	   appTypeLayout.setVisibility(View.GONE);	
	  		         }
	  		    	if(selectedPosition!=position) {
	  			    	  // Both handlers read the tapped button's tag as the Album, so the row
	  			    	  // layout must tag these buttons with their album.
	  			    	  TextView buttonPaid = (TextView)view.findViewById(R.id.button_paid);
	  				      TextView buttonDemo = (TextView)view.findViewById(R.id.button_demo);
	  				      appTypeLayout = (LinearLayout)view.findViewById(R.id.app_type_layout);
	  				      buttonPaid.setOnClickListener(new View.OnClickListener() {
		  					@Override
		  					public void onClick(View v) {
		  					    onPaidButtonClick(v);
		  					    // Resetting lets the next tap on the same row open the choice
		  					    // again instead of closing it.
		  					    selectedPosition = -1;
		  					}
		  				   });
	  				      buttonDemo.setOnClickListener(new View.OnClickListener() {
		  					@Override
		  					public void onClick(View v) {
		  						onDemoButtonClick(v);
		  						selectedPosition = -1;
		  					}
		  				   });
	  				     appTypeLayout.setVisibility(View.VISIBLE);
	  				     selectedPosition = position;
	  		    	}
	  		    	else {
	  		    		appTypeLayout.setVisibility(View.GONE);
	  		    		selectedPosition = -1;
	  		    	}
	  			 
	  		    }	 
	      }
	    }
	   });
	  
	  albumList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Fresh Animation objects are loaded for each long press rather than reusing the ones
			// from onCreate.
			slideToLeft            = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_left);       
			slideToRight           = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right);     
			slideFromExtremeRight  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_extrim_right);  
			slideToExtremeRight    = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_extrim_right);  

			// Any row left in delete mode is first slid back to normal, so only one row shows the
			// delete panel.
			if(deleteLayout!=null) {
				deleteLayout.setVisibility(View.GONE);
				topLayout.setVisibility(View.VISIBLE);
				topLayout.setAnimation(slideToLeft);
				deleteLayout.setAnimation(slideToExtremeRight);
				deleteMode = false;
				deleteLayout = null;
			}
			if(appTypeLayout!=null) {
	  	       appTypeLayout.setVisibility(View.GONE);	
	  	       selectedPosition = -1;
	         }
			
			// Captured as final so the delete button's handler deletes the album that was
			// long-pressed, not whatever row is selected later.
			final String albumName  = displayedAlbums.get(position).getTitle();
			
			// These fields now point at this row's views; the close and No handlers and
			// confirmDelete animate them.
			deleteLayout      = (LinearLayout)  view.findViewById(R.id.layout_delete_album);
			topLayout         = (LinearLayout)  view.findViewById(R.id.top_layout);
			ImageView deleteButton = (ImageView) view.findViewById(R.id.btn_delete_album);
			ImageView closeButton  = (ImageView) view.findViewById(R.id.btn_close_dialog);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 confirmDelete(albumName);
				}
			});
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topLayout.setVisibility(View.VISIBLE);
		  			topLayout.startAnimation(slideToLeft);
		  			deleteLayout.setVisibility(View.GONE);
					deleteLayout.startAnimation(slideToExtremeRight);
					deleteMode = false;
					deleteLayout = null;
				}
			});
	       deleteLayout.setVisibility(View.VISIBLE);
	       topLayout.setVisibility(View.INVISIBLE);
	       deleteLayout.setAnimation(slideFromExtremeRight);
	       topLayout.setAnimation(slideToRight);
	       deleteMode = true;
		   // The long press is not reported as handled, so the list may still deliver a click for
		   // the same touch; deleteMode, set just above, makes the click listener ignore it.
		   return false;
		}
	  });
	}
	
	/**
	 * The ad view starts hidden and is shown only from onAdLoaded.
	 */
	private void setupAds(){
		final LinearLayout adLayout = (LinearLayout)findViewById(R.id.layout_ad_view);
		adView = (AdView)findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("87151A755631B186EFD357360830B82E")
        .build();
		adView.loadAd(adRequest);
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
                // The ad area is hidden on failure only when a network is connected; offline it is
                // left as it was.
                if (NetworkUtils.isConnected(MyAlbumsActivity.this)) {
                	adView.setVisibility(View.GONE);
                	Log.d("MyAlbumsActivity", "ad loading fail"+errorCode);
                	adLayout.setVisibility(View.GONE);
                }
            }
        });
	}
	
	/**
	 * Asks before deleting albumName's files and database records, stopping its playback and
	 * cancelling downloads when they concern it.
	 */
	public void confirmDelete(final String albumName) {
		
		    final Dialog dialog       = new Dialog(this);
		    dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_popup);
			dialog.setCancelable(true);
			TextView    title = (TextView) dialog.findViewById(R.id.download_dialog_title);
			TextView    msg   = (TextView) dialog.findViewById(R.id.download_dialog_msg);
			title.setText("Confirm Deletion");
			msg.setText("This will clean everything from full tracks"
		               +" including audio files, bookmarks, highlight\n\n"
		               +"Also, it will cancel all current downloading "
		               +"Do want to continue?");
			Button positiveButton  = (Button) dialog.findViewById(R.id.btn_positive);
			Button nutralButton    = (Button) dialog.findViewById(R.id.btn_nutral);
			Button negativeButton  = (Button) dialog.findViewById(R.id.btn_negative);
			positiveButton.setText("Yes");
			nutralButton.setVisibility(View.GONE);
			negativeButton.setText("NO");
			
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		   			    // Album files live in a subfolder named after the album under the app's
		   			    // external files directory.
		   			    dataDir = getExternalFilesDir(".system data/SO/android/secured/"+albumName);
		   			    if(playbackService!=null) {
			   				try {
		   					    String bookName = playbackService.getBookName();
								// Playback is stopped only when the current book is this album or
								// its demo copy and it is actually playing.
								if(bookName.equals(albumName)||bookName.equals(albumName+" - "+"Demo")) {
									if(playbackService.isPlaying()) {
			   					        playbackService.stopPlayback();
			   					        playbackService.releasePlayerVolume();
									}
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
		   				}
		   				// Only the entries directly inside the folder are deleted; File.delete
		   				// leaves a non-empty subfolder, and the album folder itself, in place.
		   				if(dataDir.isDirectory()) {
		   			       String[] filesList = dataDir.list();
		   			       for(int i=0; i<filesList.length; i++)
		   			           new File(dataDir, filesList[i]).delete();
		   		        }
		   			    // The demo copy is stored as a separate book named with the " - Demo"
		   			    // suffix, so both records are removed.
		   			    storage.deleteBook(albumName);
		   			    storage.deleteBook(albumName+" - "+"Demo");
		   			    
		   			    adapter.clear();
		 			    displayedAlbums.clear();
		   				
		   			    // Downloads are cancelled only when the full album or its demo copy is
		   			    // active in the download manager; the calls run on a newly created
		   			    // instance.
		   			    if(DownloadManagerNewActivity.isBookActive(albumName)
		   			       ||DownloadManagerNewActivity.isBookActive(albumName+" - "+"Demo")) {
		   			    	DownloadManagerNewActivity managerInstance = new DownloadManagerNewActivity();
		   			    	managerInstance.cancelAllTasks();
		   			    	managerInstance.refreshNotification();
		   			    }
		   				Toast.makeText(getApplicationContext(), "Data clean Successfully",Toast.LENGTH_SHORT).show();
		   				// Reloads the list from the database so the deleted album disappears.
		   				refreshAlbums();
		   				dialog.dismiss();
						
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Restores the row's normal view without deleting anything.
					topLayout.setVisibility(View.VISIBLE);
		  			topLayout.startAnimation(slideToLeft);
		  			deleteLayout.setVisibility(View.GONE);
					deleteLayout.startAnimation(slideToExtremeRight);
					deleteMode = false;
					dialog.dismiss();
				}
			});
			// Back or a tap outside brings the row back as No does.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					topLayout.setVisibility(View.VISIBLE);
					topLayout.startAnimation(slideToLeft);
				}
			});
			// After showing the dialog the delete panel is hidden at once and deleteMode cleared;
			// the top layout stays hidden until Yes refreshes the list, No restores it or a cancel
			// does.
			dialog.show();
			deleteLayout.setVisibility(View.GONE);
			deleteMode = false;
	}
	/**
	 * Opens purchaseActivity for the tagged album with its in-app SKU and its cover, taken from
	 * albumImage, which the row tap that showed this button set.
	 */
	public void onPaidButtonClick(View v) {
		selectedAlbum = (Album)v.getTag();
		Intent paidIntent = new Intent(getApplicationContext(), purchaseActivity.class);
		paidIntent.putExtra("callingActivity", "MyAlbumsActivity");
		paidIntent.putExtra("googleInAppSKU", selectedAlbum.getGoogleInAppSKU());
		
		Bitmap imageBitMap = ((BitmapDrawable)albumImage.getDrawable()).getBitmap(); 
	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  

	    // PNG is lossless, so the quality argument of 100 has no effect; the compressed bytes
	    // travel in the intent as an extra.
	    imageBitMap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream); 
	    
		byte[] byteArray = byteArrayOutputStream .toByteArray();
		paidIntent.putExtra("albumImageBitmap", byteArray);
		// The result comes back through onActivityResult, which opens the album when the purchase
		// is confirmed.
		startActivityForResult(paidIntent, 0);
		
	}
	/**
	 * Opens the demo copy, named by adding " - Demo" to the title, the same suffix refreshAlbums
	 * filters out and confirmDelete removes.
	 */
	public void onDemoButtonClick(View v) {
		selectedAlbum = (Album)v.getTag();
		Intent chapterListIntent = new Intent(getApplicationContext(),ChapterListActivity.class);
		chapterListIntent.putExtra("callingActivity", "MyAlbumsActivity");
	    chapterListIntent.putExtra("selectedBook", selectedAlbum.getTitle()+" - Demo");
	    chapterListIntent.putExtra("downloadUrl", selectedAlbum.getFullTracksDownloadUrl());
	    startActivity(chapterListIntent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, for 0, the value of RESULT_CANCELED; requestCode is not, and
		// data is read without a null check.
		if(resultCode==0) {
		   boolean puchaseCheck = data.getBooleanExtra("purchaseValidate", false);
		   if(puchaseCheck) {
			   Intent chapterListIntent = new Intent(getApplicationContext(),ChapterListActivity.class);
			   chapterListIntent.putExtra("callingActivity", "MyAlbumsActivity");
			   // Any " - Demo" suffix is stripped so the purchased full album opens, using
			   // selectedAlbum saved by onPaidButtonClick.
			   chapterListIntent.putExtra("selectedBook", selectedAlbum.getTitle().replace(" - Demo", ""));
			   chapterListIntent.putExtra("downloadUrl", selectedAlbum.getFullTracksDownloadUrl());
			   startActivity(chapterListIntent);
		   }
		   else {
			   notifier.showMessage("Purchase is not validate", false);
		   }
		}
	}
	
	/**
	 * Wires the custom title bar: back finishes this activity and the menu button opens the menu
	 * built in onCreateOptionsMenu.
	 */
	public void setupTitleBar(){
		backButton = (ImageButton)findViewById(R.id.title_back_button);
		menuButton = (ImageButton)findViewById(R.id.title_menu_button);
		titleView  = (TextView)findViewById(R.id.window_title);
		titleView.setText("My Albums");
		titleView.setSelected(true);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, for example after a chapter list or purchase, so
		// albums downloaded or deleted elsewhere show up.
		refreshAlbums();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	   MenuInflater menuInflater = getMenuInflater();
	   menuInflater.inflate(R.menu.menu_album_layout, menu);
	   return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  boolean processed = true;
	  switch (item.getItemId()) {
	      case R.id.menu_currently_playing: {
	    	   try {
			     // Reads MainActivity.musicPlayerService directly, so a service set after this activity
			     // was created is used here.
			     if(MainActivity.musicPlayerService.isChapterActive()) {
			        // Entries 0, 2, 3 and 4 are taken as chapter index, book name, start point and
			        // stop point; the index must parse as an integer.
			        String [] chapterData = MainActivity.musicPlayerService.getCurrentChapterInfo();
			        if(chapterData!=null) {
				       Intent playerIntent = new Intent(getApplicationContext(),
						       MusicPlayerActivity.class);
				       playerIntent.putExtra("selectedChapterIndex", Integer.parseInt(chapterData[0]));
				       playerIntent.putExtra("selectedBookName", chapterData[2]);
				       playerIntent.putExtra("startPoint", chapterData[3]);
				       playerIntent.putExtra("stopPoint", chapterData[4]);
				       playerIntent.putExtra("callingActivity", "SHORTCUT-MENU");
				       startActivity(playerIntent);
			       }
		        }
		        else Toast.makeText(getApplicationContext(), "No chapter is playing", Toast.LENGTH_SHORT).show();
			    
			   } catch (RemoteException e) {
					e.printStackTrace();
				}
	          break;
	      }
	      case R.id.menu_bookmarks: {
	           navIntent = new Intent(getApplicationContext(), ExpandableBookmarkListActivity.class);
	           navIntent.putExtra("callingActivity","MyAlbumsActivity");
	           startActivity(navIntent);
	          break;
	      }
		  case R.id.menu_highlights: {
			   navIntent = new Intent(getApplicationContext(), ExpandableHighlightListActivity.class);
			   navIntent.putExtra("selectedBookName", "ALL");
			   navIntent.putExtra("callingActivity","MyAlbumsActivity");
			   startActivity(navIntent);
			 break;
		 }
		 case R.id.menu_home: {
			navIntent = new Intent(getApplicationContext(),MainActivity.class);
		    // CLEAR_TOP returns to an existing MainActivity and removes the activities above it,
		    // and finish closes this one too.
		    navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(navIntent);
	        finish();
		   break;
		 }
		case R.id.menu_online_library: {
			  startActivity(new Intent(getApplicationContext(), OnlineLibraryActivity.class));
			break;
		}
	    default: {
	      // Items not handled here go to the default Activity handling.
	      processed = super.onOptionsItemSelected(item);
	    }
	  }
	  return processed;
	}
	
	/**
	 * When getBooks returns null the old list and adapter stay as they are, the progress bar stays
	 * visible and only a message is shown.
	 */
	public void refreshAlbums(){
		albums  = storage.getBooks();
		if(albums!=null){
			progressBar.setVisibility(View.INVISIBLE);
			if(displayedAlbums!=null){
				displayedAlbums.clear();
			}
			// demo copies are reached through their full album, so they are not listed
			for(int i=0; i<albums.length; i++){
				String bookName  = albums[i].getTitle();
				if(!bookName.contains(" - Demo")){
					displayedAlbums.add(albums[i]);
				}
			}
		    // A new adapter is built on every refresh, so the one field used by confirmDelete is
		    // always the current one.
		    adapter = new AlbumsLibraryAdapter(this,R.layout.album_list_row_layout, displayedAlbums);
		    albumList.setAdapter(adapter);
		    adapter.notifyDataSetChanged();
		}
		else {
		    notifier.showMessage("No albums is downloaded", false);
		}
	}
}
