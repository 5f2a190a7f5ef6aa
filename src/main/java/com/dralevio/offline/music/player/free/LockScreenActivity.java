/*
 * Shows a lock-screen player: a clock, the current song's title, author and background image,
 * play/pause, play mode and favorite buttons, and a progress bar. onStart fills everything from
 * Prefs and PlayerBridgeClient, then registers a minute-tick receiver and a PlaybackDispatcher
 * listener; onStop removes both. Dispatcher callbacks post their view changes to the main thread,
 * while button presses are sent to PlayerBridgeClient. Favorite adds or removes the current song
 * in the playlist whose id matches the one LocalMusicActivity creates, and play mode is stored in
 * Prefs and pushed to the client. A drag to the right over half the screen dismisses the activity.
 */
package com.dralevio.offline.music.player.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.base.BaseActivity;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.player.PlaybackDispatcher;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.util.AppUtils;
import com.dralevio.offline.music.player.free.util.DisplayUtil;
import com.dralevio.offline.music.player.free.util.ImageLoader;
import com.dralevio.offline.music.player.free.util.MainHandler;
import com.dralevio.offline.music.player.free.util.Prefs;

import java.text.SimpleDateFormat;
import java.util.List;

public class LockScreenActivity extends BaseActivity implements View.OnTouchListener, PlaybackDispatcher.PlaybackListener {

    private TextView timeHour;
    private TextView timeDate;
    private TextView title;
    private TextView subtitle;
    private ImageView blurBackground;
    private ImageView playState;
    private ImageView playMode;
    private ImageView favorite;

    private TextView currentProgress;
    private TextView totalLength;
    private SeekBar seekBar;

    /**
     * Created on first use and reused; each clock update switches its pattern to the time format
     * and then to the date format.
     */
    private SimpleDateFormat dateFormat = null;

