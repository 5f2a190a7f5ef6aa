/*
 * Defines a Binder callback interface that reports playback progress, play state, the current
 * Music and the audio session id across process boundaries. Stub is the receiving end: onTransact
 * maps transaction codes 1 to 4 to the four abstract methods, reading each argument from the
 * incoming Parcel. Proxy is the sending end: each method writes the interface token and its
 * arguments in that same order and calls transact with the matching code. asInterface chooses
 * between them, so both ends must keep codes, argument order and the descriptor string identical.
 */
package com.dralevio.offline.music.player.free;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralevio.offline.music.player.free.bean.Music;

public interface IMusicPlayListener extends IInterface {
    /**
     * Sent as two ints, progress first then total; Stub reads them back in that order.
     */
    void onProgressChanged(int progress, int total) throws RemoteException;

    void onPlayStateChanged(String playState) throws RemoteException;

    void onMusicChanged(Music music) throws RemoteException;

    void onAudioSessionChanged(int audioSessionId) throws RemoteException;

    abstract class Stub extends Binder implements IMusicPlayListener {
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface with the same string return this
            // object, so callers in the same process get it directly instead of a Proxy.
            this.attachInterface(this, "com.dralevio.offline.music.player.free.IMusicPlayListener");
        }

        /**
         * A null binder yields null; a binder owned by this process yields the Stub itself; any
         * other binder is wrapped in a Proxy, so its calls go through transact.
         */
        public static IMusicPlayListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.dralevio.offline.music.player.free.IMusicPlayListener");
            if (iin != null && iin instanceof IMusicPlayListener) {
                return (IMusicPlayListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query with the same string that
                    // attachInterface and writeInterfaceToken use.
                    reply.writeString("com.dralevio.offline.music.player.free.IMusicPlayListener");
                    return true;
                }
                case 1: {
                    // Checks the token the Proxy wrote with writeInterfaceToken and throws if a
                    // caller sent a different descriptor, before any argument is read.
                    data.enforceInterface("com.dralevio.offline.music.player.free.IMusicPlayListener");
                    // Java evaluates arguments left to right, so the first readInt becomes
                    // progress and the second total, matching Proxy.onProgressChanged.
                    this.onProgressChanged(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.dralevio.offline.music.player.free.IMusicPlayListener");
                    this.onPlayStateChanged(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.dralevio.offline.music.player.free.IMusicPlayListener");
                    Music _arg0;
                    // The int before the Music is a presence flag: 0 means null with nothing after
                    // it, any other value means a Music follows, mirroring the 1 or 0 Proxy
                    // writes.
                    if (0 != data.readInt()) {
                        _arg0 = Music.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onMusicChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.dralevio.offline.music.player.free.IMusicPlayListener");
                    this.onAudioSessionChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside 1 to 4 fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMusicPlayListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onProgressChanged(int progress, int total) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // The finally block recycles both Parcels even when transact or readException
                // throws, so pooled Parcels are always returned.
                try {
                    _data.writeInterfaceToken("com.dralevio.offline.music.player.free.IMusicPlayListener");
                    _data.writeInt(progress);
                    _data.writeInt(total);
                    // Flags 0 makes this a synchronous call that blocks until the receiver
                    // replies; readException then rethrows any exception reported in the reply.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayStateChanged(String playState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralevio.offline.music.player.free.IMusicPlayListener");
                    _data.writeString(playState);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMusicChanged(Music music) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralevio.offline.music.player.free.IMusicPlayListener");
                    // Writes the presence flag read by the Stub: 1 then the Music's fields, or 0
                    // alone for null.
                    if (music != null) {
                        _data.writeInt(1);
                        music.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAudioSessionChanged(int audioSessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralevio.offline.music.player.free.IMusicPlayListener");
                    _data.writeInt(audioSessionId);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
