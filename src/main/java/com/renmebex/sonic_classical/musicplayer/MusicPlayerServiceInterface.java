package com.renmebex.sonic_classical.musicplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for controlling the music player. Callers get an implementation through
 * MusicPlayerServiceStub.asInterface. Every method can throw RemoteException when the call crosses
 * processes.
 */
public interface MusicPlayerServiceInterface extends IInterface {
  /**
   * Service-side base class. A concrete subclass supplies the player methods, and onTransact turns
   * incoming transaction codes into calls on them. The descriptor string and the numeric codes
   * here must stay identical to those in MusicPlayerServiceProxy, or calls will reach the wrong
   * method or be rejected.
   */
  public static abstract class MusicPlayerServiceStub extends Binder implements MusicPlayerServiceInterface {
    /**
     * Client-side marshaller for a binder that lives in another process. Each method writes its
     * arguments into a Parcel, sends them under a fixed code and reads the reply in the same order
     * the stub wrote it.
     */
    private static class MusicPlayerServiceProxy implements MusicPlayerServiceInterface {
      /**
       * Binder of the service object in the other process. All transactions go through it.
       */
      private IBinder remote;
      
      MusicPlayerServiceProxy(IBinder paramIBinder) {
        this.remote = paramIBinder;
      }
      
      @Override
      public IBinder asBinder() {
        return this.remote;
      }
      
