/*
 * Bound service that exposes playback through the Bridge AIDL stub, forwarding each call to a
 * PlaylistManager that alternates between two AbstractPlayer instances. Both players report to one
 * callback, which records the latest state string and fans every event out to the registered
 * IMusicPlayListener clients. Each event carries a numeric type code. onCreate builds the players
 * and the playlist and attaches audio effects to the first player that will play. Each new audio
 * session id then tears the effects down and rebuilds them on that session. onDestroy releases the
 * players, the playlist and the four effect controllers.
 */
package com.dralevio.offline.music.player.free.player.e_player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.dralevio.offline.music.player.free.Bridge;
import com.dralevio.offline.music.player.free.IMusicPlayListener;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.player.PlayNannyService;
import com.dralevio.offline.music.player.free.util.MainHandler;
import com.dralevio.offline.music.player.free.util.Prefs;
import com.dralevio.offline.music.player.free.util.audiofx.BassBoostController;
import com.dralevio.offline.music.player.free.util.audiofx.EqualizerConfig;
import com.dralevio.offline.music.player.free.util.audiofx.EqualizerController;
import com.dralevio.offline.music.player.free.util.audiofx.ReverbController;
import com.dralevio.offline.music.player.free.util.audiofx.VirtualizerController;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote Music Player Service.
 *
 */
public class ERemotePlayerService extends Service {

