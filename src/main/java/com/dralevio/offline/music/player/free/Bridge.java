/*
 * Defines the Binder interface through which clients drive a music player: playlist edits,
 * transport controls, seeking, fade length, state queries and listener registration. Stub is the
 * receiving side: onTransact checks the interface token, reads the arguments for each numbered
 * code, calls the matching abstract method and writes a no-exception header followed by any
 * result. Proxy is the sending side: each method packs the token and arguments into a Parcel,
 * makes a blocking transact call on the remote binder, rethrows any exception the other side
 * reported and unpacks the result. asInterface picks between the object itself and a Proxy, so
 * callers never see which side they hold.
 */
package com.dralevio.offline.music.player.free;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralevio.offline.music.player.free.bean.Music;

import java.util.List;

/**
 * Binder contract between the bridge client and the player services. Transaction codes 1 to 21
 * and the order in which arguments are written must stay the same in Stub.onTransact and Proxy.
 */
public interface Bridge extends IInterface {
    /**
     * Over a Proxy a null list is written as a null marker and arrives at the implementation as
     * null, not as an empty list.
     */
    void setPlaylist(List<Music> list) throws RemoteException;

    /**
     * Across processes the caller gets a new list rebuilt from the reply Parcel; through a local
     * Stub it gets whatever object the implementation returns.
     */
    List<Music> getMusicList() throws RemoteException;

    /**
     * The index is sent as a plain int; this interface does no range check, so the implementation
     * must handle values outside the playlist.
     */
    void playAt(int index) throws RemoteException;

    void previous() throws RemoteException;

    void next() throws RemoteException;

    void togglePlayPause() throws RemoteException;

    void stop() throws RemoteException;

    /**
     * May return null; the reply carries a 1 or 0 flag ahead of the Music so that null can cross
     * the Binder.
     */
    Music getCurrentMusic() throws RemoteException;

    String getPlayState() throws RemoteException;

    void clearPlaylist() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    void setPlayMode(String mode) throws RemoteException;

    void removeMusic(Music music) throws RemoteException;

    void addNext(Music music) throws RemoteException;

    void enqueue(Music music) throws RemoteException;

    /**
     * Position in milliseconds as an int, so the furthest reachable position is about 24.8 days.
     */
    void seekTo(int msec) throws RemoteException;

    /**
     * Sent as a long, unlike seekTo, and read back with readLong; the two sides must keep those
     * types matched.
     */
    void setFadeDuration(long duration) throws RemoteException;

    /**
     * Only the listener's binder crosses; the receiving side rebuilds a listener object from it.
     */
    void registerListener(IMusicPlayListener listener) throws RemoteException;

    void unregisterListener(IMusicPlayListener listener) throws RemoteException;

    void addMusics(List<Music> list) throws RemoteException;

    List<String> getUpcomingPics() throws RemoteException;

