package com.renmebex.sonic_classical;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renmebex.sonic_classical.adapters.TrackListAdapter;
import com.renmebex.sonic_classical.model.Album;
import com.renmebex.sonic_classical.model.Book;
import com.renmebex.sonic_classical.database.AccountDateHelper;
import com.renmebex.sonic_classical.database.ApiConfig;
import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.database.FileExtensionChanger;
import com.renmebex.sonic_classical.database.FileHelper;
import com.renmebex.sonic_classical.database.JsonParser;
import com.renmebex.sonic_classical.database.NetworkUtils;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChapterListActivity extends Activity {
	
	Intent intent;
	
	public static TrackListAdapter chapterAdapter;
	
	/** used for setting up List view **/
	private ListView chapterList;
	
	/** bookName is the selected book name, downloadUrl is the address passed by the calling activity **/
	 String bookName;
	 /**
	  * Static, so the last URL passed in is shared by every instance and outlives this one.
	  */
	 static String downloadUrl;
	 Boolean audiobookReadable;
	 
	/** titleMenuButton is used for showing couple of optipns **/
	ImageButton titleMenuButton, titleBackButton;
	/** Dialog variable used for popp-ping up windows **/
	Dialog currentDialog;
	
	/** used for adding banner ads **/
	AdView adView;
	 
	/** database related variables **/
	Album currentBook;
	DatabaseHelper dataHelper;
	 
	/** This is used to fetch details of all chapters of a book mentioned in selectedBook **/ 
	Book[] chapters;
	
	/** used for storing information about the selected chapter **/
	ArrayList<Book> chapterItems;
	
	/** Used for marking the selected item - Chapter to be selected for download **/
	private static Book selectedChapter;

	/** Directory holding the files of the book, cleared when the book data is deleted **/
	File bookDir;	

    /** Id of the chapter passed by the calling activity, -1 if none **/
    int highlightedChapterId;
    
    FileExtensionChanger extensionChanger;
    
    private MusicPlayerServiceInterface playerRemote;
    
    // Name of the activity that started this one
    String callingActivity;
    FileHelper mediaScanChecker;
    TextView windowTitle;
    String downloadAction;
    
    
    /**
     * playerRemote is copied from MainActivity once, when the object is built. A later change to
     * MainActivity.musicPlayerService is not seen here.
     */
    public ChapterListActivity() {
		super();
		
		//Initializing of variables
		extensionChanger = new FileExtensionChanger();
		playerRemote = MainActivity.musicPlayerService;
		chapterItems = new ArrayList<Book>();
		// -1 means the caller highlighted no chapter.
		highlightedChapterId = -1;
		mediaScanChecker = new FileHelper();
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		 setContentView(R.layout.list_layout);
		 
		 chapterList=(ListView)findViewById(R.id.list);		
		 setupAdView();
		 
		/** Initializing of variables **/
		 dataHelper = new DatabaseHelper(this);
		 
		
		Log.d("ChapterListActivity", "ChapterListActivity started");
		
		intent = getIntent();
	 
	    bookName = intent.getStringExtra("selectedBook");// getting value of selected book
	    currentBook = dataHelper.findUniqueBook(bookName);
	    
	    // Each book gets its own directory under the app's external files area, named after the
	    // book. The delete dialog empties this directory.
	    if(bookDir == null) bookDir = getExternalFilesDir(".system data/SO/android/secured/" + bookName);

	    callingActivity = intent.getStringExtra("callingActivity");
	    downloadUrl = intent.getStringExtra("downloadUrl");
	     
		highlightedChapterId = intent.getIntExtra("highlightedChapterId", -1);
	    setupTitleBar();

		 chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		     public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		    	 
		    	 audiobookReadable = true;
		    	 if(!audiobookReadable) {
						Toast.makeText(getApplicationContext(), "Sorry! Error occurred while reading Audiobook files", Toast.LENGTH_SHORT).show();		    		 
		    	 } else {
						// Play the selected chapter if it is downloaded, otherwise offer to download it
			    		 try {
			    			 // A status other than 0 counts as downloaded and the chapter is
			    			 // played. Status 0 leads to the download offer.
			    			 if (dataHelper.getChapterStatus((chapterItems.get(position)).getId()) != 0) {
								 Log.d("ChapterListActivity", "chapter status" + dataHelper.getChapterStatus((chapterItems.get(position)).getId()));
			    				 //Remove shuffle/loop if enabled
			    				try {
									if(playerRemote.isShuffleEnabled()){
										playerRemote.setShuffleEnabled(false);
										playerRemote.cycleRepeatMode();
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								}
			    				
								boolean isSameChapterOpened = false;
								
								 // A chapter id passed in by the caller always forces a fresh
								 // open. Only without one is the current queue compared with the
								 // tapped chapter.
								 if (highlightedChapterId != -1) {
			    					isSameChapterOpened = false;
			    				} else {//Check if the selected chapter is the one currently in queue
			    					if(playerRemote.isChapterActive() && playerRemote.isPlaybackActive()) {
			    						String[] queue = playerRemote.getCurrentChapterInfo();
			    			    		// The queue array is read by position. Here index 1 holds
			    			    		// the chapter name and index 2 the book name. The menu
			    			    		// handler also reads index 0 as the chapter index and
			    			    		// indexes 3 and 4 as start and stop points, so that path
			    			    		// needs at least five entries.
			    			    		if(queue != null && bookName.equalsIgnoreCase(queue[2]) && chapters[position].getName().equalsIgnoreCase(queue[1])) {
			    			    			isSameChapterOpened = true;
			    			    		}
			    					}
			    				}
			    				
			    				
								// chapters and chapterItems hold the same books in the same order,
								// because loadChapters copies one into the other, so one list
								// position indexes both. Start and stop of 0L are passed, and the
								// player screen opens only when this returns true.
								if(playerRemote.loadPlaylist(bookName, chapters[position].getName(), 0L, 0L)) {
									intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
									
									intent.putExtra("selectedChapterIndex", position);
									intent.putExtra("selectedBookName", bookName);
									intent.putExtra("callingActivity", "ChapterListActivity");
									intent.putExtra("isSameChapterOpened", isSameChapterOpened);
									
									// When opened from the music player's menu, the player intent
									// is handed back with RESULT_FIRST_USER and this screen closes,
									// instead of a second player being stacked. Every caller must
									// supply callingActivity, as it is used without a null check.
									if (callingActivity.equals("MusicPlayerActivity-Menu")) {
										setResult(RESULT_FIRST_USER, intent);
										finish();
									} else {
										startActivity(intent);
									}
								} else {
									Toast.makeText(getApplicationContext(), "Sorry! Error occurred while building playlist", Toast.LENGTH_SHORT).show();
								}
							
								
			    			} else {
			    				// A non-null trackTask counts as a download in progress, so the
			    				// download offer is held back until it ends.
			    				if (DownloadManagerActivity.trackTask != null) {		
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_dowload_in_progress), Toast.LENGTH_SHORT).show();

			    				} else {
			    					showNotDownloadedDialog(position);
			    				}
			    			}
			    		 } catch (RemoteException e) {
			    			 e.printStackTrace();
			    		 }
		    	 }
		     }
		 });

	}
	
	
	/** Load chapters from database for current User selected audiobook **/
	public void loadChapters() {
		//Check calling activity is Download activity
		if(callingActivity.equals("DownloadManagerActivity")) {
			// From the download manager only chapters with status 0 are listed, the same value the
			// click handler treats as not downloaded.
			chapters = dataHelper.getChaptersByStatus(bookName, 0);
		} else {
			//Update ArrayList containing chapter details
			chapters = dataHelper.getChaptersOfBook(bookName);
		}
	 
		// A null result means the book has no chapter data. The screen closes if an album info or
		// track task is already running; otherwise the download mode dialog is shown with id 1 and
		// mode "Update".
		if (chapters != null) {
			if (chapterItems != null) {
				// loadChapters runs on every onResume, so the list is emptied before it is
				// refilled. Without this, each return to the screen would append duplicate rows.
				chapterItems.clear();
			}
			
			for (int i = 0; i < chapters.length; i++) {
				chapterItems.add(chapters[i]);
			}
	    		
			//Set adapter for ListView
			chapterAdapter = new TrackListAdapter(this, R.layout.chapterlist_row_layout, chapterItems);
			chapterList.setAdapter(chapterAdapter);
			
			Log.d("Success : ","Chapter List View created");
		} else {
			if ((DownloadManagerActivity.albumInfoTask != null) || (DownloadManagerActivity.trackTask != null)) {
				Toast.makeText(getApplicationContext(), "Download activity already in progress", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				showDownloadModeDialog(1, "Update");
			}
		}

	}

	
	/** Used for displaying AdMob Banner advertisements **/
	private void setupAdView() {
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout_ad_view);
		adView = (AdView)this.findViewById(R.id.adView);
		// The banner and its layout stay hidden until the listener makes them visible.
		adView.setVisibility(View.GONE);
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("875502308E8D459A58D4EB8B6D5D8771").build();
		adView.loadAd(adRequest);
		
		adView.setAdListener(new AdListener() {
			@Override
		    public void onAdLoaded() {
		        super.onAdLoaded();
		        adView.setVisibility(View.VISIBLE);
		        linearLayout.setVisibility(View.VISIBLE);
		    }
			
			@Override
			public void onAdFailedToLoad(int err_code) {
				super.onAdFailedToLoad(err_code);
				// The banner is hidden on failure only while a network connection exists. Offline,
				// the views keep their current visibility.
				if(NetworkUtils.isConnected(ChapterListActivity.this)) {
	 				adView.setVisibility(View.GONE);
					Log.d("ChapterListActivity", "ad loading fail" + err_code);
	 				linearLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//No menu when opened from the music player's menu
        if (callingActivity.equals("MusicPlayerActivity-Menu")) {
            return false;
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_booklist_layout, menu);
            return true;
        }
	}
	
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     switch (item.getItemId()) {
		 	case R.id.menu_home:// Always go to main page when home button (from action bar is clicked)
		 		intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
		 		return true;
					 				
			case R.id.menu_currently_playing:
				//This menu click should take to current Music player screen without changing anything
				String[] queue;
				
				try {
					if(MainActivity.musicPlayerService.isChapterActive()) {//Check whether player is currently runing and playlist contain chapters
						queue = MainActivity.musicPlayerService.getCurrentChapterInfo();

						if(queue != null) {//Open current Musicplayer activity without changing the queue
							Intent intent2 = new Intent(getApplicationContext(), MusicPlayerActivity.class);
							//Set values needed for Music player activity
							intent2.putExtra("selectedChapterIndex", Integer.parseInt(queue[0]));
							intent2.putExtra("selectedBookName", queue[2]);
							intent2.putExtra("startPoint", queue[3]);
							intent2.putExtra("stopPoint", queue[4]);
							
							//MusicPlayerActivity used this value to check it is coming from a shortcut
							intent2.putExtra("callingActivity", "SHORTCUT-MENU");
							startActivity(intent2);
						}
					} else {
						Toast.makeText(getApplicationContext(), "No chapter is playing", Toast.LENGTH_SHORT).show();
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				} 
				return true;
				
	
			case R.id.menu_highlights:
				//Open Highlight activity for all books
				intent = new Intent(getApplicationContext(), ExpandableHighlightListActivity.class);
				intent.putExtra("selectedBookName", "ALL");
				intent.putExtra("callingActivity", "ChapterListActivity");
				startActivity(intent);
				return true;
				
			case R.id.menu_bookmarks:
				//Open bookmarks activity

				intent = new Intent(getApplicationContext(), ExpandableBookmarkListActivity.class);
				intent.putExtra("callingActivity", "ChapterListActivity");
				startActivity(intent);
				return true;
				case R.id.menu_delete:
				showDeleteDialog();
	            return true;
	       

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	 }

	
    /**
     * The lint warning for toLowerCase without a Locale is suppressed. The resulting title is
     * "Select a track to play".
     */
    @SuppressLint("DefaultLocale")
	public void setupTitleBar() {
		titleBackButton = (ImageButton) findViewById(R.id.title_back_button);
		titleMenuButton = (ImageButton) findViewById(R.id.title_menu_button);
		windowTitle=(TextView)findViewById(R.id.window_title);
     
		
		if( callingActivity.equalsIgnoreCase("DownloadManagerActivity")){
			windowTitle.setText("Click to download");
		}else {
			windowTitle.setText("Select a " + ("Track").toLowerCase() + " to play");		
		}
		titleBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//Hide the Menu button when opened from the music player's menu
        if (callingActivity.equals("MusicPlayerActivity-Menu")) {
        	titleMenuButton.setVisibility(View.INVISIBLE);
        } else {
        	titleMenuButton.setOnClickListener(new View.OnClickListener() {			
     			@Override
     			public void onClick(View v) {							
     				openOptionsMenu();						
     			}
     		});
        }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        Log.d("DESTROYED", "ChapterList Destroyed");
        System.gc();
        
        // Dismissing the last shown dialog here keeps its window from leaking once the activity is
        // gone. Only the most recent dialog is tracked.
        if (currentDialog != null) {
        	if (currentDialog.isShowing())
        		currentDialog.dismiss();
        }
    }
    
    public void showDeleteDialog() {
		

		/** Showing confirmation dialog for deleting the data of the book **/
		final Dialog dialog = new Dialog(ChapterListActivity.this);
		dialog.getWindow(); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(R.layout.layout_popup);
		dialog.setCancelable(true);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.download_dialog_title);
		TextView dialogText = (TextView) dialog.findViewById(R.id.download_dialog_msg);
		dialogTitle.setText("Confirm deletion");
		
		// A " - Demo" suffix marks the sample version of a book and only changes the warning text.
		if(bookName.contains(" - Demo")) {
			dialogText.setText("This will clean everything from Sample Tracks including audio files, bookmarks, highlight" +
					"\n\nAlso, it will cancel all current downloading. Do want to Continue?");
		} else {
			dialogText.setText("This will clean everything from Full Tracks including audio files, bookmarks, highlight" +
					"\n\nAlso, it will cancel all current downloading.Do want to Continue?");
		}
		
		Button dialogButtonYes = (Button) dialog.findViewById(R.id.btn_positive);
		Button dialogButtonNo = (Button) dialog.findViewById(R.id.btn_nutral);
		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.btn_negative);
				
		dialogButtonYes.setText("Yes");
		dialogButtonNo.setVisibility(View.GONE);
		dialogButtonCancel.setText("NO");

		dialogButtonYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
									
				if(bookDir == null) bookDir = getExternalFilesDir(".system data/SO/android/secured/" + bookName);
				// Stop the player if it is playing this book

				if (playerRemote != null) {
					try {
						// Playback is stopped only when the current artist equals this book's name
						// and the player is playing. Any failure here is logged and deletion goes
						// on.
						if (playerRemote.getBookName().equals(bookName) &&
								playerRemote.isPlaying()) {
							playerRemote.stopPlayback();
							playerRemote.releasePlayerVolume();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				// Checking and deleteing all files in the directory
				if (bookDir.isDirectory()) {
					// Only direct children are deleted. File.delete does not remove a non-empty
					// subdirectory, and the book directory itself stays.
					String[] children = bookDir.list();
					for (int i = 0; i < children.length; i++) {
						File child = new File(bookDir, children[i]);
						child.delete();
					}
				}

				// Database rows are removed after the files. Running tasks are cancelled only when
				// isBookActive reports this book.
				dataHelper.deleteBookData(bookName);
				
				if(DownloadManagerNewActivity.isBookActive(bookName)) {
					DownloadManagerNewActivity downloadManager = new DownloadManagerNewActivity();
					downloadManager.cancelAllTasks();
					downloadManager.refreshNotification();
				}
				
				Toast.makeText(getApplicationContext(), "Data clean successfully", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();

		/** storing dialog reference in case for destroying **/
		currentDialog = dialog;
    }
    	
    /**	This is used when to refresh chapters list view at the time view comes back from Music player activity **/
	@Override
	protected void onResume() {
		super.onResume();
		
		loadChapters();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void showNotDownloadedDialog(final int position) {
		/** This dialog is called from CHAPTER LIST view through its click listener **/
		final Dialog dialog = new Dialog(ChapterListActivity.this);
		dialog.getWindow(); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		dialog.setContentView(R.layout.layout_popup);
		dialog.setCancelable(true);
		
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.download_dialog_title);
		TextView dialogText = (TextView) dialog.findViewById(R.id.download_dialog_msg);
		dialogTitle.setText("This Track is not downloaded.");
		dialogText.setText("Do you want to download it?");
		
		Button dialogButtonChapterOnly = (Button) dialog.findViewById(R.id.btn_positive);
		Button dialogButtonAllChapters = (Button) dialog.findViewById(R.id.btn_nutral);
		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.btn_negative);
		
		dialogButtonChapterOnly.setText("Only This");
		dialogButtonAllChapters.setText("All");
		dialogButtonCancel.setText("Cancel");
		
		//Listener for downloading only the selected chapter
		dialogButtonChapterOnly.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A running media scan closes this screen. Otherwise the download starts only when
				// no album info task exists and isBookActive returns true for this book; if not, a
				// toast is shown.
				if (mediaScanChecker.hasMediaVolume(ChapterListActivity.this)) {
					Toast.makeText(getApplicationContext(),
							"Please wait, Media Scanner is running! Try again after scanning finishes...",
							Toast.LENGTH_SHORT).show();

					finish();
				} else {
					
					// Checking first whether any "task" is not currently active for current book
					if ((DownloadManagerActivity.albumInfoTask == null) && DownloadManagerNewActivity.isBookActive(bookName) ) {
						//Create intent to call download activity with 
						Intent intent = new Intent(getApplicationContext(), DownloadManagerNewActivity.class);
						intent.putExtra("DOWNLOAD_ONLY_SELECTED_CHAPTER", true);
					
						//Set selectedItem information using currentItem information
						selectedChapter = chapterItems.get(position);
	
						//Finally start activity to continue with downloading
						startActivity(intent);
						dialog.dismiss();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
					}															
				}
			}
		});
		
		dialogButtonAllChapters.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downloadAction = "Update";
				if (mediaScanChecker.hasMediaVolume(ChapterListActivity.this)) {
					Toast.makeText(
							getApplicationContext(),
							"Please wait, Media scanner is running! Try again after scanning finishes...",
							Toast.LENGTH_SHORT).show();

					finish();
				} else {
					
					
					// Checking first whether any "task" is not currently active for current book
					if ((DownloadManagerActivity.albumInfoTask == null) && DownloadManagerNewActivity.isBookActive(bookName)) {
						//Create intent to call download activity with 
						Intent intent = new Intent(getApplicationContext(), DownloadManagerNewActivity.class);
						intent.putExtra("DOWNLOAD_ONLY_SELECTED_CHAPTER", false);
						intent.putExtra("selectedBookName", bookName);
						
						//Finally start activity to continue with downloading
						startActivity(intent);
						dialog.dismiss();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
					}															
				}
			}
		});
		
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		/** storing dialog reference in case for destroying **/
		currentDialog = dialog;

	}
	
	public Book getSelectedChapter(){
		return selectedChapter;
	}

	
	/** This is the confirmation window for asking user to whether he wants to 
	 * download only album file for the specific book or Full songs along with album file
	 * @param confirmationDialogID
	 * @param downloadMode
	 */
	
	public void showDownloadModeDialog(final int confirmationDialogID, final String downloadMode) {
		final Dialog dialog = new Dialog(ChapterListActivity.this);
	    	dialog.getWindow(); 
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    		dialog.setContentView(R.layout.layout_popup);
        dialog.setCancelable(true);
        
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.download_dialog_title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.download_dialog_msg);
        
        Button dialogButtonYes = (Button) dialog.findViewById(R.id.btn_positive);
        Button dialogButtonCustom = (Button) dialog.findViewById(R.id.btn_nutral);
        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.btn_negative);
        
        
        dialogTitle.setText("Select Download Mode");
        dialogText.setText("Note:\nDownload will take some time.\n\n3G/WiFi connection is recommended. For slower connection use 'Custom Download' option");
        
        dialogButtonYes.setText("Default(All)");
        dialogButtonCustom.setText("Custom");
        dialogButtonCancel.setText("Cancel");

        //Listener for Downloading complete audiobook
        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
											
			@Override
			public void onClick(View v) {
				if (mediaScanChecker.hasMediaVolume(ChapterListActivity.this)) {
					Toast.makeText(getApplicationContext(),
							"Please wait, Media Scanner is running! Try again after scanning finishes...",
							Toast.LENGTH_SHORT).show();

					finish();
				} else {

					// Checking first whether any "task" is not currently
					// active for current book
					if ((DownloadManagerActivity.albumInfoTask == null) && DownloadManagerNewActivity.isBookActive(bookName)) {
						// Finally start activity to continue with downloading
						Intent intent = new Intent(getApplicationContext(),
								DownloadManagerActivity.class);

						// Setting data details to be passed on to Download
						// Manager activity
						intent.putExtra("selectedBookName", bookName);
						intent.putExtra("DOWNLOAD_MODE", downloadMode);
						intent.putExtra("downloadUrl", downloadUrl);
						// The TAG tells the download manager which path started it:
						// "AllAlbumsActivity" for the default full download, "chapterWise" for the
						// custom album-information-only download.
						intent.putExtra("TAG", "AllAlbumsActivity");

						startActivity(intent);
						dialog.dismiss();
						// The download is reported to the server only after the download screen
						// has been started.
						reportAlbumDownloaded(bookName);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
        
		dialogButtonCustom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mediaScanChecker.hasMediaVolume(ChapterListActivity.this)) {
					Toast.makeText(
							getApplicationContext(),
							"Please wait, Media scanner is running! Try again after scanning finishes...",
							Toast.LENGTH_SHORT).show();

					finish();
				} else {
					// The mode dialog is dismissed first so only one popup is visible, and
					// currentDialog then points to the custom dialog.
					dialog.dismiss();
					showCustomDownloadDialog(downloadMode);
				}
			}
		});
		
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//When User selects No, then finish the activity
				dialog.dismiss();
				// This dialog is shown only when the book has no chapter data, so after cancelling
				// there is nothing to list and the screen closes.
				finish();
			}
		});
		
		dialog.show();

	/** storing dialog reference in case for destroying **/
	 currentDialog = dialog;
}

	// Confirmation dialog for downloading only the album information file

	public void showCustomDownloadDialog(final String downloadMode) {
		final Dialog dialog = new Dialog(ChapterListActivity.this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.layout_popup);
		dialog.setCancelable(true);
		TextView dialogTitle = (TextView) dialog
				.findViewById(R.id.download_dialog_title);
		TextView dialogText = (TextView) dialog
				.findViewById(R.id.download_dialog_msg);
		Button dialogButtonYes = (Button) dialog
				.findViewById(R.id.btn_positive);
		Button dialogButtonNo = (Button) dialog.findViewById(R.id.btn_nutral);
		Button dialogButtonCancel = (Button) dialog
				.findViewById(R.id.btn_negative);
		dialogTitle.setText("Custom Download:");

		dialogText
				.setText("This option is suitable for slower Internet connections"
						+ "\n\nIt downloads only 'Album information file'."
						+ "\nYou can download selected Tracks later from Tracklist");
		dialogButtonYes.setText("Proceed");
		dialogButtonNo.setVisibility(View.GONE);
		dialogButtonCancel.setText("cancel");

		// Listener for downloading the album information file
		dialogButtonYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other dialogs, a running media scan here only shows a toast and keeps
				// this screen open.
				if (mediaScanChecker.hasMediaVolume(ChapterListActivity.this)) {
					Toast.makeText(getApplicationContext(),
							"Please wait, Media Scanner is running! Use Download-Menu after scanning finishes.",
							Toast.LENGTH_SHORT).show();

				} else {
					// Checking first whether any "task" is not currently
					// active
					if ((DownloadManagerActivity.albumInfoTask == null) && DownloadManagerNewActivity.isBookActive(bookName) ) {

						// Finally start activity to continue with downloading
						Intent intent = new Intent(getApplicationContext(),
								DownloadManagerActivity.class);

						// Setting data details to be passed on to Download
						// Manager activity
						intent.putExtra("selectedBookName", bookName);
						intent.putExtra("DOWNLOAD_MODE", downloadMode);
						intent.putExtra("downloadUrl", downloadUrl);
						intent.putExtra("TAG", "chapterWise");

						startActivity(intent);
						dialog.dismiss();
						reportAlbumDownloaded(bookName);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When User selects No, then finish the activity
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();

		/** storing dialog reference in case for destroying **/
		currentDialog = dialog;
	}


	public void reportAlbumDownloaded(String albumName) {
		// The " - Demo" suffix is removed so sample and full versions report under one name, for
		// example "Symphony - Demo" becomes "Symphony".
		new AlbumDownloadTask().execute(new String[]{albumName.replace(" - Demo", "")});
	}



	/**
	 * Runs the report on a background thread, because an HTTP request must not run on the UI
	 * thread. The result is always null and nothing is done on completion.
	 */
	class AlbumDownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			return reportDownloadInBackground(args);
		}

		protected String reportDownloadInBackground(String... args) {

			AccountDateHelper accountData = new AccountDateHelper();
			// The email lookup runs on the background thread together with the request.
			String userEmail = accountData.getAccountEmail(ChapterListActivity.this);

			// Building Parameters
			JsonParser jsonParser = new JsonParser();
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("tag", "album downloaded"));

			params.add(new BasicNameValuePair("userEmail", userEmail));

			params.add(new BasicNameValuePair("albumName", args[0]));

			// The server's response is ignored.
			jsonParser.makeHttpRequest(ApiConfig.downloadUrl, params);

			return null;
		}
	}
}
