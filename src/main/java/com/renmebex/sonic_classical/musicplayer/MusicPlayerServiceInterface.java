/*
 * Defines a Binder call contract for controlling a music playback service, with both ends that
 * carry it between processes. A client turns an IBinder into this interface through asInterface.
 * That returns the service object itself when it lives in the same process, and otherwise wraps
 * the binder in a proxy. Each proxy method writes the descriptor token and its arguments into a
 * Parcel, sends a blocking transaction with a fixed code, and reads back an exception header and
 * then the result. On the service side onTransact switches on that code, checks the token, reads
 * the arguments in the same order, calls the concrete implementation and writes the reply, so
 * codes and argument order must change together on both sides.
 */
package com.renmebex.sonic_classical.musicplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call through the proxy can fail in transport,
 * for example when the service process has died.
 */
public interface MusicPlayerServiceInterface extends IInterface {
  /**
   * Service-side base class: a subclass supplies the playback methods declared at the bottom, and
   * this class turns incoming transactions into calls on them. Being a Binder, an instance can be
   * handed to other processes as an IBinder.
   */
  public static abstract class MusicPlayerServiceStub extends Binder implements MusicPlayerServiceInterface {
    /**
     * Client-side implementation that forwards each call as one transaction on the wrapped binder.
     * It keeps no playback state, so every getter costs a round trip to the service.
     */
    private static class MusicPlayerServiceProxy implements MusicPlayerServiceInterface {
      /**
       * Handle to the service binder, set once in the constructor. It is used for every
       * transaction and is what asBinder hands back.
       */
      private IBinder remote;
      
      /**
       * Only asInterface creates this, and only when the binder has no local object registered
       * under the descriptor.
       */
      MusicPlayerServiceProxy(IBinder paramIBinder) {
        this.remote = paramIBinder;
      }
      
      @Override
      public IBinder asBinder() {
        // Returns the wrapped remote binder rather than this proxy, so callers get the actual
        // service handle.
        return this.remote;
      }
      
