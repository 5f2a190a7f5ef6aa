/*
 * Drives the sleep-timer and fade screens as a user would: MainActivity opens one, the test clicks
 * a choice, confirms with onSure and reads the label MainActivity shows on its return. open and
 * back share the stopped flag, so MainActivity goes through the lifecycle steps Android gives it
 * under the opened screen's kind of window. setUp plays the first of three songs so timer endings
 * and fades act on real playback, and records every MediaPlayer created for the fade check.
 */
package com.dralevio.offline.music.player.free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.util.Prefs;
import com.dralevio.offline.music.player.free.util.SleepTimer;
import com.dralevio.offline.music.player.free.util.progress.ProgressNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static com.dralevio.offline.music.player.free.PlaybackTest.PAUSED;
import static com.dralevio.offline.music.player.free.PlaybackTest.PLAYING;
import static com.dralevio.offline.music.player.free.PlaybackTest.state;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sleep timer and the fade, each chosen from MainActivity's drawer and shown back there. */
@RunWith(RobolectricTestRunner.class)
public class TimerFadeTest {
    private Host host;
    private ActivityController<MainActivity> main;
    /**
     * Filled by the create listener set in setUp; the fade test hands it to
     * PlaybackTest.assertCrossFading.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Host.addThreeSongs();
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        host.runServices();
        // Starts the first song, so the timer test can see playback go from PLAYING to PAUSED and
        // the fade test has a player to fade out.
        PlaybackTest.tap(main.get(), 0);
    }

    @After
    public void tearDown() {
        // SleepTimer is a singleton that outlives the activity; without cancel a running countdown
        // would keep ticking into the next test.
        SleepTimer.getInstance().cancel();
        main.pause().stop().destroy();
        host.stop();
    }

    /** MainActivity stopped (not only paused) under the opened screen. */
    private boolean stopped;

    /**
     * Opens the screen MainActivity started over it. As Android does, MainActivity is only paused under a floating or
     * translucent window, read from the opened screen's theme, and paused and stopped under any other.
     */
    private <T extends Activity> T open(Class<T> cls) throws Exception {
        // Takes the intent MainActivity just started and checks it targets cls, so a wrong screen
        // fails here.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Resources.Theme theme = main.get().getResources().newTheme();
        theme.applyStyle(main.get().getPackageManager().getActivityInfo(intent.getComponent(), 0).getThemeResource(), true);
        TypedArray window = theme.obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        // A floating or translucent window leaves MainActivity visible, so it is only paused; a
        // plain full-screen theme reads false, false and makes stopped true.
        stopped = !window.getBoolean(0, false) && !window.getBoolean(1, false);
        window.recycle();
        main.pause();
        if (stopped) main.stop();
        return host.start(cls, intent);
    }

    /** The screen closed: MainActivity comes back; its label as it reads at once. */
    private String back(Activity screen, int label) {
        assertTrue(screen.isFinishing());
        // restart, which also runs onStart, only follows a stop; after a pause alone, resume is
        // the next step.
        if (stopped) main.restart();
        main.resume();
        return ((TextView) main.get().findViewById(label)).getText().toString();
    }

