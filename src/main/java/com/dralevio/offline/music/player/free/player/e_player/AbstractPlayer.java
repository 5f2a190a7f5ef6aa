/*
 * Drives one MediaPlayer with volume fades and a once-a-second progress ticker, and leaves to
 * subclasses, through onPlaybackEnded, what happens when a track ends or fails. load() installs
 * the callbacks and prepares a local file asynchronously, and the prepared callback calls play().
 * play() sets the playing flag, posts the fade-in task and starts the ticker; the fade-in starts
 * the player when its animation begins. stop() clears the callbacks, clears the flag and posts a
 * fade-out that stops the player at its end only if the flag is still false. The flag is shared
 * between the public calls and the animator callbacks, so the order of play and stop during a fade
 * decides the outcome.
 */
package com.dralevio.offline.music.player.free.player.e_player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.animation.LinearInterpolator;

import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.util.MainHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Abstract player.
 * Usage: ... build PlaylistManager ... to playlist.setPlayers(new AbstractPlayer[] {..., ...});
 */

public abstract class AbstractPlayer {

    /**
     * The intended state, set by play() and cleared by stop(); during a fade it can differ from
     * mediaPlayer.isPlaying(), and the fade callbacks act on it.
     */
    private boolean playing = false;

    protected MediaPlayer mediaPlayer = null;
    /**
     * Milliseconds handed to each ValueAnimator; with the default 0 a fade jumps straight to its
     * end volume.
     */
    protected long fadeDuration = 0;
    protected PlayerListener listener = null;

    /**
     * Called on track completion, on a player error, and when setDataSource or prepareAsync in
     * load() throws a RuntimeException.
     */
    protected abstract void onPlaybackEnded();

    public AbstractPlayer() {
        // Runs before any listener is set, so no listener hears the session id of the very first
        // player.
        initMediaPlayer();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void initMediaPlayer() {
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            // stop() is invalid in some player states, so it is attempted and any failure is
            // logged; the callbacks are then cleared so the old track's events cannot fire after
            // the reset.
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.reset();
        }
        // Reported after every creation or reset, so the listener can attach audio effects to the
        // player's session.
        if (null != listener) {
            listener.onAudioSessionChanged(mediaPlayer.getAudioSessionId());
        }
    }

    /**
     * Start to play the cached audio.
     */
    public void play() throws NullPointerException {

        // Must be set before the fade-in task runs, because its start callback starts the player
        // only while this is true.
        playing = true;

        MainHandler.getInstance().post(fadeInTask);

        if (null != listener) {
            listener.onStateChanged("_music_playing_");
        }

        // startProgress removes any tick still queued, so repeated play calls keep a single
        // ticker.
        startProgress();
    }

