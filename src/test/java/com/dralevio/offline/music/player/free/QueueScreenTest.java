/*
 * Checks the now-playing queue screen. openQueue calls MainActivity's onPlayingList, asserts that
 * the started intent targets PlayinglistActivity, and starts that intent through Host. Tests begin
 * playback with PlaybackTest.tap, then tap rows, row overflow buttons or the clear button.
 * Host.idle lets the player act before the test reads PlayerBridgeClient's queue and
 * PlaybackTest.current and state.
 */
package com.dralevio.offline.music.player.free;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.dialog.PlayinglistActivity;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.dralevio.offline.music.player.free.PlaybackTest.current;
import static com.dralevio.offline.music.player.free.PlaybackTest.state;
import static com.dralevio.offline.music.player.free.PlaybackTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The queue screen opened from MainActivity's bar. */
@RunWith(RobolectricTestRunner.class)
public class QueueScreenTest {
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

    private PlayinglistActivity openQueue(MainActivity a) {
        // Passing null stands in for the clicked view.
        a.onPlayingList(null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayinglistActivity.class.getName(), intent.getComponent().getClassName());
        return host.start(PlayinglistActivity.class, intent);
    }

    @Test
    public void listsJumpsRemovesAndClears() {
        MainActivity a = host.start(MainActivity.class);
        // Starts playback from row 0 and returns the song titles, indexed by queue position.
        String[] titles = PlaybackTest.tap(a, 0);
        PlayerBridgeClient c = PlayerBridgeClient.getInstance();

        PlayinglistActivity q = openQueue(a);
        // The header counts the songs in the queue, three here.
        assertEquals("Now playing (3)", ((TextView) q.findViewById(R.id.title)).getText().toString());
        RecyclerView list = q.findViewById(R.id.recyclerView);
        assertEquals(3, list.getChildCount());
        // Tapping the third row jumps to titles[2] and closes the screen.
        list.getChildAt(2).performClick();
        Host.idle(100);
        assertEquals(titles[2], current());
        assertTrue(q.isFinishing());

        q = openQueue(a);
        list = q.findViewById(R.id.recyclerView);
        // The row's overflow button removes that song straight from the queue: the size goes from
        // 3 to 2 and the playing song stays titles[2].
        list.getChildAt(0).findViewById(R.id.overflow).performClick();
        Host.idle(100);
        assertEquals(2, c.getPlaylist().size());
        assertEquals(2, list.getChildCount());
        assertEquals(titles[1], title(list.getChildAt(0)));
        assertEquals(titles[2], current());

        // Clearing empties the queue, stops playback and closes the screen.
        q.findViewById(R.id.clearBtn).performClick();
        Host.idle(100);
        assertEquals(0, c.getPlaylist().size());
        assertEquals(PlaybackTest.STOPPED, state());
        assertTrue(q.isFinishing());
    }

    @Test
    public void afterARemovalAboveThePlayingRowTapsAndNextKeepTheirSongs() {
        MainActivity a = host.start(MainActivity.class);
        // With queue [t0, t1, t2] playing t1, removing row 0 leaves [t1, t2], and tapping row 1
        // must play t2, so row taps use positions in the shortened queue.
        String[] titles = PlaybackTest.tap(a, 1);
        PlayinglistActivity q = openQueue(a);
        RecyclerView list = q.findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.overflow).performClick();
        Host.idle(100);
        list.getChildAt(1).performClick();
        Host.idle(100);
        assertEquals(titles[2], current());

        PlaybackTest.tap(a, 1);
        q = openQueue(a);
        ((RecyclerView) q.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.overflow).performClick();
        Host.idle(100);
        // After the same removal the playing song t1 sits at position 0, so next must give t2.
        a.onNext(null);
        Host.idle(100);
        assertEquals(titles[2], current());
    }

    /** Leaving the queue screen (home) and coming back shows the queue again, and the player keeps it. */
    @Test
    public void queueShowsAgainAfterLeavingAndComingBack() {
        MainActivity a = host.start(MainActivity.class);
        PlaybackTest.tap(a, 0);
        a.onPlayingList(null);
        // Built as a controller rather than through host so the test can step the lifecycle
        // itself.
        ActivityController<PlayinglistActivity> q = Robolectric.buildActivity(PlayinglistActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        // Stands in for going home and returning to the screen.
        q.pause().stop().restart().resume();
        Host.idle(100);
        assertEquals(3, PlayerBridgeClient.getInstance().getPlaylist().size());
        assertEquals(3, ((RecyclerView) q.get().findViewById(R.id.recyclerView)).getChildCount());
        // The test built this controller, so it also destroys it.
        q.pause().stop().destroy();
    }
}
