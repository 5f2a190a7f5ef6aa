package com.dralevio.offline.music.player.free.player.core;

/**
 * Callback of MusicPlayer; RemotePlayerService turns each call into its play state.
 */
public interface PlayerListener {

    void onPlaying();

    void onPaused();

    void onStopped();

    void onCompletion();

    void onError();

}