    /**
     * Cache the audio.
     */
    public void load(String url) throws NullPointerException {
        // Audio decoding failed.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                onPlaybackEnded();
                // Returning false makes MediaPlayer call the completion listener after the error
                // as well, so onPlaybackEnded can run for both.
                return false;
            }
        });
        // Audio playing finished.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                onPlaybackEnded();
            }
        });

        // Audio loading finished.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                play(); // play by default.
            }
        });

        // The stream can be closed right after prepareAsync because setDataSource keeps its own
        // descriptor; it is closed when either of them throws too.
        try (FileInputStream fis = new FileInputStream(url)) {
            // 添加本地音乐文件
            mediaPlayer.setDataSource(fis.getFD());
            // 异步尝试解码
            mediaPlayer.prepareAsync();
        } catch (FileNotFoundException e) {
            // A missing file is only logged and onPlaybackEnded is not called, so the subclass
            // gets no signal for it.
            e.printStackTrace();
        } catch (RuntimeException e) {
            // Covers failures such as IllegalStateException from the player's state, and hands
            // control back to the subclass.
            onPlaybackEnded();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause the playing audio.
     */
    public void pause() throws NullPointerException {

        stopProgress();

        // Not null-checked; after release() this throws NullPointerException, as the signature
        // declares.
        mediaPlayer.pause();

        if (null != listener) {
            listener.onStateChanged("_music_paused_");
        }

    }

    /**
     * Stop the current playing or cached audio.
     *
     * @param notifyStopped whether to notify the stopped state
     */
    public void stop(boolean notifyStopped) throws NullPointerException {

        stopProgress();

        // A released player throws here; the exception is logged and the stop continues, so the
        // flag and the fade-out still happen.
        try {

            // remove all listeners.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);

        } catch (NullPointerException e) {

            e.printStackTrace();

        }

        // Cleared before the fade-out is posted; the fade-out's end stops the player only while
        // this stays false.
        playing = false;

        // do stop audio playing.
        MainHandler.getInstance().post(fadeOutTask);

        // The playlist passes false when it switches tracks, so only an explicit stop broadcasts
        // the stopped state.
        if (notifyStopped) {
            if (null != listener) {
                listener.onStateChanged("_music_stopped_");
            }
        }

    }

    /**
     * Accepted only while the audio is playing.
     */
    public void seekTo(int msec) {
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(msec);
        }
    }


    public void resetPlayer() {
        initMediaPlayer();
    }

    public int getAudioSessionId() { // may be -1.
        return null != mediaPlayer ? mediaPlayer.getAudioSessionId() : -1;
    }

    public void release() {
        // A progress tick still queued would read the released player.
        stopProgress();
        if (null != mediaPlayer) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void notifyMusic(Music music) {
        if (null != listener) {
            listener.onMusicChanged(music);
        }
    }

    public void setFadeDuration(long duration) {
        this.fadeDuration = duration;
    }

    private void fadeOut() {
        // Volume falls linearly from 1 to 0; for example, halfway through a 1000 ms fade it is
        // 0.5.
        fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.setDuration(fadeDuration);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // do change the volume.
                float volume = (float) animation.getAnimatedValue();
                try {
                    setVolume(volume, volume);
                } catch (Exception e) {
                    // setVolume throws once the player is null; cancelling ends further ticks, and
                    // the end callback's own try then catches the null player.
                    animation.cancel();
                }
            }
        });
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // stop the player.
                try {
                    // Requiring !playing means a play() that arrives during the fade-out leaves
                    // the track running at whatever volume the fade-in sets.
                    if (mediaPlayer.isPlaying() && !playing) {
                        mediaPlayer.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeOutAnimator.start();
    }

    private void fadeIn() {
        // Volume rises linearly from 0 to 1, starting from silence.
        fadeInAnimator = ValueAnimator.ofFloat(0, 1);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.setDuration(fadeDuration);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // do change the volume
                float volume = (float) animation.getAnimatedValue();
                try {
                    setVolume(volume, volume);
                } catch (Exception e) {
                    animation.cancel();
                }
            }
        });
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // start the player
                if (playing) {
                    // The player starts at the first frame, at volume 0, so the sound ramps up
                    // instead of jumping in.
                    mediaPlayer.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeInAnimator.start();
    }

    private void setVolume(float left, float right) throws NullPointerException {
        mediaPlayer.setVolume(left, right);
    }

    private void startProgress() {
        stopProgress();

        MainHandler.getInstance().post(progressTask);
    }

    private void stopProgress() {
        MainHandler.getInstance().removeCallbacks(progressTask);
    }

    /**
     * Before starting a new fade-in it cancels one that is still running, so two animators never
     * set the volume against each other.
     */
    private Runnable fadeInTask = new Runnable() {
        @Override
        public void run() {
            // cancel animator current.
            if (null != fadeInAnimator && fadeInAnimator.isRunning()) {
                fadeInAnimator.cancel();
                fadeInAnimator = null;
            }
            // do fade in
            fadeIn();
        }
    };
    private Runnable fadeOutTask = new Runnable() {
        @Override
        public void run() {
            // cancel animator current.
            if (null != fadeOutAnimator && fadeOutAnimator.isRunning()) {
                fadeOutAnimator.cancel();
                fadeOutAnimator = null;
            }
            // do fade out
            fadeOut();
        }
    };
    private ValueAnimator fadeOutAnimator = null;
    private ValueAnimator fadeInAnimator = null;

    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (null != listener) {
                // Position and duration are in milliseconds; the task reposts itself every 1000 ms
                // until stopProgress removes it.
                listener.onProgressChanged(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
            MainHandler.getInstance().postDelayed(this, 1000);
        }
    };
}