    /**
     * X position of the last ACTION_DOWN; drag distance is measured from it.
     */
    private float touchStartX = 0;
    private int screenWidth = 0;
    /**
     * Set once a drag passes half the screen width so that the following ACTION_UP does not snap
     * the view back.
     */
    private boolean dismissing = false;
    /**
     * Stays null until the client reports a song; onFaverite shows a toast instead of changing the
     * playlist in that case.
     */
    private Music currentMusic = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        screenWidth = DisplayUtil.getScreenWidth(this);
        // The listener sits on the decor view, so a drag anywhere moves and fades the whole window
        // content.
        getWindow().getDecorView().setOnTouchListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The clock is drawn right away because ACTION_TIME_TICK only fires when the minute
        // changes.
        updateClock();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK can only be received by a receiver registered in code, so registration
        // is tied to onStart and undone in onStop.
        registerReceiver(timeTickReceiver, filter);
        setupPlayMode();
        refreshPlayState();
        PlaybackDispatcher.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(timeTickReceiver);
        PlaybackDispatcher.getInstance().removeListener(this);
    }

    @Override
    protected void findViews() {
        super.findViews();
        timeHour = findViewById(R.id.timeHour);
        timeDate = findViewById(R.id.timeDate);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        blurBackground = findViewById(R.id.blurBackground);
        playState = findViewById(R.id.playState);
        playMode = findViewById(R.id.playMode);
        favorite = findViewById(R.id.faverite);
        currentProgress = findViewById(R.id.currentProgress);
        totalLength = findViewById(R.id.totalLength);
        seekBar = findViewById(R.id.seekbar);

        playState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is not changed here; it follows the state that later arrives through
                // onStateChanged.
                PlayerBridgeClient.getInstance().togglePlayPause();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only while the play button is selected, meaning playing; while paused the
                // bar moves but no seek is sent. Progress uses the same units that onProgress puts
                // into the bar.
                if (playState != null && playState.isSelected()) {
                    PlayerBridgeClient.getInstance().seekTo(seekBar.getProgress());
                }
            }
        });
    }

    private void updateClock() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat();
        }
        // "hh" is a 12-hour clock, so 14:05 is shown as 02:05.
        dateFormat.applyPattern("hh:mm");
        timeHour.setText(dateFormat.format(System.currentTimeMillis()));
        dateFormat.applyPattern("MMM dd, yyyy");
        timeDate.setText(dateFormat.format(System.currentTimeMillis()));
    }

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                updateClock();
            }
        }
    };

    /**
     * Click favorite
     */
    public void onFaverite(View view) {
        // If the song is already in the playlist it is removed by id and the normal icon is shown;
        // otherwise it is added and the pressed icon is shown.
        if (currentMusic != null) {
            if (isFavorite(currentMusic)) {
                favorite.setImageResource(R.mipmap.ic_faverite_normal);
                PlayerDatabase.getInstance().removeMusicFromPlaylist(this, "0x0x0x0x0x0x0x0x", currentMusic.id);
            } else {
                favorite.setImageResource(R.mipmap.ic_faverite_pressed);
                PlayerDatabase.getInstance().addMusicToPlaylist(this, "0x0x0x0x0x0x0x0x", currentMusic);
            }
        } else {
            Toast.makeText(this, "Please click one song to play", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isFavorite(Music music) {
        // Linear scan over the playlist comparing ids with equals; an empty playlist or no match
        // returns false.
        List<Music> list = PlayerDatabase.getInstance().queryPlaylistMusic(this, "0x0x0x0x0x0x0x0x");
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(music.id)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Click previous song to play
     */
    public void onPrevious(View view) {
        PlayerBridgeClient.getInstance().previous();
    }

    /**
     * Click next song to play
     */
    public void onNext(View view) {
        PlayerBridgeClient.getInstance().next();
    }

    /**
     * Set initial play mode
     */
    private void setupPlayMode() {
        // Defaults to cycle mode when nothing is stored; an unrecognised stored value leaves the
        // icon unchanged.
        String storedMode = Prefs.getString(this, "_music_mode_", "_music_mode_cycle_");
        if (storedMode.equals("_music_mode_cycle_")) {
            playMode.setImageResource(R.mipmap.ic_cycle);
        } else if (storedMode.equals("_music_mode_single_")) {
            playMode.setImageResource(R.mipmap.ic_single);
        } else if (storedMode.equals("_music_mode_random_")) {
            playMode.setImageResource(R.mipmap.ic_random);
        }
        // Each click advances cycle to random, random to single and single to cycle, saving the
        // new mode in Prefs, sending it to PlayerBridgeClient and showing its icon. The mode is
        // re-read from Prefs on every click, so a change saved elsewhere is picked up.
        playMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String storedMode = Prefs.getString(LockScreenActivity.this, "_music_mode_", "_music_mode_cycle_");
                if (storedMode.equals("_music_mode_cycle_")) {
                    playMode.setImageResource(R.mipmap.ic_random);
                    Prefs.putValue(LockScreenActivity.this, "_music_mode_", "_music_mode_random_");
                    PlayerBridgeClient.getInstance().setPlayMode("_music_mode_random_");
                } else if (storedMode.equals("_music_mode_single_")) {
                    playMode.setImageResource(R.mipmap.ic_cycle);
                    Prefs.putValue(LockScreenActivity.this, "_music_mode_", "_music_mode_cycle_");
                    PlayerBridgeClient.getInstance().setPlayMode("_music_mode_cycle_");
                } else if (storedMode.equals("_music_mode_random_")) {
                    playMode.setImageResource(R.mipmap.ic_single);
                    Prefs.putValue(LockScreenActivity.this, "_music_mode_", "_music_mode_single_");
                    PlayerBridgeClient.getInstance().setPlayMode("_music_mode_single_");
                }
            }
        });
    }

    /**
     * Refresh current play state
     */
    private void refreshPlayState() {
        // Reads the song and play state from the client synchronously; the button is selected only
        // when the state is "_music_playing_".
        currentMusic = PlayerBridgeClient.getInstance().getCurrentMusic();
        refreshMusicInfo();
        if (PlayerBridgeClient.getInstance().getPlayState().equals("_music_playing_")) {
            playState.setSelected(true);
        } else {
            playState.setSelected(false);
        }
    }

    private void refreshMusicInfo() throws NullPointerException {
        // With no current song the title, subtitle and background keep whatever they last showed.
        if (currentMusic != null) {
            title.setText(currentMusic.title);
            subtitle.setText(currentMusic.author);
            // default_bg is passed as the fallback image for the background.
            ImageLoader.loadImage(blurBackground.getContext(), blurBackground, currentMusic.pic, R.mipmap.default_bg);
        }
    }

    /**
     * Dismiss lock screen
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float touchMoveX = event.getX();
                // Only rightward drags move the view. Alpha drops by dx/1000, so a 300-pixel drag
                // gives 0.7; on a 1080-pixel-wide screen a drag past 540 pixels dismisses.
                if (touchMoveX > touchStartX) {
                    float dx = touchMoveX - touchStartX;
                    v.setTranslationX(dx);
                    v.setAlpha(1.0f - dx / 1000);
                    // screenWidth / 2 is integer division before being compared with the float
                    // distance.
                    if (dx > screenWidth / 2) {
                        dismissing = true;
                        onBackPressed();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        dismissing = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel event without a dismissal restores full opacity and the original
                // position.
                if (!dismissing) {
                    v.setAlpha(1.0f);
                    v.setTranslationX(0);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the decor view still handles it
        // normally.
        return false;
    }

    @Override
    public void onProgress(final int progress, final int max) {
        // Updates are posted to the main handler so views are touched on the UI thread. The null
        // checks cover callbacks that arrive before findViews has assigned the views.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (seekBar != null) {
                    // Max is set before progress because SeekBar clamps progress to the current
                    // max; with an old max of 100, a progress of 150 set first would be cut to
                    // 100.
                    seekBar.setMax(max);
                    seekBar.setProgress(progress);
                }
                if (totalLength != null) {
                    totalLength.setText(AppUtils.formatDuration(max));
                }
                if (currentProgress != null) {
                    currentProgress.setText(AppUtils.formatDuration(progress));
                }
            }
        });
    }

    @Override
    public void onStateChanged(final String state) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Any state other than "_music_playing_" shows the button as not playing.
                if (state.equals("_music_playing_")) {
                    if (playState != null) {
                        playState.setSelected(true);
                    }
                } else {
                    if (playState != null) {
                        playState.setSelected(false);
                    }
                }
            }
        });
    }

    @Override
    public void onMusicChanged(final Music music) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The song is stored before refreshMusicInfo reads it; any exception is caught
                    // and printed so it does not escape the posted runnable on the main thread.
                    currentMusic = music;
                    refreshMusicInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAudioSessionChanged(int audioSessionId) {

    }
}