    // AIDL stub
    private Bridge.Stub binder = new Bridge.Stub() {

        @Override
        public void setPlaylist(List<Music> list) throws RemoteException {
            // PlaylistManager ignores a null or empty list, so the previous playlist stays in
            // place.
            if (null != playlist) {
                playlist.setPlaylist((ArrayList<Music>) list);
            }
        }

        @Override
        public List<Music> getMusicList() throws RemoteException {
            if (null != playlist) {
                return playlist.getPlaylist();
            }
            // null only after onDestroy has released the playlist.
            return null;
        }

        @Override
        public void playAt(int index) throws RemoteException {
            if (null != playlist) {
                playlist.playAt(index);
            }
        }

        @Override
        public void previous() throws RemoteException {
            if (null != playlist) {
                playlist.previous();
            }
        }

        @Override
        public void next() throws RemoteException {
            if (null != playlist) {
                playlist.next();
            }
        }

        @Override
        public void togglePlayPause() throws RemoteException {
            // toggles between playing and paused; restarts the current index when stopped.
            if (null != playState) {
                // playState holds the last state a player reported; any other string, or null,
                // does nothing.
                if (playState.equals("_music_playing_")) {
                    if (null != playlist) {
                        playlist.pause();
                    }
                } else if (playState.equals("_music_paused_")) {
                    if (null != playlist) {
                        playlist.resume();
                    }
                } else if (playState.equals("_music_stopped_")) {
                    if (null != playlist) {
                        // Goes through the stub's own playAt, so an index of -1, meaning nothing
                        // has played yet, is rejected there and nothing starts.
                        playAt(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void seekTo(int msec) throws RemoteException {
            if (null != playlist) {
                playlist.seekTo(msec);
            }
        }

        @Override
        public void stop() throws RemoteException {
            if (null != playlist) {
                playlist.stop();
            }
        }

        @Override
        public Music getCurrentMusic() throws RemoteException {
            // Any exception is logged and the caller receives null, as it would if nothing were
            // playing.
            try {
                if (null != playlist) {
                    return playlist.getCurrentMusic();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getPlayState() throws RemoteException {
            // "_music_stopped_" until a player reports its first state change.
            return playState;
        }

        @Override
        public void setPlayMode(String mode) throws RemoteException {
            if (null != playlist) {
                playlist.setPlayMode(mode);
            }
        }

        @Override
        public void removeMusic(Music music) throws RemoteException {
            if (null != playlist) {
                playlist.removeMusic(music);
            }
        }

        @Override
        public void clearPlaylist() throws RemoteException {
            if (null != playlist) {
                playlist.clear();
            }
        }

        @Override
        public void addNext(Music music) throws RemoteException {
            if (null != playlist) {
                playlist.addNext(music);
            }
        }

        @Override
        public void enqueue(Music music) throws RemoteException {
            if (null != playlist) {
                playlist.addMusic(music);
            }

        }

        @Override
        public void addMusics(List<Music> list) throws RemoteException {
            if (null != playlist) {
                playlist.addAllMusic(list);
            }
        }


        @Override
        public int getAudioSessionId() throws RemoteException {
            // -1 after the playlist is released, the same value a player returns when it has no
            // MediaPlayer.
            return null != playlist ? playlist.getAudioSessionId() : -1;
        }

        @Override
        public void setFadeDuration(long duration) throws RemoteException {
            if (null != playlist) {
                playlist.setFadeDuration(duration);
            }
        }

        @Override
        public List<String> getUpcomingPics() throws RemoteException {
            // Always null; no upcoming pictures are provided.
            return null;
        }

        @Override
        public void registerListener(IMusicPlayListener listener) throws RemoteException {
            // A null listener is ignored instead of being passed to the callback list.
            if (null != listener) {
                listeners.register(listener);
            }

        }

        @Override
        public void unregisterListener(IMusicPlayListener listener) throws RemoteException {
            if (null != listener) {
                listeners.unregister(listener);
            }
        }
    };

    /**
     * RemoteCallbackList drops a client whose process dies, so the broadcast loop only sees live
     * binders.
     */
    private RemoteCallbackList<IMusicPlayListener> listeners = new RemoteCallbackList<>();

    private AbstractPlayer playerA = null;
    private AbstractPlayer playerB = null;
    private AbstractPlayer[] players = null;
    private PlaylistManager playlist = null;

    /**
     * Read by togglePlayPause() and returned by getPlayState.
     */
    private String playState = "_music_stopped_";
    /**
     * Created on the first initEffects call and reloaded on every later one.
     */
    private EqualizerConfig effects = null;

    /**
     * Shared by both players, so a broadcast does not say which player raised the event.
     */
    private PlayerListener playerCallback = new PlayerListener<Music>() {
        @Override
        public void onStateChanged(String playState) {
            // handle the broadcast of current play state.
            ERemotePlayerService.this.playState = playState;
            // The state is stored before the broadcast, so togglePlayPause already sees it when a
            // client reacts.
            broadcastState(0, playState, -1, -1, null, -1);
        }

        @Override
        public void onProgressChanged(int currentPosition, int duration) {
            // handle the broadcast of progress.
            broadcastState(1, null, currentPosition, duration, null, -1);
        }

        @Override
        public void onMusicChanged(Music current) {
            // handle the broadcast of current music.
            broadcastState(2, null, -1, -1, current, -1);
        }

        @Override
        public void onAudioSessionChanged(int audioSessionId) {
            try {
                // If an effect is unsupported the failure is logged and the new session id is
                // still broadcast.
                initEffects(audioSessionId);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
            broadcastState(3, null, -1, -1, null, audioSessionId);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init player and playlists.
        initPlayers();

        MainHandler.getInstance();
        // start the music nanny.
        startService(new Intent(this, PlayNannyService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release the resources.
        releasePlayers();
    }

    private void initPlayers() {

        playerA = new AbstractPlayer() {
            @Override
            protected void onPlaybackEnded() {
                // playlist manager should get the control back.
                if (null != playlist) {
                    // Both players advance the playlist both on completion and on error, following
                    // the current play mode.
                    playlist.next();
                }
            }
        };
        playerA.setListener(playerCallback);

        playerB = new AbstractPlayer() {
            @Override
            protected void onPlaybackEnded() {
                if (null != playlist) {
                    playlist.next();
                }
            }
        };
        playerB.setListener(playerCallback);

        try {
            // playerB gets the first effects because PlaylistManager starts with activePlayerIndex
            // 1, so its first play() loads into playerB; playerB's constructor ran before its
            // listener was set, so the callback never heard this session id.
            initEffects(playerB.getAudioSessionId());
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        players = new AbstractPlayer[]{playerA, playerB};

        playlist = new PlaylistManager();
        playlist.setPlayers(players);
    }

    private void releasePlayers() {
        // All steps share one try, so an exception at any step is logged and the steps after it
        // are skipped.
        try {
            playerA.setListener(null);
            playerA.release();
            playerA = null;
            playerB.setListener(null);
            playerB.release();
            playerB = null;
            playlist.release();
            playlist = null;
            listeners = null;
            BassBoostController.getInstance().release();
            EqualizerController.getInstance().release();
            ReverbController.getInstance().release();
            VirtualizerController.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized because RemoteCallbackList broadcasts cannot overlap; type 0 is the state, 1
     * the progress, 2 the track and 3 the session id, and the arguments a type does not use are
     * passed as -1 or null.
     */
    private synchronized void broadcastState(int type, String state, int progress, int max, Music current, int audioSessionId) {
        // 开始广播
        int len = listeners.beginBroadcast();
        for (int i = 0; i < len; i++) {
            try {
                if (type == 0) {
                    // notifying the play state changed.
                    listeners.getBroadcastItem(i).onPlayStateChanged(state);
                } else if (type == 1) {
                    // notifying the play progress changed.
                    listeners.getBroadcastItem(i).onProgressChanged(progress, max);
                } else if (type == 2) {
                    // notifying the music changed.
                    listeners.getBroadcastItem(i).onMusicChanged(current);
                } else if (type == 3) {
                    // notifying the audio session changed.
                    listeners.getBroadcastItem(i).onAudioSessionChanged(audioSessionId);
                }
            } catch (RemoteException e) {
                // A failing client is logged and the loop goes on to the remaining ones.
                e.printStackTrace();
            }
        }
        // 结束广播
        listeners.finishBroadcast();
    }

    private void initEffects(int audioSessionId) throws UnsupportedOperationException {
        if (null == effects) {
            effects = new EqualizerConfig();
        }
        try {
            // A load failure is logged, and the controllers are then built from whatever the
            // config already holds.
            effects.load(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // reset all.
        BassBoostController.getInstance().release();
        EqualizerController.getInstance().release();
        ReverbController.getInstance().release();
        VirtualizerController.getInstance().release();

        // init all.
        BassBoostController.getInstance().init(effects, audioSessionId);
        EqualizerController.getInstance().init(effects, audioSessionId);
        ReverbController.getInstance().init(effects, audioSessionId);

        // enable all.
        boolean enabled = Prefs.getBoolean(this, "_key_equalizer_", true);

        BassBoostController.getInstance().setEnabled(enabled);
        EqualizerController.getInstance().setEnabled(enabled);
        ReverbController.getInstance().setEnabled(enabled);
        // The virtualizer comes last, so a device without one still gets the effects above.
        VirtualizerController.getInstance().init(effects, audioSessionId);
        VirtualizerController.getInstance().setEnabled(enabled);
    }
}