      @Override
      public void clearQueue() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // This token must equal the descriptor the stub passes to enforceInterface. If it
          // differs, the stub throws and the call fails on the client.
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Flags 0 make this a synchronous call, so the client thread blocks until the stub has
          // written the reply. Code 10 must be the case in onTransact that calls clearQueue.
          this.remote.transact(10, data, reply, 0);
          // Rethrows any exception the stub recorded in the reply. If nothing was recorded, it
          // steps past the no-exception marker so that later reads line up with the result.
          reply.readException();
        } finally {
          // Runs even when transact or readException throws. Both Parcels go back to the pool and
          // must not be touched after this.
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void fastForwardPlayback() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(30, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public int getAudioSessionId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(29, data, reply, 0);
          reply.readException();
          // Reading the result only after readException keeps the read position aligned with what
          // the stub wrote after writeNoException.
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public String getAlbum() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(25, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public String getArtPath() throws RemoteException {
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
      public String getArtist() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(33, data, reply, 0);
          reply.readException();
          return reply.readString();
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
          this.remote.transact(12, data, reply, 0);
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public long getDuration() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          // Duration travels as a 64-bit long on both sides. Reading it as an int would leave the
          // reply out of step.
          return reply.readLong();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public int getQueueSize() throws RemoteException {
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
      public String[] getQueuePaths() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          // A null array written by the stub comes back here as null, not as an empty array.
          // Callers must be ready for both.
          return reply.createStringArray();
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
          this.remote.transact(15, data, reply, 0);
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public int getShuffleMode() throws RemoteException {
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
      public String getTitle() throws RemoteException {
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
      public boolean isLooping() throws RemoteException {
        boolean bool1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(27, data, reply, 0);
          reply.readException();
          // Booleans cross the binder as an int. Any nonzero value reads as true, which matches
          // the stub writing 1 or 0.
          int i = reply.readInt();
          if (i != 0) {
            bool1 = true;
          } else {
            bool1 = false;
          } 
          return bool1;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean isPaused() throws RemoteException {
        boolean bool1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            bool1 = true;
          } else {
            bool1 = false;
          } 
          return bool1;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean isPlaying() throws RemoteException {
        boolean bool1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            bool1 = true;
          } else {
            bool1 = false;
          } 
          return bool1;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean isRepeating() throws RemoteException {
        boolean bool1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(19, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            bool1 = true;
          } else {
            bool1 = false;
          } 
          return bool1;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean isShuffling() throws RemoteException {
        boolean bool1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          this.remote.transact(18, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            bool1 = true;
          } else {
            bool1 = false;
          } 
          return bool1;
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
      public boolean playSegment(String trackPath, String segmentTitle, long startMs, long audibleMs) throws RemoteException {
        boolean bool1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Parcel strings may be null and arrive as null on the other side.
          data.writeString(trackPath);
          data.writeString(segmentTitle);
          data.writeLong(startMs);
          data.writeLong(audibleMs);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            bool1 = true;
          } else {
            bool1 = false;
          } 
          return bool1;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean enqueueTrack(String trackPath, String segmentTitle, int targetPosition) throws RemoteException {
        boolean bool1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          data.writeString(trackPath);
          data.writeString(segmentTitle);
          data.writeInt(targetPosition);
          this.remote.transact(20, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            bool1 = true;
          } else {
            bool1 = false;
          } 
          return bool1;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void removeQueueItem(int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          data.writeInt(index);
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
      public void resumePlayback() throws RemoteException {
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
      public void rewindPlayback() throws RemoteException {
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
      public long getPosition() throws RemoteException {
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
      public void setVolume(int volume) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          data.writeInt(volume);
          this.remote.transact(6, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void setShuffleEnabled(boolean enabled) throws RemoteException {
        // The boolean is sent as 1 or 0. Case 26 turns any nonzero int back into true.
        int i = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          if (enabled) {
            i = 1;
          }
          data.writeInt(i);
          this.remote.transact(26, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean setPlaybackRange(long startMs, long audibleMs, int queuePosition) throws RemoteException {
        boolean bool1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          data.writeLong(startMs);
          data.writeLong(audibleMs);
          data.writeInt(queuePosition);
          this.remote.transact(22, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            bool1 = true;
          } else {
            bool1 = false;
          } 
          return bool1;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public void skipToNext() throws RemoteException {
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
      public void skipToPrevious() throws RemoteException {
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
      public void stopPlayback() throws RemoteException {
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
      public boolean swapQueueItems(int position1, int position2) throws RemoteException {
        boolean bool1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          data.writeInt(position1);
          data.writeInt(position2);
          this.remote.transact(21, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0) {
            bool1 = true;
          } else {
            bool1 = false;
          } 
          return bool1;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
    
    /**
     * Registers this object under the descriptor. This lets queryLocalInterface return it directly
     * to callers in the same process.
     */
    public MusicPlayerServiceStub() {
      attachInterface(this, "com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
    }
    
    /**
     * Wraps a binder from a service connection. A null binder yields null. A binder in this
     * process yields the stub itself, so calls run directly with no Parcel traffic. Anything else
     * yields a proxy.
     */
    public static MusicPlayerServiceInterface asInterface(IBinder obj) {
      if (obj == null)
        return null; 
      IInterface iInterface = obj.queryLocalInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
      // The instanceof check keeps an object registered under the same descriptor but of another
      // type from being cast here.
      if (iInterface != null && iInterface instanceof MusicPlayerServiceInterface)
        return (MusicPlayerServiceInterface)iInterface; 
      return new MusicPlayerServiceProxy(obj);
    }
    
    /**
     * The stub is its own binder. This is the object a bound service hands back to clients.
     */
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // These locals are shared by several cases and reassigned in each one. No value carries over
      // from one transaction to the next.
      boolean bool;
      String[] queuePaths;
      String str1;
      String str2;
      int i;
      int j;
      long l1, l2;
      boolean bool3;
      switch (code) {
        // Unknown codes go to Binder's own handling, which returns false for codes it does not
        // recognise.
        default:
          return super.onTransact(code, data, reply, flags);
        // IBinder.INTERFACE_TRANSACTION: the platform asks for the descriptor. The answer is
        // written without a token check or exception marker.
        case 1598968902:
          reply.writeString("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          return true;
        case 1:
          // Throws SecurityException if the caller's token is not this descriptor, before any
          // argument is read.
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          queuePaths = getQueuePaths();
          reply.writeNoException();
          reply.writeStringArray(queuePaths);
          return true;
        case 2:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          l2 = getPosition();
          reply.writeNoException();
          reply.writeLong(l2);
          return true;
        case 3:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          l1 = getDuration();
          reply.writeNoException();
          reply.writeLong(l1);
          return true;
        case 4:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          str1 = getTitle();
          reply.writeNoException();
          reply.writeString(str1);
          return true;
        case 5:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Case 5 reads trackPath, segmentTitle, startMs and audibleMs in the order playSegment
          // wrote them. l2 holds startMs and l1 holds audibleMs.
          str1 = data.readString();
          str2 = data.readString();
          l2 = data.readLong();
          l1 = data.readLong();
          bool3 = playSegment(str1, str2, l2, l1);
          reply.writeNoException();
          reply.writeInt(bool3 ? 1 : 0);
          return true;
        case 6:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = data.readInt();
          setVolume(i);
          reply.writeNoException();
          return true;
        case 7:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          bool3 = isPlaying();
          reply.writeNoException();
          reply.writeInt(bool3 ? 1 : 0);
          return true;
        case 8:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          bool3 = isPaused();
          reply.writeNoException();
          reply.writeInt(bool3 ? 1 : 0);
          return true;
        case 9:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          skipToNext();
          reply.writeNoException();
          return true;
        case 10:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          clearQueue();
          reply.writeNoException();
          return true;
        case 11:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          skipToPrevious();
          reply.writeNoException();
          return true;
        case 12:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = getCurrentIndex();
          reply.writeNoException();
          reply.writeInt(i);
          return true;
        case 13:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = getQueueSize();
          reply.writeNoException();
          reply.writeInt(i);
          return true;
        case 14:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = getShuffleMode();
          reply.writeNoException();
          reply.writeInt(i);
          return true;
        case 15:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = getRepeatMode();
          reply.writeNoException();
          reply.writeInt(i);
          return true;
        case 16:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = data.readInt();
          removeQueueItem(i);
          reply.writeNoException();
          return true;
        case 17:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          pausePlayback();
          reply.writeNoException();
          return true;
        case 18:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          bool3 = isShuffling();
          reply.writeNoException();
          reply.writeInt(bool3 ? 1 : 0);
          return true;
        case 19:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          bool3 = isRepeating();
          reply.writeNoException();
          reply.writeInt(bool3 ? 1 : 0);
          return true;
        case 20:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          str1 = data.readString();
          str2 = data.readString();
          i = data.readInt();
          bool3 = enqueueTrack(str1, str2, i);
          reply.writeNoException();
          reply.writeInt(bool3 ? 1 : 0);
          return true;
        case 21:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = data.readInt();
          j = data.readInt();
          bool3 = swapQueueItems(i, j);
          reply.writeNoException();
          reply.writeInt(bool3 ? 1 : 0);
          return true;
        case 22:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          // Case 22 reads startMs into l2, audibleMs into l1 and queuePosition into j. This
          // matches the write order in setPlaybackRange.
          l2 = data.readLong();
          l1 = data.readLong();
          j = data.readInt();
          bool3 = setPlaybackRange(l2, l1, j);
          reply.writeNoException();
          reply.writeInt(bool3 ? 1 : 0);
          return true;
        case 23:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          resumePlayback();
          reply.writeNoException();
          return true;
        case 24:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          str1 = getArtPath();
          reply.writeNoException();
          reply.writeString(str1);
          return true;
        case 25:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          str1 = getAlbum();
          reply.writeNoException();
          reply.writeString(str1);
          return true;
        case 26:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = data.readInt();
          // Any nonzero int is treated as true. The proxy only ever sends 1 or 0.
          if (i != 0) {
            bool = true;
          } else {
            bool = false;
          } 
          setShuffleEnabled(bool);
          reply.writeNoException();
          return true;
        case 27:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          bool3 = isLooping();
          reply.writeNoException();
          reply.writeInt(bool3 ? 1 : 0);
          return true;
        case 28:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          releasePlayer();
          reply.writeNoException();
          return true;
        case 29:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          i = getAudioSessionId();
          reply.writeNoException();
          reply.writeInt(i);
          return true;
        case 30:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          fastForwardPlayback();
          reply.writeNoException();
          return true;
        case 31:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          rewindPlayback();
          reply.writeNoException();
          return true;
        case 32:
          data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
          stopPlayback();
          reply.writeNoException();
          return true;
        // Code 33 breaks out of the switch and is handled by the statements after it. Any new case
        // must be placed above this one, or it will take that path too.
        case 33:
          break;
      } 
      // Handles code 33, the getArtist call from the proxy.
      data.enforceInterface("com.renmebex.sonic_classical.musicplayer.MusicPlayerServiceInterface");
      String str6 = getArtist();
      reply.writeNoException();
      reply.writeString(str6);
      return true;
    }
  }
  
  /**
   * The declarations below are the service operations. Their transaction codes are fixed only by
   * the proxy methods and the cases in onTransact, so adding, removing or renumbering one means
   * editing both places.
   */
  void clearQueue() throws RemoteException;
  
  void fastForwardPlayback() throws RemoteException;
  
  int getAudioSessionId() throws RemoteException;
  
  String getAlbum() throws RemoteException;
  
  String getArtPath() throws RemoteException;
  
  String getArtist() throws RemoteException;
  
  int getCurrentIndex() throws RemoteException;
  
  long getDuration() throws RemoteException;
  
  int getQueueSize() throws RemoteException;
  
  String[] getQueuePaths() throws RemoteException;
  
  int getRepeatMode() throws RemoteException;
  
  int getShuffleMode() throws RemoteException;
  
  String getTitle() throws RemoteException;
  
  boolean isLooping() throws RemoteException;
  
  boolean isPaused() throws RemoteException;
  
  boolean isPlaying() throws RemoteException;
  
  boolean isRepeating() throws RemoteException;
  
  boolean isShuffling() throws RemoteException;
  
  void pausePlayback() throws RemoteException;
  
  /**
   * startMs and audibleMs are longs. The proxy writes them after the two strings.
   */
  boolean playSegment(String trackPath, String segmentTitle, long startMs, long audibleMs) throws RemoteException;
  
  boolean enqueueTrack(String trackPath, String segmentTitle, int targetPosition) throws RemoteException;
  
  void removeQueueItem(int index) throws RemoteException;
  
  void releasePlayer() throws RemoteException;
  
  void resumePlayback() throws RemoteException;
  
  void rewindPlayback() throws RemoteException;
  
  long getPosition() throws RemoteException;
  
  void setVolume(int volume) throws RemoteException;
  
  void setShuffleEnabled(boolean enabled) throws RemoteException;
  
  /**
   * Returns the boolean the implementation reports. On the wire it is sent as 1 or 0.
   */
  boolean setPlaybackRange(long startMs, long audibleMs, int queuePosition) throws RemoteException;
  
  void skipToNext() throws RemoteException;
  
  void skipToPrevious() throws RemoteException;
  
  void stopPlayback() throws RemoteException;
  
  boolean swapQueueItems(int position1, int position2) throws RemoteException;
}
