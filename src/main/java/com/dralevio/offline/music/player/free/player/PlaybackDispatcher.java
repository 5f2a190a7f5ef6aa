/*
 * Process-wide singleton that fans playback events out to registered PlaybackListener objects.
 * BridgeService's player callback calls the dispatch methods, and any code can add or remove
 * itself as a listener.
 */
package com.dralevio.offline.music.player.free.player;

import com.dralevio.offline.music.player.free.bean.Music;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PlaybackDispatcher {

    private static PlaybackDispatcher instance = null;

    /**
     * Double-checked creation: the first call makes the single instance, which nothing here ever
     * clears.
     */
    public static PlaybackDispatcher getInstance() {
        if (instance == null) {
            synchronized (PlaybackDispatcher.class) {
                if (null == instance) {
                    instance = new PlaybackDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Events come from binder threads while screens add and remove themselves on the main thread,
     * so each dispatch walks a snapshot of the list.
     */
    private CopyOnWriteArrayList<PlaybackListener> listeners = new CopyOnWriteArrayList<>();

    private PlaybackDispatcher() {
    }

    /**
     * Null and already registered listeners are ignored, so each listener receives each event
     * once.
     */
    public void addListener(PlaybackListener listener) {
        if (null == listener)
            return;
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(PlaybackListener listener) {
        if (null == listener)
            return;
        listeners.remove(listener);
    }

    /**
     * Listeners run one after another on the calling thread, in the order they were added. An
     * exception from one is not caught here, so the listeners after it miss that event.
     */
    public void dispatchProgress(int msec, int duration) {
        for (PlaybackListener listener : listeners) {
            listener.onProgress(msec, duration);
        }
    }

    public void dispatchState(String state) {
        for (PlaybackListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public void dispatchMusic(Music music) {
        for (PlaybackListener listener : listeners) {
            listener.onMusicChanged(music);
        }
    }

    public void dispatchAudioSession(int audioSessionId) {
        for (PlaybackListener listener : listeners) {
            listener.onAudioSessionChanged(audioSessionId);
        }
    }

    /**
     * Callbacks run on whichever thread calls a dispatch method, which is not necessarily the main
     * thread.
     */
    public interface PlaybackListener {
        void onProgress(int msec, int duration);

        void onStateChanged(String state);

        void onMusicChanged(Music music);

        void onAudioSessionChanged(int audioSessionId);
    }
}
