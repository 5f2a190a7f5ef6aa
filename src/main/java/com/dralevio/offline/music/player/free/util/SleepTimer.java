/*
 * A process-wide countdown that, when it runs out, reports completion and pauses playback if music
 * is playing. start() fixes an end time from the set duration and posts a message to the Handler.
 * Each handled message reports the time left and reposts itself about once a second, until the end
 * passes or cancel() runs. start, cancel and the handler all lock the same instance, so a tick
 * never interleaves with them.
 */
package com.dralevio.offline.music.player.free.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.util.progress.ProgressNotifier;

public final class SleepTimer {
    private static SleepTimer instance;

    private long duration = 0L; // 定时关闭时长
    private long interval = 1000L; // 间隔时间
    /**
     * Deadline on the elapsedRealtime clock, which keeps counting through deep sleep and ignores
     * wall-clock changes.
     */
    private long endTime;
    /**
     * Set by cancel, so a message already being delivered returns without acting.
     */
    private boolean stopped = false;

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null)
                    instance = new SleepTimer();
            }
        }
        return instance;
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * calls getInstance; that thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (SleepTimer.this) {
                if (stopped)
                    return;

                final long millisLeft = endTime - SystemClock.elapsedRealtime();
                // Finishing sends no further message, which ends the tick chain without setting
                // stopped.
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = 0;
                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    // With interval 1000, 5000 ms left and a tick that took 1200 ms give delay
                    // -200, which the loop raises to 800. With 400 ms left and a 50 ms tick the
                    // delay is 350, landing on the deadline.
                    if (millisLeft < interval) {
                        delay = millisLeft - lastTickDuration;
                        if (delay < 0)
                            delay = 0;
                    } else {
                        delay = interval - lastTickDuration;
                        // compensate for delays, only if it is not the last interval
                        while (delay < 0)
                            delay += interval;
                    }
                    ProgressNotifier.getInstance().notifyProgress(millisLeft);
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    /* 取消 */
    public final synchronized void cancel() {
        this.duration = 0;
        stopped = true;
        handler.removeMessages(1);
    }

    /* 开启 */
    public final synchronized SleepTimer start() {
        stopped = false;
        // A zero or negative duration finishes at once and pauses playback. cancel and onFinish
        // both zero the duration, so setDuration must come before start() again.
        if (this.duration <= 0) {
            onFinish();
            return this;
        }
        endTime = SystemClock.elapsedRealtime() + this.duration;
        // A countdown already running is replaced, so one tick chain runs.
        handler.removeMessages(1);
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }

    public void onFinish() {
        // 定时任务执行完毕
        this.duration = 0L;
        ProgressNotifier.getInstance().notifyComplete();
        if (PlayerBridgeClient.getInstance().getPlayState().equals("_music_playing_")) {
            PlayerBridgeClient.getInstance().togglePlayPause();
        }
    }

    /**
     * Runs under the instance lock, and its running time is subtracted from the next delay.
     */
    public void onTick(long millisUntilFinished) {
        // 实入参为定时的时间毫秒数，表示“定时任务执行前的时间差”
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Takes effect only at the next start(); a running countdown keeps its endTime.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }
    
}
