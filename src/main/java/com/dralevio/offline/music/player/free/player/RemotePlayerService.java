/*
 * Owns the playlist and playback state and exposes them through the Bridge binder returned from
 * onBind. Clients fill the playlist and call playAt, next or previous. playAt hands the track's
 * url to a MusicPlayer created on first use. The player's callbacks update playState, start or
 * stop a one-second progress ticker, and pick the next track on completion or error. Track, state
 * and progress changes go to every registered IMusicPlayListener through a RemoteCallbackList,
 * each broadcast under a lock on that list. currentIndex, currentMusic, playState and playMode are
 * shared by the binder methods, the player callbacks and the ticker.
 */
package com.dralevio.offline.music.player.free.player;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.dralevio.offline.music.player.free.Bridge;
import com.dralevio.offline.music.player.free.IMusicPlayListener;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.player.core.MusicPlayer;
import com.dralevio.offline.music.player.free.player.core.PlayerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class RemotePlayerService extends Service {

    /**
     * Binder methods that clients call. Most delegate to the service methods below, while
     * getCurrentMusic, getPlayState and setPlayMode use the fields directly. Calls from another
     * process run on binder threads.
     */
    private Bridge.Stub bridgeStub = new Bridge.Stub() {
        public void setPlaylist(List<Music> list) throws RemoteException {
            RemotePlayerService.this.setPlaylist(list);
        }

        public List<Music> getMusicList() throws RemoteException {
            return RemotePlayerService.this.playlist;
        }

        public void playAt(int index) throws RemoteException {
            RemotePlayerService.this.playAt(index);
        }

        public void previous() throws RemoteException {
            RemotePlayerService.this.previous();
        }

        public void togglePlayPause() throws RemoteException {
            RemotePlayerService.this.togglePlayPause();
        }

        public void seekTo(int msec) throws RemoteException {
            RemotePlayerService.this.seekTo(msec);
        }

        public void stop() throws RemoteException {
            RemotePlayerService.this.stop();
        }

        public void next() throws RemoteException {
            RemotePlayerService.this.next();
        }

        public Music getCurrentMusic() throws RemoteException {
            return currentMusic;
        }

        public String getPlayState() throws RemoteException {
            return playState;
        }

        public void setPlayMode(String mode) throws RemoteException {
            // Only null is rejected; any other string is stored. next and previous treat an
            // unknown mode like single mode and replay the current index.
            if (mode == null) return;
            playMode = mode;
        }

        public void removeMusic(Music music) throws RemoteException {
            RemotePlayerService.this.removeMusic(music);
        }

        public void clearPlaylist() throws RemoteException {
            RemotePlayerService.this.clearPlaylist();
        }

        public void addNext(Music music) throws RemoteException {
            // Inserts right after the current track, or at the end when the current track was the
            // last and has been removed; on an empty playlist it adds the track and starts it.
            try {
                if (playlist.size() > 0)
                    playlist.add(Math.min(currentIndex + 1, playlist.size()), music);
                else {
                    playlist.add(music);
                    playAt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Playback starts, at index 0, only when the playlist was empty; otherwise the track just
        // goes to the end.
        public void enqueue(Music music) throws RemoteException {
            if (playlist.size() > 0)
                playlist.add(music);
            else {
                playlist.add(music);
                playAt(0);
            }
        }

        // Same rule as enqueue, applied to a whole list.
        public void addMusics(List<Music> musics) throws RemoteException {
            if (playlist.size() > 0)
                playlist.addAll(musics);
            else {
                playlist.addAll(musics);
                playAt(0);
            }
        }

        public List<String> getUpcomingPics() throws RemoteException {
            return RemotePlayerService.this.getUpcomingPics();
        }

        @Override
        public int getAudioSessionId() throws RemoteException {
            return RemotePlayerService.this.getAudioSessionId();
        }

        public void registerListener(IMusicPlayListener listener) throws RemoteException {
            try {
                listeners.register(listener);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        public void unregisterListener(IMusicPlayListener listener) throws RemoteException {
            try {
                listeners.unregister(listener);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setFadeDuration(long duration) throws RemoteException {
        }
    };

    /**
     * Stays null until the first playAt, so stop, togglePlayPause, seekTo and getAudioSessionId do
     * nothing or return -1 before then.
     */
    private MusicPlayer player = null;
    private ArrayList<Music> playlist = new ArrayList<>();
    /**
     * -1 until a track is chosen; next in cycle mode from -1 goes to index 0.
     */
    private int currentIndex = -1;
    private Music currentMusic = null;
    private String playState = "_music_stopped_";
    /**
     * This default matches the default BridgeService reads from Prefs.
     */
    private String playMode = "_music_mode_cycle_";
    private Random random = new Random();
    /**
     * Created on the thread that builds the service, the main thread, so the progress ticker runs
     * there.
     */
    private Handler handler = new Handler();
    /**
     * RemoteCallbackList drops callbacks whose process dies, without help from this code.
     */
    private RemoteCallbackList<IMusicPlayListener> listeners = new RemoteCallbackList<>();
    private PlayerListener playerListener = new PlayerListener() {
        public void onPlaying() {
            failures = 0;
            playState = "_music_playing_";
            // post has no delay, so the first progress report goes out at once and then one
            // follows every second.
            handler.post(progressTicker);
            broadcastState();
        }

        public void onPaused() {
            handler.removeCallbacks(progressTicker);
            playState = "_music_paused_";
            broadcastState();
        }

        public void onStopped() {
            handler.removeCallbacks(progressTicker);
            playState = "_music_stopped_";
            broadcastState();
        }

        public void onCompletion() {
            // Completion advances by the play mode; single mode replays the same index.
            handler.removeCallbacks(progressTicker);
            next();
        }

        public void onError() {
            handler.removeCallbacks(progressTicker);
            // An error moves on by the play mode, but single mode goes to the following track
            // instead of retrying; once every track has failed in a row, playback stops.
            if (++failures >= playlist.size()) {
                failures = 0;
                onStopped();
            } else if (playMode.equals("_music_mode_single_")) {
                // Example: with 3 tracks and currentIndex 2, the next attempt is index 0.
                playAt(currentIndex + 1 < playlist.size() ? currentIndex + 1 : 0);
            } else {
                next();
            }
        }
    };

    /**
     * Tracks that failed one after another since the last one that played.
     */
    private int failures = 0;

    /**
     * Reused and cleared on every getUpcomingPics call, so callers get the same list object each
     * time.
     */
    private List<String> upcomingPics = new ArrayList<>();

    @Nullable
    public IBinder onBind(Intent intent) {
        return bridgeStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /* Start the nanny service. */
        startService(new Intent(this, PlayNannyService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing plays or reports once the service is gone.
        handler.removeCallbacks(progressTicker);
        if (player != null)
            player.release();
        // kill unregisters every callback, so later broadcasts reach no one.
        listeners.kill();
    }

    /**
     * Creates the single MusicPlayer on first use, wired to playerListener.
     */
    public MusicPlayer getPlayer() {
        if (player == null)
            player = new MusicPlayer(playerListener);
        return player;
    }

    /**
     * Replaces the contents but leaves currentIndex, currentMusic and the playing track as they
     * are. Nothing starts playing.
     */
    public void setPlaylist(List<Music> list) {
        if (list == null)
            return;
        if (list.size() < 0)
            return;
        if (playlist.size() > 0)
            playlist.clear();
        playlist.addAll(list);
    }

    /**
     * Sets the index and the track before playing them. An out-of-range index, such as 5 with
     * three tracks or -1, throws and is retried at 0. The finally block broadcasts the track for
     * each call, including the retry. With an empty playlist nothing plays, but the current track,
     * if any, is broadcast again.
     */
    public void playAt(int index) {
        try {
            if (playlist.size() > 0) {
                currentIndex = index;
                currentMusic = playlist.get(index);
                getPlayer().play(this, currentMusic.url);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            currentIndex = 0;
            playAt(currentIndex);
        } finally {
            broadcastMusic();
        }
    }

    public void stop() {
        try {
            if (player != null)
                player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycle mode stops at the first track instead of wrapping, so from index 0 it replays index 0.
     * Single mode keeps the index, so the same track restarts.
     */
    public void previous() {
        if (playMode.equals("_music_mode_cycle_")) {
            currentIndex -= 1;
            if (currentIndex < 0) {
                currentIndex = 0;
            }
        } else if (playMode.equals("_music_mode_random_")) {
            // An empty playlist gives index 0, which playAt ignores.
            currentIndex = random.nextInt(Math.max(1, playlist.size()));
        } else if (playMode.equals("_music_mode_single_")) {
        }
        playAt(currentIndex);
    }

    /**
     * Cycle mode wraps: with three tracks, index 2 goes to 0. Random mode may pick the same index
     * again.
     */
    public void next() {
        if (playMode.equals("_music_mode_cycle_")) {
            currentIndex += 1;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
        } else if (playMode.equals("_music_mode_random_")) {
            currentIndex = random.nextInt(Math.max(1, playlist.size()));
        } else if (playMode.equals("_music_mode_single_")) {
        }
        playAt(currentIndex);
    }

    /**
     * Does nothing until a track has been played once, because the player is created by playAt.
     */
    public void togglePlayPause() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.resume();
            }
        }
    }

    public void seekTo(int msec) {
        if (player != null)
            player.seekTo(msec);
    }

    /**
     * Compares each track's id with equals. Removing the current track leaves currentIndex
     * unchanged, so it then points at the following track, or one past the end if the removed
     * track was last. The removed track is not stopped here.
     */
    public void removeMusic(Music music) {
        if (music == null)
            return;
        try {
            Iterator<Music> iterator = playlist.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Music current = iterator.next();
                // Matches by id and removes only the first match; one before the current track
                // moves currentIndex back, so it keeps pointing at the same track.
                if (current.id.equals(music.id)) {
                    iterator.remove();
                    if (index < currentIndex) currentIndex--;
                    return;
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback only if there were tracks. currentIndex and currentMusic are left as they
     * were.
     */
    public void clearPlaylist() {
        if (playlist.size() > 0) {
            playlist.clear();
            stop();
        }
    }

    /**
     * Collects the pic of up to two tracks after the current one, wrapping to the start. Example:
     * five tracks with currentIndex 4 give tracks 0 and 1. Two tracks give one entry, and one
     * track or none gives an empty list.
     */
    public List<String> getUpcomingPics() {
        if (upcomingPics.size() > 0)
            upcomingPics.clear();
        try {
            if (null == playlist)
                return null;
            int count = 2;
            if (playlist.size() < 3) {
                count = playlist.size() - 1;
            }
            for (int i = this.currentIndex, j = 0; j < count; j++) {
                i++;
                if (i >= playlist.size() || i < 0) {
                    i = 0;
                }
                upcomingPics.add(playlist.get(i).pic);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return upcomingPics;
    }

    private int getAudioSessionId() {
        if (player != null)
            return player.getAudioSessionId();
        return -1;
    }

    /**
     * All three broadcast methods lock the list, because RemoteCallbackList allows only one
     * broadcast at a time and each beginBroadcast must be matched by finishBroadcast. A
     * RemoteException from one listener is printed, and the remaining listeners still get the
     * event.
     */
    private void broadcastProgress() {
        try {
            synchronized (listeners) {
                int n = listeners.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        IMusicPlayListener listener = listeners.getBroadcastItem(i);
                        // player is non-null here because the ticker only starts from onPlaying,
                        // after playAt has created it.
                        listener.onProgressChanged(player.getCurrentPosition(), player.getDuration());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                listeners.finishBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reposts itself every 1000 ms until a pause, stop, completion, error or onDestroy removes it.
     */
    private Runnable progressTicker = new Runnable() {
        public void run() {
            broadcastProgress();
            handler.postDelayed(progressTicker, 1000);
        }
    };

    private void broadcastState() {
        try {
            synchronized (listeners) {
                int n = listeners.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        IMusicPlayListener listener = listeners.getBroadcastItem(i);
                        listener.onPlayStateChanged(playState);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                listeners.finishBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastMusic() {
        try {
            // Listeners get the result of clone, not the field itself. If no track is current, the
            // exception is caught and nothing is sent.
            Music copy = currentMusic.clone();
            synchronized (listeners) {
                int n = listeners.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        IMusicPlayListener listener = listeners.getBroadcastItem(i);
                        listener.onMusicChanged(copy);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                listeners.finishBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