    /**
     * The attachInterface call in the constructor is what lets queryLocalInterface in asInterface
     * find this object when the caller shares its process.
     */
    abstract class Stub extends Binder implements Bridge {
        /**
         * Proxy writes this token at the head of each request and Stub checks it with
         * enforceInterface, so both sides must hold the identical string.
         */
        private static final String DESCRIPTOR = "com.dralevio.offline.music.player.free.Bridge";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder, for example from a service that is not connected, gives null rather than
         * a Proxy around nothing.
         */
        public static Bridge asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The local object is returned as it is when the binder lives in this process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof Bridge) {
                return (Bridge) iin;
            }
            // Any other binder, including one from another process, is wrapped so that each call
            // is marshalled.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so no separate Binder object exists for a service
            // object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads exactly what the matching Proxy method wrote, in the same order; a
            // mismatch shifts every later read in the Parcel.
            switch (code) {
                // The system's descriptor query is answered without enforceInterface, because that
                // request carries no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    // enforceInterface throws a SecurityException when the token differs, so a
                    // request built for another interface never reaches setPlaylist.
                    data.enforceInterface(DESCRIPTOR);
                    this.setPlaylist(data.createTypedArrayList(Music.CREATOR));
                    // The header is written only after the call returns; Proxy's readException
                    // consumes it before reading anything else.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    List<Music> _result = this.getMusicList();
                    reply.writeNoException();
                    // The result comes after the header, matching the order in which getMusicList
                    // in Proxy reads them.
                    reply.writeTypedList(_result);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    this.playAt(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    this.previous();
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    this.next();
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    this.togglePlayPause();
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    Music _result = this.getCurrentMusic();
                    reply.writeNoException();
                    // A 1 flag followed by the Music, or a lone 0 for null, since writeToParcel
                    // cannot be called on null.
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells Music that it is being written as a
                        // return value rather than as an argument.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPlayState();
                    reply.writeNoException();
                    // writeString also carries null, so a null play state reaches the caller as
                    // null.
                    reply.writeString(_result);
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearPlaylist();
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getAudioSessionId();
                    reply.writeNoException();
                    // The int is read back by readInt in Proxy.getAudioSessionId right after the
                    // header.
                    reply.writeInt(_result);
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setPlayMode(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    // The flag written by Proxy decides whether a Music follows; for
                    // removeMusic(null) the Parcel holds only a 0 and the implementation receives
                    // null.
                    this.removeMusic((0 != data.readInt()) ? Music.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    this.addNext((0 != data.readInt()) ? Music.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    this.enqueue((0 != data.readInt()) ? Music.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 16: {
                    data.enforceInterface(DESCRIPTOR);
                    this.seekTo(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 17: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setFadeDuration(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder arrives as null, and asInterface of null is null, so
                    // registerListener can receive null.
                    this.registerListener(IMusicPlayListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 19: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterListener(IMusicPlayListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same encoding as setPlaylist; only the method called differs.
                    this.addMusics(data.createTypedArrayList(Music.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = this.getUpcomingPics();
                    reply.writeNoException();
                    // writeStringList is paired with createStringArrayList in
                    // Proxy.getUpcomingPics.
                    reply.writeStringList(_result);
                    return true;
                }
                default:
                    // Codes not listed here go to Binder, which handles the system codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each method obtains two Parcels, writes the token and its arguments, calls transact with
         * flags 0 so it blocks until the reply comes, reads the header and result, and recycles
         * both Parcels in finally.
         */
        private static class Proxy implements Bridge {
            /**
             * The binder that every call on this Proxy is sent through.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the Proxy, so passing it on hands over
                // the same connection.
                return remote;
            }

            @Override
            public void setPlaylist(List<Music> list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // The reply Parcel is taken even for void methods, because readException still
                // needs the header.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(list);
                    // Flags 0 makes this a two-way call: the thread waits for the other side, so
                    // calling it from the main thread blocks the UI for the length of the remote
                    // method.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception that the other side wrote in place of the no-exception
                    // header.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<Music> getMusicList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new ArrayList from the reply; a null list written by the other side
                    // comes back as null.
                    return _reply.createTypedArrayList(Music.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void playAt(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int follows the token directly, which is where case 3 in onTransact
                    // reads it.
                    _data.writeInt(index);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void previous() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token; the code alone selects previous.
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void next() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void togglePlayPause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Music getCurrentMusic() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    // Reads the flag written by case 8: 1 means a Music follows, 0 gives null.
                    return (0 != _reply.readInt()) ? Music.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPlayState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException, so an exception on the other side is thrown before
                    // any play state is read.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearPlaylist() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAudioSessionId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    // The session id is the only value in the reply after the header.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPlayMode(String mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null mode is written as the null marker and arrives as null.
                    _data.writeString(mode);
                    remote.transact(12, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeMusic(Music music) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag that case 13 checks before reading a Music.
                    if (music != null) {
                        _data.writeInt(1);
                        music.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(13, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addNext(Music music) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (music != null) {
                        _data.writeInt(1);
                        // Flags 0 here, unlike the return value flag used by case 8, because this
                        // Music is an argument.
                        music.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(14, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enqueue(Music music) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (music != null) {
                        _data.writeInt(1);
                        // Same null-flag layout as removeMusic and addNext; only the transaction
                        // code differs.
                        music.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(15, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void seekTo(int msec) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as int, to match readInt in case 16.
                    _data.writeInt(msec);
                    remote.transact(16, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFadeDuration(long duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeLong is paired with readLong in case 17; writing an int here would
                    // misalign the read.
                    _data.writeLong(duration);
                    remote.transact(17, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(IMusicPlayListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, and Stub turns that back into
                    // null.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(18, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(IMusicPlayListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding as registerListener, sent with code 19.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(19, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addMusics(List<Music> list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The list is written with the same layout as setPlaylist so that case 20 can
                    // read it with createTypedArrayList.
                    _data.writeTypedList(list);
                    remote.transact(20, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getUpcomingPics() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(21, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds the list written by writeStringList in case 21.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
