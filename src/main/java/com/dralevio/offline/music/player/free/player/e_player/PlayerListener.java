/*
 * Callback contract through which a player reports state strings, progress as position and
 * duration, track changes of type K, and new audio session ids.
 */
package com.dralevio.offline.music.player.free.player.e_player;

public interface PlayerListener<K> {

    /*
     *
     * state codes:
     * {
     *  _music_playing_,
     *  _music_paused_,
     *  _music_stopped_
     * }
     */
    void onStateChanged(String state);

    void onProgressChanged(int position, int duration);

    void onMusicChanged(K track);

    void onAudioSessionChanged(int session);

}
