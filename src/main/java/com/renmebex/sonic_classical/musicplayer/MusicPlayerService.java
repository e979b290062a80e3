/*
 * Plays audiobook chapters from a bound background service that drives a single MediaPlayer. A
 * client first calls loadPlaylist through the binder, which builds the playlist from the database:
 * either the whole book, or only one chapter when a bookmark or highlight offset is given.
 * playChapter then maps each chapter to a file under the app's external files directory, skips
 * missing files, prepares and starts the file, and seeks to a start offset that onSeekComplete
 * corrects. onCompletion picks the next chapter by repeatMode, and onStartCommand handles intents
 * from the phone, headphone and notification receivers. The playlist, its ready flag and the
 * current index are static fields, shared by every instance in the process.
 */
package com.renmebex.sonic_classical.musicplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.renmebex.sonic_classical.ChapterListActivity;
import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.model.Book;
import com.renmebex.sonic_classical.model.BookWrapper;
import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.database.FileHelper;
import com.renmebex.sonic_classical.database.PlayerNotification;
import com.renmebex.sonic_classical.receivers.HeadphoneReceiver;
import com.renmebex.sonic_classical.receivers.NotificationBroadcastReceiver;
import com.renmebex.sonic_classical.receivers.PhoneStateReceiver;

import java.io.File;
import java.io.IOException;

