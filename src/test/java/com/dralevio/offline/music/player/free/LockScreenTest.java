/*
 * Checks that the lock screen opens on screen-on only when its setting is on and a song is loaded,
 * and that its controls and swipe act on the shared player. Each test gets a fresh Host with three
 * songs. The song is loaded through the main screen's Songs tab with PlaybackTest's helpers, whose
 * play state and current title the lock screen's buttons are then checked against.
 */
package com.dralevio.offline.music.player.free;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dralevio.offline.music.player.free.PlaybackTest.PAUSED;
import static com.dralevio.offline.music.player.free.PlaybackTest.current;
import static com.dralevio.offline.music.player.free.PlaybackTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BridgeService opens the lock screen on screen-on; its controls and the swipe. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Host.addThreeSongs();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Sends the broadcast and idles the main looper so the receiver runs, then returns the
     * activity intent started since the last call, or null if nothing was started.
     */
    private static Intent screenOn() {
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle(0);
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    private static void touch(View decor, int action, float x) {
        // A single-pointer event at x with a fixed y of 5. The down time of 0 does not matter for
        // the swipe, which only reads x.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0);
        decor.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void screenOnOpensItWhenOnAndLoadedAndItsControlsAct() {
        MainActivity a = host.start(MainActivity.class);
        View toggle = new View(a);
        // The first tap turns the setting on, the second tap further down turns it off, so the
        // setting flips on each call.
        a.onLockScreen(toggle);
        assertTrue(Prefs.getBoolean(a, "_key_lock_screen_", false));
        assertNull(screenOn()); // no song loaded yet
        String[] titles = PlaybackTest.tap(a, 0);
        // With the setting on and a song loaded, screen-on now starts an activity.
        Intent intent = screenOn();
        assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());
        // Turned off with a song still loaded, screen-on starts nothing, so both conditions are
        // needed.
        a.onLockScreen(toggle);
        assertNull(screenOn());

        // Started from the intent caught while the setting was on, as the system would start it.
        LockScreenActivity lock = host.start(LockScreenActivity.class, intent);
        assertEquals(titles[0], ((TextView) lock.findViewById(R.id.title)).getText().toString());
        View playState = lock.findViewById(R.id.playState);
        // Selected means playing, and it is cleared once the click pauses.
        assertTrue(playState.isSelected());
        playState.performClick();
        Host.idle(100);
        assertEquals(PAUSED, state());
        assertFalse(playState.isSelected());
        lock.onNext(null);
        Host.idle(100);
        assertEquals(titles[1], current());
        assertEquals(titles[1], ((TextView) lock.findViewById(R.id.title)).getText().toString());
        lock.onPrevious(null);
        Host.idle(100);
        assertEquals(titles[0], current());
        // One click from the mode in use moves it to random, the first step of the cycle
        // PlayerControlsTest checks.
        lock.findViewById(R.id.playMode).performClick();
        assertEquals("_music_mode_random_", Prefs.getString(lock, "_music_mode_", null));

        View decor = lock.getWindow().getDecorView();
        // A swipe is measured against half the width. For a 480 px wide display, half is 240, so
        // the first drag covers 220 px and the second 260 px.
        int half = decor.getResources().getDisplayMetrics().widthPixels / 2;
        touch(decor, MotionEvent.ACTION_DOWN, 10);
        touch(decor, MotionEvent.ACTION_MOVE, 10 + half - 20);
        touch(decor, MotionEvent.ACTION_UP, 10 + half - 20);
        // Short of half the width, the lock screen stays and the window slides back to 0.
        assertFalse(lock.isFinishing());
        assertEquals(0f, decor.getTranslationX(), 0f);
        touch(decor, MotionEvent.ACTION_DOWN, 10);
        touch(decor, MotionEvent.ACTION_MOVE, 10 + half + 20);
        // Past half the width it finishes on the move itself, with no ACTION_UP needed.
        assertTrue(lock.isFinishing());
    }
}