      @Override
      public void stopPlayback() throws RemoteException {
        // Parcels come from a shared pool. The finally block returns both to it even when transact
        // or readException throws, and neither may be used after recycle.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The token goes first; the stub's enforceInterface reads it back before any argument
          // and rejects a transaction whose token differs.
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Flags 0 make this a synchronous call, so the client thread blocks until the stub has
          // written the reply. Code 10 must be the case in onTransact that calls stopPlayback.
          this.remote.transact(10, data, reply, 0);
          // Reads the header the stub wrote with writeNoException. If the service side wrote an
          // exception instead, it is rethrown here in the client thread.
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void cycleRepeatMode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Code 30 carries no arguments and returns nothing beyond the exception header, like the
          // other void calls without parameters.
          this.remote.transact(30, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public int getRepeatMode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(29, data, reply, 0);
          reply.readException();
          // The int comes back exactly as case 29 wrote it; the proxy does no range check on the
          // mode value.
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public String getChapterInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(25, data, reply, 0);
          reply.readException();
          // readString yields null when the service returned null, so callers of the string
          // getters must allow for it.
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public String getTrackPath() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(24, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public String getBookName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Code 33 is the highest code in use; codes 1 through 33 each map to exactly one proxy
          // method and one stub case.
          this.remote.transact(33, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public int getDuration() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(12, data, reply, 0);
          reply.readException();
          // Duration travels as an int, while the start and end positions travel as longs; the
          // read here must match the writeInt in case 12.
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public long getEndPosition() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          // readLong must pair with the writeLong in case 3. Reading an int here would take only
          // half of the eight bytes and return a wrong value.
          return reply.readLong();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public int getCurrentPosition() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(13, data, reply, 0);
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public String[] getCurrentChapterInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          // createStringArray builds a new array from the length and elements written by case 1. A
          // null array written by the service comes back as null.
          return reply.createStringArray();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public int getChapterId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(15, data, reply, 0);
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public int getCurrentIndex() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(14, data, reply, 0);
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public String getChapterName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean isShuffleEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(27, data, reply, 0);
          reply.readException();
          // Booleans cross the boundary as ints. The stub writes 1 or 0, and any nonzero value is
          // read as true.
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean startPlayback() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          // The boolean is whatever the service's startPlayback returned, encoded by case 8 as 1
          // or 0.
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean isPlaying() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean isPlaybackActive() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Codes 18 and 19 sit next to each other and both return a boolean, so swapping them on
          // one side would still compile and run but report the wrong flag.
          this.remote.transact(19, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean isChapterActive() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(18, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void pausePlayback() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(17, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean loadPlaylist(String bookName, String chapterName, long startPosition, long endPosition) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Argument order is bookName, chapterName, startPosition, endPosition. Case 5 reads them
          // back in exactly this order; the Parcel carries no field names.
          data.writeString(bookName);
          data.writeString(chapterName);
          data.writeLong(startPosition);
          data.writeLong(endPosition);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean playBookmark(String bookName, String chapterName, int position) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          data.writeString(bookName);
          data.writeString(chapterName);
          // Position is written as an int here, unlike the long positions in loadPlaylist, and
          // case 20 reads it with readInt to match.
          data.writeInt(position);
          this.remote.transact(20, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void seekTo(int position) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // The target position is the only payload; case 16 reads it with readInt before calling
          // seekTo.
          data.writeInt(position);
          this.remote.transact(16, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void releasePlayer() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(28, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void releasePlayerVolume() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(23, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void toggleRepeatOne() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(31, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public long getStartPosition() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return reply.readLong();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void playChapterAt(int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // The index is passed through unchecked; any bounds handling is left to the service's
          // playChapterAt.
          data.writeInt(index);
          this.remote.transact(6, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void setShuffleEnabled(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Example: true is written as 1, case 26 reads 1, and 1 != 0 gives true again on the
          // service side.
          data.writeInt(enabled ? 1 : 0);
          this.remote.transact(26, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean addHighlight(long startPosition, long endPosition, int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Payload is two longs followed by an int, eight plus eight plus four bytes. Case 22
          // reads the same sizes in the same order.
          data.writeLong(startPosition);
          data.writeLong(endPosition);
          data.writeInt(index);
          this.remote.transact(22, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void playPreviousChapter() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(9, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void playNextChapter() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(11, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void showNowPlaying() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(32, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean addBookmark(int position, int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Both values are ints, so swapping their order on only one side would still run and
          // silently exchange position and index.
          data.writeInt(position);
          data.writeInt(index);
          this.remote.transact(21, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
    
    /**
     * attachInterface records this object with the descriptor, so queryLocalInterface on this
     * binder within the same process finds it and asInterface can skip the proxy.
     */
    public MusicPlayerServiceStub() {
      attachInterface(this, "com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
    }
    
    /**
     * Converts a binder received from a connection into this interface, choosing between a direct
     * local call and a proxy.
     */
    public static MusicPlayerServiceInterface asInterface(IBinder obj) {
      // A null binder gives null, so callers must check the result before use.
      if (obj == null)
        return null; 
      IInterface iInterface = obj.queryLocalInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
      // The instanceof check guards against an object registered under the same descriptor that
      // does not implement this interface. On the local path calls go straight to the service
      // object with no Parcels, and its exceptions propagate as thrown.
      if (iInterface != null && iInterface instanceof MusicPlayerServiceInterface)
        return (MusicPlayerServiceInterface)iInterface; 
      // A new proxy is built on each call; nothing is cached, so two calls give distinct proxies
      // over the same binder.
      return new MusicPlayerServiceProxy(obj);
    }
    
    @Override
    public IBinder asBinder() {
      // The stub is itself the binder, so it returns this.
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Scratch locals shared by all cases: i and j hold ints, l1 and l2 longs, str1 and str2
      // strings, result booleans. Each case assigns the ones it uses before reading them.
      String[] chapterInfo;
      String str1;
      String str2;
      int i;
      int j;
      long l1, l2;
      boolean result;
      switch (code) {
        default:
          // Codes this switch does not handle, including the platform's own, are left to Binder's
          // default handling.
          return super.onTransact(code, data, reply, flags);
        // The platform asks for the descriptor. The answer is written without a token check or
        // exception marker.
        case INTERFACE_TRANSACTION:
          reply.writeString("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          return true;
        case 1:
          // enforceInterface throws when the token in data does not match, so a mismatched caller
          // never reaches getCurrentChapterInfo.
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          chapterInfo = getCurrentChapterInfo();
          // The header is written before the value because the proxy reads it first. If the method
          // throws, this line is never reached.
          reply.writeNoException();
          reply.writeStringArray(chapterInfo);
          return true;
        case 2:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          l2 = getStartPosition();
          reply.writeNoException();
          reply.writeLong(l2);
          return true;
        case 3:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          l1 = getEndPosition();
          reply.writeNoException();
          reply.writeLong(l1);
          return true;
        case 4:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          str1 = getChapterName();
          reply.writeNoException();
          reply.writeString(str1);
          return true;
        case 5:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Case 5 reads bookName, chapterName, startPosition and endPosition in the order loadPlaylist
          // wrote them. l2 holds startPosition and l1 holds endPosition.
          str1 = data.readString();
          str2 = data.readString();
          l2 = data.readLong();
          l1 = data.readLong();
          // l2 and l1 are passed positionally as startPosition and endPosition, so the argument
          // order here must match the reads above.
          result = loadPlaylist(str1, str2, l2, l1);
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        case 6:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // The index is read before the call, since data must be consumed in the order the proxy
          // wrote it.
          i = data.readInt();
          playChapterAt(i);
          reply.writeNoException();
          return true;
        case 7:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          result = isPlaying();
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        case 8:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // startPlayback runs before the header is written; its boolean is encoded as 1 or 0 for
          // the proxy's readInt.
          result = startPlayback();
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        case 9:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          playPreviousChapter();
          reply.writeNoException();
          return true;
        case 10:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          stopPlayback();
          reply.writeNoException();
          return true;
        case 11:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          playNextChapter();
          reply.writeNoException();
          return true;
        case 12:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = getDuration();
          reply.writeNoException();
          reply.writeInt(i);
          return true;
        case 13:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = getCurrentPosition();
          reply.writeNoException();
          reply.writeInt(i);
          return true;
        case 14:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = getCurrentIndex();
          reply.writeNoException();
          reply.writeInt(i);
          return true;
        case 15:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = getChapterId();
          reply.writeNoException();
          reply.writeInt(i);
          return true;
        case 16:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = data.readInt();
          // seekTo returns nothing, so only the exception header goes back.
          seekTo(i);
          reply.writeNoException();
          return true;
        case 17:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          pausePlayback();
          reply.writeNoException();
          return true;
        case 18:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          result = isChapterActive();
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        case 19:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          result = isPlaybackActive();
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        case 20:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          str1 = data.readString();
          str2 = data.readString();
          // Reads the int position after the two strings, mirroring playBookmark's writes.
          i = data.readInt();
          result = playBookmark(str1, str2, i);
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        case 21:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // i is the position and j the index, read in the order addBookmark wrote them.
          i = data.readInt();
          j = data.readInt();
          result = addBookmark(i, j);
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        case 22:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Case 22 reads startPosition into l2, endPosition into l1 and index into j. This
          // matches the write order in addHighlight.
          l2 = data.readLong();
          l1 = data.readLong();
          j = data.readInt();
          result = addHighlight(l2, l1, j);
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        case 23:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          releasePlayerVolume();
          reply.writeNoException();
          return true;
        case 24:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          str1 = getTrackPath();
          reply.writeNoException();
          reply.writeString(str1);
          return true;
        case 25:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          str1 = getChapterInfo();
          reply.writeNoException();
          reply.writeString(str1);
          return true;
        case 26:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Decodes the int the proxy wrote; 0 means false and any other value true.
          setShuffleEnabled(data.readInt() != 0);
          reply.writeNoException();
          return true;
        case 27:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          result = isShuffleEnabled();
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        case 28:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          releasePlayer();
          reply.writeNoException();
          return true;
        case 29:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // The repeat mode int is passed through unchanged to the proxy.
          i = getRepeatMode();
          reply.writeNoException();
          reply.writeInt(i);
          return true;
        case 30:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Calls with no result still write the header so the proxy's readException has something
          // to read.
          cycleRepeatMode();
          reply.writeNoException();
          return true;
        case 31:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          toggleRepeatOne();
          reply.writeNoException();
          return true;
        case 32:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          showNowPlaying();
          reply.writeNoException();
          return true;
        case 33:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Returns the book name string as is, including null, for the proxy's readString.
          str1 = getBookName();
          reply.writeNoException();
          reply.writeString(str1);
          return true;
      } 
    }
  }
  
  /**
   * Sent as code 10, with no arguments and no result.
   */
  void stopPlayback() throws RemoteException;
  
  /**
   * Sent as code 30; paired with getRepeatMode, code 29, which reads the resulting mode.
   */
  void cycleRepeatMode() throws RemoteException;
  
  /**
   * Sent as code 29; returns the service's int unchanged.
   */
  int getRepeatMode() throws RemoteException;
  
  String getChapterInfo() throws RemoteException;
  
  /**
   * Sent as code 24; the string may be null.
   */
  String getTrackPath() throws RemoteException;
  
  /**
   * Sent as code 33; the string may be null.
   */
  String getBookName() throws RemoteException;
  
  /**
   * Sent as code 12, as an int.
   */
  int getDuration() throws RemoteException;
  
  /**
   * Sent as code 3, as a long.
   */
  long getEndPosition() throws RemoteException;
  
  /**
   * Sent as code 13, as an int, the same width as seekTo's argument.
   */
  int getCurrentPosition() throws RemoteException;
  
  /**
   * Sent as code 1; the array is rebuilt in the client and may be null.
   */
  String[] getCurrentChapterInfo() throws RemoteException;
  
  int getChapterId() throws RemoteException;
  
  /**
   * Sent as code 14, as an int.
   */
  int getCurrentIndex() throws RemoteException;
  
  String getChapterName() throws RemoteException;
  
  /**
   * Sent as code 27; paired with setShuffleEnabled, code 26.
   */
  boolean isShuffleEnabled() throws RemoteException;
  
  /**
   * Sent as code 8; the boolean is carried as 1 or 0.
   */
  boolean startPlayback() throws RemoteException;
  
  boolean isPlaying() throws RemoteException;
  
  boolean isPlaybackActive() throws RemoteException;
  
  boolean isChapterActive() throws RemoteException;
  
  /**
   * Sent as code 17, with no arguments and no result.
   */
  void pausePlayback() throws RemoteException;
  
  /**
   * startPosition and endPosition are longs. The proxy writes them after the two strings.
   */
  boolean loadPlaylist(String bookName, String chapterName, long startPosition, long endPosition) throws RemoteException;
  
  /**
   * Sent as code 20; two strings then an int position.
   */
  boolean playBookmark(String bookName, String chapterName, int position) throws RemoteException;
  
  /**
   * Sent as code 16 with one int.
   */
  void seekTo(int position) throws RemoteException;
  
  /**
   * Sent as code 28; a separate call from releasePlayerVolume, code 23.
   */
  void releasePlayer() throws RemoteException;
  
  void releasePlayerVolume() throws RemoteException;
  
  /**
   * Sent as code 31, with no arguments.
   */
  void toggleRepeatOne() throws RemoteException;
  
  /**
   * Sent as code 2, as a long.
   */
  long getStartPosition() throws RemoteException;
  
  /**
   * Sent as code 6 with one int index.
   */
  void playChapterAt(int index) throws RemoteException;
  
  void setShuffleEnabled(boolean enabled) throws RemoteException;
  
  /**
   * Sent as code 22; two longs then an int.
   */
  boolean addHighlight(long startPosition, long endPosition, int index) throws RemoteException;
  
  /**
   * Sent as code 9; playNextChapter uses code 11.
   */
  void playPreviousChapter() throws RemoteException;
  
  void playNextChapter() throws RemoteException;
  
  /**
   * Sent as code 32, with no arguments and no result.
   */
  void showNowPlaying() throws RemoteException;
  
  /**
   * Sent as code 21; two ints, position first.
   */
  boolean addBookmark(int position, int index) throws RemoteException;
}
