/*
 * Checks the player bar of the main screen and the drawer's timer and fade labels. Playback is
 * started by tapping the first song in the Songs tab, using MainScreenTest's helpers and waits.
 * The tests then check the saved preferences, the icons, the favourites playlist in
 * PlayerDatabase, the stream volume and the labels. SleepTimer is a shared instance that is set up
 * inside a test and cancelled in tearDown.
 */
package com.dralevio.offline.music.player.free;

import android.content.Context;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.dialog.PlayinglistActivity;
import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.fragments.SongFragment;
import com.dralevio.offline.music.player.free.util.Prefs;
import com.dralevio.offline.music.player.free.util.SleepTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dralevio.offline.music.player.free.MainScreenTest.await;
import static com.dralevio.offline.music.player.free.MainScreenTest.playing;
import static com.dralevio.offline.music.player.free.MainScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player bar of MainActivity, and the drawer's timer and fade labels. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    /**
     * The playlist id that the heart button writes to, read back through queryPlaylistMusic.
     */
    private static final String FAVOURITES = "0x0x0x0x0x0x0x0x";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Host.addThreeSongs();
    }

    @After
    public void tearDown() {
        // The timer instance outlives the test, so a countdown left running would carry into the
        // next one.
        SleepTimer.getInstance().cancel();
        host.stop();
    }

    /** Starts the main screen and plays its first song from the songs tab. */
    private MainActivity startPlaying() throws Exception {
        MainActivity activity = host.start(MainActivity.class);
        RecyclerView songs = MainScreenTest.list(activity, SongFragment.class);
        await(() -> rows(songs).size() == 3);
        // Tapping the first row makes Alpha Song the current song, and the wait holds until it
        // plays.
        songs.getChildAt(0).findViewById(R.id.rootView).performClick();
        await(() -> "Alpha Song".equals(playing()) && MainScreenTest.isPlaying());
        return activity;
    }

    private static String label(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nothingChosenShowsToastAndLabelsOff() {
        MainActivity activity = host.start(MainActivity.class);
        String toast = "Please click one song to play";
        // With no song chosen, previous, next and the heart each show the same toast, giving a
        // count of 3.
        activity.onPrevious(null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        activity.onNext(null);
        activity.onFaverite(null);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The heart with no song adds nothing to favourites.
        assertTrue(PlayerDatabase.getInstance().queryPlaylistMusic(activity, FAVOURITES).isEmpty());
        // no timer and no fade
        assertEquals("Off", label(activity, R.id.timerState));
        assertEquals("Off", label(activity, R.id.fadeState));
    }

    @Test
    public void modeCyclesRandomSingleCycleSavedAndPlayerFollows() throws Exception {
        MainActivity activity = startPlaying();
        ImageView mode = activity.findViewById(R.id.playMode);
        String[] modes = {"_music_mode_random_", "_music_mode_single_", "_music_mode_cycle_"};
        int[] icons = {R.mipmap.ic_random, R.mipmap.ic_single, R.mipmap.ic_cycle};
        // Each click steps the mode on in the order random, single, cycle, and both the saved
        // preference and the icon follow it.
        for (int i = 0; i < 3; i++) {
            mode.performClick();
            assertEquals(modes[i], Prefs.getString(activity, "_music_mode_", null));
            assertEquals(icons[i], shadowOf(mode.getDrawable()).getCreatedFromResId());
            if (i == 1) { // single: next plays the same song again
                activity.onNext(null);
                Host.idle(100);
                assertEquals("Alpha Song", playing());
            }
        }
        activity.onNext(null); // cycle: next follows the list
        await(() -> "Beta Tune".equals(playing()));
    }

    @Test
    public void favouriteToggleVolumeAndQueue() throws Exception {
        MainActivity activity = startPlaying();
        activity.onFaverite(null);
        assertEquals("Alpha Song", PlayerDatabase.getInstance().queryPlaylistMusic(activity, FAVOURITES).get(0).title);
        ImageView heart = activity.findViewById(R.id.faverite);
        assertEquals(R.mipmap.ic_faverite_pressed, shadowOf(heart.getDrawable()).getCreatedFromResId());
        activity.onFaverite(null);
        assertTrue(PlayerDatabase.getInstance().queryPlaylistMusic(activity, FAVOURITES).isEmpty());
        assertEquals(R.mipmap.ic_faverite_normal, shadowOf(heart.getDrawable()).getCreatedFromResId());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5, one add gives 6 and two subtracts give 4, so each call moves the music
        // stream by one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.onVolumeAdd(null);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onVolumesub(null);
        activity.onVolumesub(null);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Opens the playing-list screen as a separate activity.
        activity.onPlayingList(null);
        assertEquals(PlayinglistActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerLabelsShowTimerAndFade() {
        // A fade of 3000 ms reads "3 s", and a duration of 20 × 60 × 1000 = 1,200,000 ms reads "20
        // min" even before the timer starts.
        Prefs.putValue(Host.app(), "_key_music_fade_duration_", 3000);
        SleepTimer.getInstance().setDuration(20 * 60 * 1000);
        MainActivity activity = host.start(MainActivity.class);
        assertEquals("20 min", label(activity, R.id.timerState));
        assertEquals("3 s", label(activity, R.id.fadeState));

        SleepTimer.getInstance().setDuration(1500);
        // Once started, the label counts down. 1500 ms shows as 0:01, so the seconds are whole and
        // not rounded up to 0:02.
        SleepTimer.getInstance().start();
        Host.idle(0);
        assertEquals("0:01", label(activity, R.id.timerState)); // counting down
        // 2000 ms is past the 1500 ms duration, so the timer has ended and the label returns to
        // Off.
        Host.idle(2000);
        assertEquals("Off", label(activity, R.id.timerState));
    }
}