/**
 * The service registers itself in onCreate as the player's completion and seek-complete listener,
 * so onCompletion and onSeekComplete receive the player's events for every chapter.
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Set true once playChapter has started a file. It is cleared when a file is missing, on an
     * IOException, on stop, on release and on storage loss. getCurrentPosition, seekTo,
     * addBookmark and the other calls that need a started chapter check it first.
     */
    boolean playbackActive=false;
    /**
     * Holds one BookWrapper per chapter and is rebuilt by each loadPlaylist call. It is null after
     * release or storage loss. Every index used in this class points into this array.
     */
    static BookWrapper[] playlist;
    /**
     * True only after loadPlaylist has built a non-empty playlist. playChapter refuses to play
     * without it, and most binder getters return null, an empty value or -1 while it is false.
     */
    static boolean playlistReady=false;
    /**
     * The chapter that playChapter last selected, copied from playlist[currentIndex]. It supplies
     * the notification title and the file name used in the track path.
     */
    Book currentBook;
    String bookName;
    /**
     * The position of the selected chapter in playlist. It is an Integer and is set to null on
     * release and on storage loss.
     */
    static Integer currentIndex=0;
    /**
     * Checked again at the start of each playChapter and onCompletion call, so storage that is
     * removed between chapters is noticed before the next file is opened.
     */
    boolean storageMounted;
    /**
     * One player is reused for every chapter: playChapter resets it, sets the data source and
     * prepares it each time. onDestroy releases it.
     */
    MediaPlayer mediaPlayer=new MediaPlayer();
    /**
     * Supplies the chapter lists for loadPlaylist, and stores and looks up bookmarks and
     * highlights.
     */
    DatabaseHelper dbHelper=new DatabaseHelper(this);
    /**
     * Millisecond offset at which playChapter starts a chapter; 0 starts from the beginning.
     * loadPlaylist sets it, and onSeekComplete measures playChapter's seek against it.
     */
    long startPosition=0;
    /** True from playChapter's seek to startPosition until the player lands there. */
    boolean seekingToStart=false;
    /**
     * The end offset of a highlight, in the units the caller passed to loadPlaylist. It is 0 for a
     * bookmark or a whole-book load. Here it only decides whether playChapter's notification says
     * Highlight or Bookmark, and getEndPosition returns it.
     */
    long highlightEnd=0;
    FileHelper fileHelper=new FileHelper();
    /**
     * Used only to call updatePlayerUi after a chapter changes.
     */
    MusicPlayerActivity musicPlayerActivity=new MusicPlayerActivity();
    /**
     * Set true after a chapter's file has been prepared and started. This lets getDuration answer
     * even after playbackActive has been cleared.
     */
    boolean fileReady=false;
    boolean shuffleEnabled = false;
    /**
     * Repeat mode is 0, 1 or 2. In onCompletion, 0 advances and stops after the last chapter, 1
     * wraps around the playlist, and 2 replays the current chapter. cycleRepeatMode cycles
     * 0→1→2→0; toggleRepeatOne maps 0→2, 2→0 and 1→0.
     */
    int repeatMode=0;
    /**
     * The chapter array from the most recent whole-book load. The playlist wraps these same Book
     * objects.
     */
    Book[] books;
    /**
     * The three receivers are registered in onCreate and unregistered in onDestroy. onStartCommand
     * tells their intents apart by the calledFrom extra.
     */
    BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();
    BroadcastReceiver headphoneReceiver = new HeadphoneReceiver();
    BroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
    /**
     * Copied from the pauseAudio extra of each start intent. When true, a phone or headphone event
     * pauses instead of toggling.
     */
    boolean pauseAudio = false;
    /**
     * pausePlayback sets this to true and startPlayback clears it. A phone or headphone event that
     * would resume playback does nothing while it is true, so a pause made by the user is kept.
     */
    boolean paused = false;
    /**
     * Created in onCreate. Its notificationId and built notification put the service in the
     * foreground, and showNowPlaying updates its text.
     */
    PlayerNotification notification;
    /**
     * Direction playChapter searches when a chapter file is missing. playPreviousChapter sets it
     * true (search lower indexes); playNextChapter sets it false (search higher indexes).
     */
    boolean movingBackward=false;
    /** True while a missing-file search runs past the wrap, so that it wraps only once. */
    boolean searchWrapped=false;
    /**
     * Every client receives the same stub, so all bound clients control the one player and
     * playlist.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    /**
     * Passes the call straight to Service.bindService with the same arguments.
     */
    public boolean bindService(Intent service,ServiceConnection conn, int mode)
    {
        return super.bindService(service, conn, mode);
    }



    /**
     * The listeners are attached before any chapter plays, so the first completion and the first
     * start seek already reach this service.
     */
    public void onCreate()
    {
        super.onCreate();
       mediaPlayer.setOnCompletionListener(this);
       mediaPlayer.setOnSeekCompleteListener(this);
        registerReceiver(headphoneReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // The phone state receiver is registered twice, once for outgoing calls and once for phone
        // state changes.
        registerReceiver(phoneStateReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        registerReceiver(notificationReceiver, new IntentFilter("com.example.app.ACTION_PLAY"));
         notification = new PlayerNotification(this);
    }

    /**
     * Sorts each start intent by its calledFrom extra. Phone and headphone events pause or resume
     * the player, notification events act on the button id, and any other intent promotes the
     * service to the foreground. Every exception is caught and printed. A null intent therefore
     * throws at the first getBooleanExtra and skips the whole body, including startForeground.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            pauseAudio = intent.getBooleanExtra("pauseAudio", false);
            String calledFrom = intent.getStringExtra("calledFrom");
            // The default of -1 matches none of the notification button ids 1, 2 or 3.
            int id = intent.getIntExtra("id", -1);
            if ("PhoneStateReceiver".equalsIgnoreCase(calledFrom) || "HeadPhoneIntentReceive".equalsIgnoreCase(calledFrom)) {// Phone and headphone events
                // Does nothing until a playlist is loaded and a chapter has been started.
                if (playlistReady && playbackActive) {
                    // An explicit pause request always pauses. Only the headphone source also
                    // switches the activity's static play/pause button to the play icon.
                    if (pauseAudio) {
                        mediaPlayer.pause();
                        if ("HeadPhoneIntentReceive".equalsIgnoreCase(calledFrom)) {
                            MusicPlayerActivity.playPauseButton.setImageResource(R.drawable.btn_play_xml);
                        }
                        if (!paused)
                            paused = false;
                    } else {
                        // Without a pause request the event toggles the player. A playing player
                        // is paused. A stopped player resumes only if the user did not pause it:
                        // after a call pauses playback, paused stays false, so the next call event
                        // resumes; after pausePlayback, paused is true, so playback stays paused.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            if (!paused)
                                paused = false;
                        } else if (!paused && playlistReady && playbackActive) {
                            // Seeks to the current position before start, in the same way
                            // startPlayback resumes.
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            mediaPlayer.seekTo(currentPosition);
                            mediaPlayer.start();
                        }
                    }
                }
            } else {
                // The notification text is refreshed from currentBook before the button id is
                // handled.
                if ("NotificationBroadcastReceiver".equals(calledFrom)) {
                    notification.showNowPlaying(currentBook.getName(), bookName);
                    // id 1 plays the previous chapter (the lower index), id 3 the next one.
                    if (id == 1) {

                        binder.playPreviousChapter();
                    } else if (id == 2) {
                        if (mediaPlayer.isPlaying()) {
                            binder.pausePlayback();
                            MusicPlayerActivity.playPauseButton.setImageResource(R.drawable.btn_play_xml);
                        } else {
                            binder.startPlayback();
                            MusicPlayerActivity.playPauseButton.setImageResource(R.drawable.btn_pause_xml);
                        }
                    } else if (id == 3) {
                        binder.playNextChapter();
                    }

                } else
                    startForeground(notification.notificationId, notification.buildNotification(getResources().getString(R.string.app_label)));
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Returns the start mode that the base Service chooses.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Removes the foreground notification, unregisters the receivers and releases the player.
     * After this, the mediaPlayer field must not be used.
     */
    public void onDestroy() {

        this.stopForeground(true);
        unregisterReceiver(headphoneReceiver);
        // One unregister call removes both filters that were registered for the phone state
        // receiver in onCreate.
        unregisterReceiver(phoneStateReceiver);
        unregisterReceiver(notificationReceiver);
        mediaPlayer.release();
        super.onDestroy();
        System.gc();
    }


    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }
    /**
     * Chooses what follows a finished chapter by repeatMode. Example with a five-chapter playlist
     * where index 4 finishes: mode 0 does nothing, so the player rests at the end; mode 1 plays
     * index 0; mode 2 plays index 4 again. If a file is missing, the skip search runs in whatever
     * direction the last next or previous call set in movingBackward.
     */
    @Override
    public void onCompletion(MediaPlayer m) {
        Log.d("Music Player Service","TRACK COMPLETED");
        // Storage is checked before anything is opened. If it is missing, the else branch tears
        // the service down.
        storageMounted=fileHelper.isExternalStorageMounted();
        if(storageMounted){
            if(repeatMode==0){
                // Play next chapter only if current chapter is not the last one
                if(currentIndex<playlist.length-1){
                    try {
                        this.playChapter(currentIndex+1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // The UI and chapter list refresh after playChapter, so they read the new
                    // currentIndex. The adapter exists only once the chapter list screen has
                    // created it.
                    musicPlayerActivity.updatePlayerUi();
                    if(ChapterListActivity.chapterAdapter!=null)
                        ChapterListActivity.chapterAdapter.notifyDataSetChanged();
                    Log.d("Music Player Service", "Playing next chapter... Index no : " + currentIndex);
                }
            }
            else if(repeatMode==1){
                // Mode 1 moves currentIndex forward, or wraps it from the last index to 0, before
                // calling playChapter, which sets it again to the same value.
                if(currentIndex<playlist.length-1){
                    currentIndex+=1;
                }
                else{
                    currentIndex=0;
                }
                try {
                    this.playChapter(currentIndex);
                    musicPlayerActivity.updatePlayerUi();
                    if(ChapterListActivity.chapterAdapter!=null)
                        ChapterListActivity.chapterAdapter.notifyDataSetChanged();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
            else{
                try {
                    this.playChapter(currentIndex);
                    musicPlayerActivity.updatePlayerUi();
                    if(ChapterListActivity.chapterAdapter!=null)
                        ChapterListActivity.chapterAdapter.notifyDataSetChanged();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        }else{
            // This teardown matches playChapter's: it stops a playing player, clears the shared
            // playlist state and stops the service.
            Toast.makeText(getApplicationContext(), "Cannot Read From External Storage, Stopping Audiobook Player!",Toast.LENGTH_SHORT).show();
            Log.d("Music Player Service", "Exiting Media Player : Problem with External Storage");
            if(m.isPlaying()){
                m.stop();
                playbackActive=false;
                Log.d("Music Player Service","Music Player Stopped");
            }
            this.playlist=null;
            this.playbackActive=false;
            this.currentBook=null;
            bookName=null;
            this.currentIndex=null;
            playlistReady=false;
            stopSelf();
        }
    }


    /**
     * Plays playlist[index]. index must lie between 0 and playlist.length-1. The method checks
     * storage, stops the current track, requires a loaded playlist, and then either starts the
     * file or skips a missing one by recursion. Every exception inside is caught and logged, so
     * callers see no throw despite the declared RemoteException.
     */
    public void playChapter(int index) throws RemoteException{
        try{
            storageMounted=fileHelper.isExternalStorageMounted();

            if(!storageMounted){
                Toast.makeText(getApplicationContext(), "Cannot Read From External Storage, Stopping Audiobook Player!", Toast.LENGTH_SHORT).show();
                Log.d("Music Player Service", "Exiting Media Player : Problem with External Storage");
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                    playbackActive=false;
                    Log.d("Music Player Service","Music Player Stopped");
                }
                this.playlist=null;
                this.playbackActive=false;
                this.currentBook=null;
                bookName=null;
                this.currentIndex=null;
                playlistReady=false;
                stopSelf();
                return;
            }

            // A playing track is stopped before the switch. reset below returns the player to its
            // idle state either way.
            if(mediaPlayer.isPlaying()){
                Log.d("Music Player Service","PLAYING");
                mediaPlayer.stop();
            }
            if(playlistReady){
                // currentIndex is set before the file check, so the missing-file search continues
                // from this index.
                currentIndex=index;
                Log.d("Music Player Service - platAudio()", "playing chapter index : " + index);
                this.currentBook= playlist[index].book;


                // The track path is built from the book name and the chapter's file name;
                // getTrackPath builds the same path.
                File externalFile=getExternalFilesDir(".system data/SO/android/secured/"+bookName+"/"+currentBook.getFileName()+".sof");

                if(externalFile.exists()){
                    // A directory at the track path is deleted and then handled exactly like a
                    // missing file.
                    if(externalFile.isDirectory()){
                        Log.d("Music Player Service", "Buggy File(Directory) Found And Cleaned: " + externalFile.getAbsolutePath());
                        externalFile.delete();
                        playbackActive=false;
                        fileReady=false;
                        // Missing chapters are skipped by recursion in the current direction, one
                        // call per consecutive missing file. The search wraps to the other end
                        // only when repeatMode is 1, and only once; otherwise it stops with a toast.
                        if(movingBackward){
                            if(currentIndex>0){
                                playChapter(currentIndex-1);
                                Log.d("Success", "Playing previous Chapter... Index no : " + currentIndex);
                            }else{
                                if(repeatMode == 1 && !searchWrapped) {
                                    searchWrapped=true;
                                    playChapter(playlist.length -1);
                                    // searchWrapped is cleared once the wrapped call returns, so a
                                    // later search may wrap again. Example in mode 1 with five
                                    // chapters, all missing, searching backward from index 0: the
                                    // search wraps to 4, walks down to 0 again, and this time
                                    // shows the toast instead of wrapping a second time.
                                    searchWrapped=false;
                                }else
                                Toast.makeText(getApplicationContext(), "Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.",Toast.LENGTH_LONG).show();

                            }
                        }else {
                            // The forward search moves currentIndex itself before recursing.
                            // Example: with index 2 missing and index 3 present, playChapter(2)
                            // sets currentIndex to 3 and plays chapter 3.
                            if (currentIndex < playlist.length - 1) {
                                currentIndex += 1;
                                playChapter(currentIndex);
                            } else {
                                if(repeatMode == 1 && !searchWrapped){
                                    searchWrapped=true;
                                    playChapter(0);
                                    searchWrapped=false;
                                }
                                else
                                Toast.makeText(getApplicationContext(), "Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.",Toast.LENGTH_LONG).show();

                            }
                        }
                    }else{
                        Log.d("Music Player Service","Found valid file : "+externalFile.getAbsolutePath());
                        // reset puts the player back to idle so setDataSource accepts the new
                        // path. prepare is synchronous and blocks until the file is ready to play.
                        mediaPlayer.reset();
                    mediaPlayer.setDataSource(externalFile.getAbsolutePath());
                    Log.d("Music Player Service", "Success : Set data source");
                    // updatePlayerUi runs after prepare, so the duration it may read is already
                    // known.
                    mediaPlayer.prepare();
                    musicPlayerActivity.updatePlayerUi();
                    Log.d("Music Player Service", "Music Player Prepared");
                    // A positive start offset means a bookmark or highlight load. The notification
                    // label says Highlight when highlightEnd is positive and Bookmark otherwise.
                    if(startPosition>0){
                        if(highlightEnd>0) {
                            notification.showNowPlaying(currentBook.getName()+" - HighLight", bookName);
                        }
                        else
                            notification.showNowPlaying(currentBook.getName()+" - Bookmark", bookName);

                        // The seek is issued before start. onSeekComplete keeps re-seeking while
                        // seekingToStart is true.
                        seekingToStart=true;
                        mediaPlayer.seekTo((int)startPosition);
                        Log.d("Music Player Service", "Bokmark mode --> Starting Chapter from position : " + startPosition);
                    }else
                        notification.showNowPlaying(currentBook.getName(), bookName);

                    mediaPlayer.start();
                    Log.d("Music Player Service","Music Player Started");
                    playbackActive=true;
                    fileReady=true;
                    mediaPlayer.setVolume(getVolume(),getVolume());
                    }

                }else{
                    // A missing file clears both playback flags and then searches on in the
                    // current direction, in the same way as the directory case above.
                    Log.d("Music Player Service", "File Not Found : " + externalFile.getAbsolutePath());
                    playbackActive=false;
                    fileReady=false;
                    if(movingBackward){
                        if(currentIndex>0){
                            playChapter(currentIndex-1);
                            Log.d("Success", "Playing previous Chapter... Index no : " + currentIndex);
                        }else {
                            if(repeatMode == 1 && !searchWrapped) {
                                searchWrapped=true;
                                playChapter(playlist.length -1);
                                searchWrapped=false;
                            }else
                            Toast.makeText(getApplicationContext(), "Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.",Toast.LENGTH_LONG).show();

                        }
                    }else {
                        if (currentIndex < playlist.length - 1) {
                            currentIndex += 1;
                            playChapter(currentIndex);
                        } else {
                            if(repeatMode == 1 && !searchWrapped){
                                searchWrapped=true;
                                playChapter(0);
                                searchWrapped=false;
                            } else
                            Toast.makeText(getApplicationContext(), "Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.",Toast.LENGTH_LONG).show();

                        }
                    }
                }
            }else{
                // Reached when loadPlaylist has not succeeded. The player is left stopped.
                Toast.makeText(getApplicationContext(), "Playlist is not ready!", Toast.LENGTH_SHORT).show();
                playbackActive=false;
            }

        }catch(IllegalArgumentException e){
                e.printStackTrace();
            Log.d("Error 1", "" + e.getMessage());
        }
        catch(IllegalStateException e){
            Log.d("Error 2", "" + e.getMessage());
            e.printStackTrace();
        }
        catch(IOException e){
            // Only an IOException from setDataSource or prepare also clears the playback flags.
            // The other exceptions are only logged.
            playbackActive=false;
            fileReady=false;
            Log.d("Error 3", "" + e.getMessage());
            e.printStackTrace();
        }catch(Exception e){
            Log.d("Error ", "" + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void onSeekComplete(MediaPlayer m) {
        Log.d("Music Player Service", "Trying to Seek at-->" + startPosition+"  Current position-->"+m.getCurrentPosition());
        // Re-seeks while muted until the player lands within 200 ms of startPosition. Example:
        // startPosition 10000 and landing at 9700 gives 9800 > 9700, so it seeks again; landing at
        // 9850 restores the volume. With startPosition 0 the test is never true. Only the seek
        // playChapter issues is corrected; later seeks, such as seekTo's, are kept.
        if(seekingToStart && (startPosition-200)>(m.getCurrentPosition())) {
            m.setVolume(0f, 0f);
            m.seekTo((int) startPosition);
            Log.d("Music Player Service", "Seeked. current pos : " + m.getCurrentPosition());
        }else{
            seekingToStart=false;
            m.setVolume(getVolume(), getVolume());

        }
    }

    /**
     * Returns the current music stream volume index as a float, for example 7.0 when the stream is
     * at step 7. It returns 0 if the AudioManager lookup throws.
     */
    private float getVolume(){
        float volume=0;
        try{
             AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
             volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            Log.d("Music Player Service","Current volume---"+volume);
        }catch(Exception e){
            e.printStackTrace();
        }
        return volume;
    }

    /**
     * The stub that onBind returns. Each method reads and writes the enclosing service's fields,
     * so every client call acts on the one shared player and playlist.
     */
    private final MusicPlayerServiceInterface.MusicPlayerServiceStub binder = new MusicPlayerServiceInterface.MusicPlayerServiceStub() {

        // Returns an empty string while no playlist is loaded, and null only if an exception is
        // caught.
        @Override
        public String getBookName()  {
            String name=null;
            try{
                if(playlistReady){
                    name=bookName;
                }else
                    name="";
            }catch (Exception e) {
                Log.d("Music Player Service","EXCEPTION : "+e);
                name=null;
            }
            return name;
        }

        // Returns null while no playlist is loaded or when the lookup throws.
        @Override
        public String getChapterInfo() throws RemoteException {
            String info=null;
            try{
                if(playlistReady){
                    info=playlist[currentIndex].book.getInfo();
                }
            }catch (Exception e) {
                Log.d("Music Player Service","EXCEPTION : "+e);
            }
            return info;
        }

        @Override
        public String getChapterName() throws RemoteException {
            String name=null;
            try{
                if(playlistReady){
                    name=playlist[currentIndex].book.getName();
                }
            }catch (Exception e) {
                Log.d("Music Player Service","EXCEPTION : "+e);
            }
            return name;
        }

        // Returns the end offset stored by the last loadPlaylist, or 0 after a whole-book load.
        @Override
        public long getEndPosition() throws RemoteException {
            return highlightEnd;
        }

        @Override
        public long getStartPosition() throws RemoteException {
            return startPosition;
        }

        // Builds the playlist but does not start playback; a later playChapter or startPlayback
        // plays it. A positive position or endPosition loads only that chapter at index 0 and
        // keeps both offsets. Otherwise all chapters are loaded and both offsets are forced to 0.
        // Example: loadPlaylist("B", "Ch3", 0, 0) on a five-chapter book with Ch3 at index 2 gives
        // a playlist of 5, currentIndex 2 and startPosition 0. The return value is playlistReady.
        @Override
        public boolean loadPlaylist(String bookName, String chapterName, long position, long endPosition) throws RemoteException {
            long start = position;
            try {
                MusicPlayerService.this.bookName = bookName;
                if (position > 0 || endPosition > 0) {
                    // Bookmark or highlight: the playlist holds only that chapter
                    Book chapter = dbHelper.getChapterByName(chapterName, bookName);
                    // An unknown chapter name leaves playlistReady false, so playChapter will
                    // refuse to play.
                    if (chapter != null) {
                        playlist = new BookWrapper[1];
                        playlist[0] = new BookWrapper(chapter);
                        currentIndex = 0;
                        Log.d("Music Player Service", "Got playlist:" + playlist[0].book.getName() + "...." + playlist[playlist.length - 1].book.getName());
                        playlistReady = true;
                    } else {
                        playlistReady = false;
                    }
                } else {
                    bookName.replace(" - Demo", "");
                    books = dbHelper.getChaptersOfBook(bookName);
                    start = 0;
                    endPosition = 0;
                    // An empty or null chapter list leaves playlistReady false, and the old
                    // playlist array stays as it was.
                    if (books != null && books.length > 0) {
                        playlist = new BookWrapper[books.length];
                        for (int index = 0; index < books.length; index++) {
                            playlist[index] = new BookWrapper(books[index]);
                            // The name match ignores case and the loop does not stop at a match,
                            // so the last matching chapter wins. With no match, currentIndex keeps
                            // its previous value. A null chapterName throws here and the catch
                            // marks the load as failed.
                            if (chapterName.equalsIgnoreCase(books[index].getName())) {
                                currentIndex = index;
                            }
                        }
                        Log.d("Music Player Service", "Got playlist:" + playlist[0].book.getName() + "...." + playlist[playlist.length - 1].book.getName());
                        playlistReady = true;
                    } else {
                        playlistReady = false;
                    }
                }
            } catch (Exception e) {
                Log.d("Music Player Service", "Error : " + e.getMessage());
                playlistReady = false;
            }
            // These fields are written after the try, so they change even when loading fails. A
            // failed bookmark load keeps the given position.
            startPosition = start;
            highlightEnd = endPosition;
            return playlistReady;
        }

        // Returns 0 until a chapter has been started.
        @Override
        public int getCurrentPosition() throws RemoteException {
            int duration=0;
            if(playbackActive){
                duration = mediaPlayer.getCurrentPosition();

            }
            return duration;
        }

        // Returns a six-slot array of strings: current index, chapter name, book name, start
        // offset and end offset. The sixth slot stays null. It returns null while no playlist is
        // loaded.
        @Override
        public String[] getCurrentChapterInfo() throws RemoteException {
            String[] trackDetails=null;
            try{
                if(playlistReady){
                    trackDetails=new String[6];
                    trackDetails[0]=currentIndex+"";
                    trackDetails[1]=playlist[currentIndex].book.getName();
                    trackDetails[2]=bookName;
                    trackDetails[3]=startPosition+"";
                    trackDetails[4]=highlightEnd+"";
                }
            }catch(Exception e){
                Log.d("Music Player Service","EXCEPTION : "+e);
                trackDetails=null;
            }
            return trackDetails;
        }

        @Override
        public void seekTo(int pos) throws RemoteException {
            if(playbackActive){
                mediaPlayer.seekTo(pos);
            }
        }

        @Override
        public void releasePlayerVolume() throws RemoteException {
            mediaPlayer.setVolume(getVolume(), getVolume());
        }

        // Always cancels the notification, but stops the player and clears playbackActive only
        // when audio is playing. A paused player stays paused and keeps playbackActive true.
        @Override
        public void stopPlayback() throws RemoteException {
            notification.cancelNotification();
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                playbackActive=false;
                Log.d("Music Player Service","Music Player Stopped");
            }
        }

        @Override
        public int getRepeatMode() throws RemoteException {
            return repeatMode;
        }

        // Returns 0 unless a file has been prepared. The second branch covers a prepared file
        // after playbackActive has been cleared.
        @Override
        public int getDuration() throws RemoteException {
            int totalSize = 0;
            try {
                if (playbackActive) {
                    totalSize = mediaPlayer.getDuration();

                } else if (playlistReady && fileReady) {
                    totalSize = mediaPlayer.getDuration();

                }
            } catch (Exception e) {
                Log.d("Music Player Service", "*** Unexpected Error : " + e.getMessage());
            }
            return totalSize;

        }

        @Override
        public void showNowPlaying() {

            notification.showNowPlaying(currentBook.getName(), bookName);
        }

        // Setting paused stops a later phone or headphone event in onStartCommand from resuming
        // playback.
        @Override
        public void pausePlayback() throws RemoteException {
            mediaPlayer.pause();
            paused = true;

        }

        @Override
        public boolean isPlaying() throws RemoteException {
            boolean success = false;

            try {
                if (mediaPlayer.isPlaying()) {
                    success = true;
                }
            } catch( Exception e ) {
                Log.d("Music Player Service", "EXCEPTION: " + e.getMessage());

                success = false;
            }

            return success;
        }

        // Returns true only if playback was started. When the player is already playing, it
        // returns false. For a chapter that was started before, it resumes from the current
        // position, unless the last chapter sits exactly at its end. Example: three chapters,
        // index 2, position equal to the duration gives the "Last Track" toast. With a ready
        // playlist but no started chapter, it plays currentIndex and returns true even if that
        // file turns out to be missing. A null currentBook throws in the first line and returns
        // false.
        @Override
        public boolean startPlayback() throws RemoteException {
            boolean success = false;
            try {
                notification.showNowPlaying(currentBook.getName(), bookName);
                if (!mediaPlayer.isPlaying()) {
                    if (playlistReady && playbackActive) {
                        int currentPosition = mediaPlayer.getCurrentPosition();

                            // Both conditions must hold, so a finished earlier chapter still
                            // resumes at its end position.
                            if(((currentIndex == playlist.length - 1) && (currentPosition == mediaPlayer.getDuration())))
                            {
                                Toast.makeText(getApplicationContext(), "Last Track", Toast.LENGTH_SHORT).show();
                            }else {
                                mediaPlayer.seekTo(currentPosition);
                                mediaPlayer.start();
                                paused = false;
                                success = true;
                            }

                    } else if (playlistReady) {
                        playChapter(currentIndex);
                        paused = false;
                        success = true;
                    }
                }
            } catch (Exception e) {
                Log.d("Music Player Service", "1 Unexpected Error : " + e.getMessage());
            }
            return success;
        }

        // Does not reload the playlist; it plays from the one already loaded. The book name
        // comparison ignores case, but the chapter name comparison is case-sensitive. The time
        // seek applies only to the same-chapter case. A different book plays index 0 of the
        // current playlist.
        @Override
        public boolean playBookmark(String bookName, String chapterName, final int time) throws RemoteException{
            boolean success = false;
            // Without a playlist, playChapter only shows "Playlist is not ready!" and clears
            // playbackActive, so this branch returns false.
            if(!playlistReady){
                playChapter(0);
                if(playbackActive)
                    success=true;
            }else if(bookName.equalsIgnoreCase(MusicPlayerService.this.bookName)){
                if(currentBook!=null && chapterName.equals(currentBook.getName().toString())) {
                    // currentIndex is 0, the only entry, when loadPlaylist built a one-chapter
                    // playlist. The seek to time ms then moves to the requested point.
                    playChapter(currentIndex);
                    if(!mediaPlayer.isPlaying()){
                        mediaPlayer.start();
                    }
                    mediaPlayer.seekTo(time);
                    Toast.makeText(getApplicationContext(),
                            "Playing Bookmark : " + currentBook.getName(),
                            Toast.LENGTH_SHORT).show();
                    success = true;
                }else {
                    // Plays the first chapter whose name matches exactly. If none matches, the
                    // method returns false without playing anything.
                    for (int index = 0; index < playlist.length; index++) {
                        if (chapterName.equals(playlist[index].book.getName())) {
                            playChapter(index);
                            if (playbackActive) {
                                Toast.makeText(getApplicationContext(),
                                        "Playing Bookmark : " + playlist[index].book.getName(),
                                        Toast.LENGTH_SHORT).show();
                                success = true;
                            }
                            break;
                        }
                    }
                }

            }else
            {
                // playChapter(0) sets currentIndex to 0, or to a later index if it skipped missing
                // files, so the toast names the chapter that actually started.
                playChapter(0);
                if(playbackActive) {
                    Toast.makeText(getApplicationContext(),
                            "Playing Bookmark : " + playlist[currentIndex].book.getName(),
                            Toast.LENGTH_SHORT).show();
                    success=true;
                }
            }

            return success;
        }

        // Refuses to insert a bookmark when the same chapter id and position are already stored.
        // index must be a valid playlist index. It returns the database insert result, or false
        // when playback is not active.
        @Override
        public boolean addBookmark(int position, int index) throws RemoteException {
            boolean success = false;
            if (playlistReady && playbackActive) {
                if (dbHelper.bookmarkExists(playlist[index].book.getId(), Integer.valueOf(position))) {
                    Toast.makeText(getApplicationContext(), "This bookmark already exists!", Toast.LENGTH_SHORT).show();
                } else {
                    success = dbHelper.insertBookmark(playlist[index].book.getId(), Integer.valueOf(position),
                            playlist[index].book.getName(), playlist[index].book.getBookId());
                }
            }
            return success;
        }

        @Override
        public boolean isShuffleEnabled() throws RemoteException {
            return shuffleEnabled;
        }

        // Reports whether a playlist is loaded, not whether audio is playing.
        @Override
        public boolean isChapterActive() throws RemoteException {
            return playlistReady;
        }

        // Returns -1 while no playlist is loaded.
        @Override
        public int getCurrentIndex() throws RemoteException {

            if (playlistReady) {

            return currentIndex;
        }
            return -1;
        }

        @Override
        public void setShuffleEnabled(boolean enabled) throws RemoteException {
            shuffleEnabled = enabled;
        }

        // Returns the current chapter's id narrowed to int, or -1 unless a playlist is loaded and
        // a chapter has been started.
        @Override
        public int getChapterId() throws RemoteException {
            if (playlistReady && playbackActive) {

            return currentBook.getId().intValue();
        }
            return -1;
        }

        @Override
        public boolean isPlaybackActive() throws RemoteException {
            return playbackActive;
        }

        @Override
        public void cycleRepeatMode() throws RemoteException {
            if (repeatMode == 0) {
                repeatMode = 1;

            } else if (repeatMode == 1) {
                repeatMode = 2;
            }
            else if (repeatMode == 2) {
                repeatMode = 0;
            }

        }

        @Override
        public void toggleRepeatOne() throws RemoteException {
            if (repeatMode == 0) {

                repeatMode = 2;

            } else if (repeatMode == 2) {
                repeatMode = 0;
            }
            else if (repeatMode == 1) {
                repeatMode = 0;
            }

        }

        // Sets the search direction to forward before playing, so a missing next file is skipped
        // toward higher indexes. From the last chapter it wraps to index 0 only in repeat mode 1.
        @Override
        public void playNextChapter() throws RemoteException {
            movingBackward=false;
            if (currentIndex < playlist.length - 1) {
                playChapter(currentIndex + 1);
                Log.d("Success", "Playing next Chapter... Index no : " + currentIndex);
            } else {
                if (repeatMode == 1) {
                    playChapter(0);
                } else
                    Toast.makeText(getApplicationContext(), "Last Track", Toast.LENGTH_SHORT).show();
            }
        }

        // Mirrors playNextChapter: the search runs toward lower indexes, and from index 0 it wraps
        // to the last chapter only in repeat mode 1.
        @Override
        public void playPreviousChapter() throws RemoteException {
            movingBackward=true;
                    if (currentIndex > 0) {
                playChapter(currentIndex - 1);
                        Log.d("Success", "Playing previous Chapter... Index no : " + currentIndex);
            } else {
                if (repeatMode == 1) {
                playChapter(playlist.length - 1);
            } else
                    Toast.makeText(getApplicationContext(), "First Track", Toast.LENGTH_SHORT).show();
            }
        }

        // Checks only that a playlist is loaded. The index range is left to playChapter.
        @Override
        public void playChapterAt(int index) throws RemoteException {
            if(playlistReady){
                playChapter(index);
            }else{
                Toast.makeText(getApplicationContext(), "Error occured while loading playlist, Please try again!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void releasePlayer() throws RemoteException {
            // Stops the player, resets the shared static state and ends the service.
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            playlist=null;
            playbackActive=false;
            currentBook=null;
            bookName=null;
            currentIndex=null;
            playlistReady=false;
            // Removing the foreground state and its notification before stopSelf lets the service
            // be destroyed.
            stopForeground(true);
            stopSelf();

        }

        @Override
        public boolean addHighlight(long start, long stop, int index) {

            boolean success = false;

            try {
                // Stores the range start to stop for playlist[index], only while playback is
                // active.
                if (playlistReady && playbackActive) {

                   success= dbHelper.insertHighlight(playlist[index].book.getId(), playlist[index].book.getBookId(), start, stop);
                   }
            } catch (Exception e) {
                Log.d("Music Player Service", "EXCEPTION : " + e.getMessage());
            }
            return success;
        }

        // Builds the same path that playChapter uses and returns it only when it names a regular
        // file. A directory at that path is deleted with a toast and both flags cleared, and that
        // case returns null, as a missing file does.
        @Override
        public String getTrackPath() throws RemoteException {
            File externalFile=getExternalFilesDir(".system data/SO/android/secured/"+bookName+"/"+currentBook.getFileName()+".sof");

            if(externalFile.exists()){
                if(externalFile.isDirectory()){
                    Toast.makeText(getApplicationContext(), "Track file missing! Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.",Toast.LENGTH_LONG).show();
                    Log.d("Music Player Service", "Buggy File(Directory) Found And Cleaned: " + externalFile.getAbsolutePath());
                    externalFile.delete();
                    playbackActive=false;
                    fileReady=false;
                }else
                    return externalFile.getAbsolutePath();
            }
            return null;
        }
    };

}
