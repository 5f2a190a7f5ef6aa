/*
 * Wraps one lazily created MediaPlayer that plays either a local file path or an http address
 * routed through the shared proxy cache, and reports each outcome to a PlayerListener. play()
 * checks the url, resets the player, installs error, completion and prepared callbacks, sets the
 * data source and prepares asynchronously. Sound starts only in the prepared callback. The pause,
 * stop and seek controls act only while audio is playing. The query methods fall back to 0 or -1
 * when there is no player or nothing is playing. After release() the next play() builds a new
 * player through reset().
 */
package com.dralevio.offline.music.player.free.player.core;

import android.content.Context;
import android.media.MediaPlayer;

import com.dralevio.offline.music.player.free.player.simple.CacheHolder;

import java.io.FileInputStream;
import java.io.IOException;

public final class MusicPlayer {

    /**
     * Created by reset() and set back to null by release(), so every method except play checks it
     * for null before use; play calls reset first.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * May be null; every callback site checks it before calling.
     */
    public PlayerListener listener = null;

    public MusicPlayer(PlayerListener listener){
        this.listener = listener;
    }

    /**
     * With no player yet it creates one; otherwise it stops a playing track and returns the player
     * to its idle state, the only state in which setDataSource is accepted.
     */
    public void reset(){
        if(null == mediaPlayer) {

            mediaPlayer = new MediaPlayer();

        } else{

            if(mediaPlayer.isPlaying())
                mediaPlayer.stop();

            mediaPlayer.reset();

        }
    }

    public void play(Context context, String url){

        // A null or empty url reports onError and returns before reset(), so a track that is
        // already playing keeps playing.
        if(null == url){

            if(null != listener)
                listener.onError();

            return;

        }

        if(url.equals("")){

            if(null != listener)
                listener.onError();

            return;

        }

        // Must come before setDataSource, because a player that already holds a source rejects a
        // new one.
        reset();

        // Returning true keeps MediaPlayer from also calling the completion listener, so the
        // callback sees onError alone.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                if(null != listener)
                    listener.onError();

                return true;

            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                if( null != listener)
                    listener.onCompletion();

            }
        });

        // The track starts only once preparation finishes, and onPlaying is reported from here.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                mp.start();

                if( null != listener)
                    listener.onPlaying();

            }
        });

        try {

            // 网络地址通过缓存代理播放
            if( url.toLowerCase().startsWith("http")){

                mediaPlayer.setDataSource(CacheHolder.getCache(context).getProxyUrl(url));

            } else{

                // Closing the stream is fine because MediaPlayer holds its own copy of the
                // descriptor; it is closed when setDataSource fails too.
                try (FileInputStream fileInputStream = new FileInputStream(url)) {
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                }

            }

            // Returns at once; the track starts later in the prepared callback, or onError fires
            // through the error listener.
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            // Failures while setting up are reported as onError, as a failed track would be.
            e.printStackTrace();
            if(null != listener)
                listener.onError();
        } catch (IllegalStateException e){

            // Raised when setDataSource or prepareAsync is called in a state the player does not
            // allow.
            e.printStackTrace();
            if(null != listener)
                listener.onError();

        }
    }
    /**
     * onPlaying is skipped when resume() throws IllegalStateException.
     */
    public void resume() {

        try {

            if(null != mediaPlayer){

                // Not guarded by isPlaying, so calling resume while a track already plays reports
                // onPlaying a second time.
                mediaPlayer.start();

                if(null != listener)
                    listener.onPlaying();

            }

        } catch (IllegalStateException e) {

            e.printStackTrace();

        }

    }

    public void pause() {

        // Does nothing while paused or stopped, and in that case the listener hears nothing.
        if(null != mediaPlayer && mediaPlayer.isPlaying()){

            mediaPlayer.pause();

            if(null != listener)
                listener.onPaused();

        }

    }


    public void stop() {

        if( null != mediaPlayer && mediaPlayer.isPlaying()){

            // A stopped player plays again only through play(), which resets it and prepares a new
            // source.
            mediaPlayer.stop();

            if( null != listener)
                listener.onStopped();

        }
    }

    public void seekTo(int msec) {

        // Seeks are dropped while paused; for example, seekTo(30000) on a paused track leaves the
        // position unchanged.
        if(null != mediaPlayer && mediaPlayer.isPlaying())
            mediaPlayer.seekTo(msec);

    }

    public boolean isPlaying() {

        return null != mediaPlayer ? mediaPlayer.isPlaying() : false;

    }
    public int getCurrentPosition() {

        // Both position and duration read 0 while paused, because each requires isPlaying.
        return null != mediaPlayer && mediaPlayer.isPlaying() ? mediaPlayer.getCurrentPosition() : 0;

    }
    public int getDuration() {

        return null != mediaPlayer && mediaPlayer.isPlaying() ? mediaPlayer.getDuration() : 0;

    }

    /**
     * Frees the MediaPlayer; a later play() creates a new one.
     */
    public void release() {
        if(null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public int getAudioSessionId(){
        // -1 before the first play and after release, when no player exists.
        return null != mediaPlayer ? mediaPlayer.getAudioSessionId() : -1;
    }

}