    @Test
    public void presetCountsDownOffShowsAtOnceCustomIsCappedAndTheEndPauses() throws Exception {
        main.get().onTimer(null);
        TimerActivity t = open(TimerActivity.class);
        t.findViewById(R.id.layoutTimer_10).performClick();
        t.onSure(null);
        // The label is read right after resume, so it must be set there, not by a later tick.
        assertEquals("10 min", back(t, R.id.timerState));
        Host.idle(2500);
        // 2.5 s into a 10-minute countdown the label reads 9:57 or 9:58, so the pattern accepts
        // any 9:5x.
        assertTrue(((TextView) main.get().findViewById(R.id.timerState)).getText().toString().matches("9:5\\d"));

        main.get().onTimer(null);
        t = open(TimerActivity.class);
        // Reopening shows the 10-minute preset still chosen.
        assertTrue(t.findViewById(R.id.layoutTimer_10).isSelected());
        t.findViewById(R.id.layoutNotOpen).performClick();
        t.onSure(null);
        // The not-open entry turns the timer off, and its string shows as soon as MainActivity
        // resumes.
        assertEquals(main.get().getString(R.string.not_open), back(t, R.id.timerState));

        main.get().onTimer(null);
        t = open(TimerActivity.class);
        EditText custom = t.findViewById(R.id.editText);
        custom.performClick();
        custom.setText("800");
        // 800 minutes is over the cap, so the field rewrites itself to 720 as it is typed.
        assertEquals("720", custom.getText().toString());
        custom.setText("1");
        t.onSure(null);
        assertEquals("1 min", back(t, R.id.timerState));
        assertEquals(PLAYING, state());
        // 61 s covers the one-minute timer plus a second; its end pauses playback and resets the
        // label.
        Host.idle(61000);
        assertEquals(PAUSED, state());
        assertEquals(main.get().getString(R.string.not_open), ((TextView) main.get().findViewById(R.id.timerState)).getText().toString());
    }

    /** A first tap on the unfocused custom field (focus, no click) chooses it, so the minutes typed there apply. */
    @Test
    public void firstTapOnCustomFieldChoosesIt() throws Exception {
        main.get().onTimer(null);
        TimerActivity t = open(TimerActivity.class);
        EditText custom = t.findViewById(R.id.editText);
        // A raw down/up pair at (5, 5) focuses the field without the performClick used in the test
        // above.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            custom.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        // Idling lets the posted focus handling run before the minutes are typed.
        Host.idle(100);
        custom.setText("7");
        t.onSure(null);
        assertEquals("7 min", back(t, R.id.timerState));
    }

    /** A second start replaces the countdown (one tick a second); a listener leaving at the end leaves the next one told. */
    @Test
    public void restartTicksOnceAndEveryListenerHearsTheEnd() {
        // An array so the anonymous listeners can count into it: ticks first, completions second.
        int[] heard = {0, 0};
        ProgressNotifier notifier = ProgressNotifier.getInstance();
        // This listener removes itself inside onComplete while the notifier is still calling
        // listeners; the counting one added after it must still hear the end.
        notifier.addListener(new ProgressNotifier.Listener() {
            public void onProgress(long left) { }
            public void onComplete() { notifier.removeListener(this); }
        });
        ProgressNotifier.Listener counting = new ProgressNotifier.Listener() {
            public void onProgress(long left) { heard[0]++; }
            public void onComplete() { heard[1]++; }
        };
        notifier.addListener(counting);
        SleepTimer.getInstance().setDuration(3000);
        SleepTimer.getInstance().start();
        // The second start replaces the first countdown: 3000 ms over four 1-second idles gives 3
        // ticks and 1 end, where two live countdowns would be heard twice as often.
        SleepTimer.getInstance().start();
        for (int i = 0; i < 4; i++) Host.idle(1000);
        // Removed before asserting, so the singleton notifier keeps no listener of this test.
        notifier.removeListener(counting);
        assertArrayEquals(new int[]{3, 1}, heard);
    }

    @Test
    public void chosenFadeIsSavedReachesThePlayersAndShows() throws Exception {
        main.get().onFade(null);
        FadeActivity f = open(FadeActivity.class);
        f.findViewById(R.id.layoutTimer_2).performClick();
        f.onSure(null);
        // The 2-second choice is stored in milliseconds: 2000 under the fade-duration key.
        assertEquals(2000, Prefs.getInt(f, "_key_music_fade_duration_", 0));
        assertEquals("2 s", back(f, R.id.fadeState));

        // onNext starts the next song, and assertCrossFading then checks the recorded players
        // against each other.
        main.get().onNext(null);
        PlaybackTest.assertCrossFading(players);
    }
}
