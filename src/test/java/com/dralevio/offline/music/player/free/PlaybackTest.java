package com.dralevio.offline.music.player.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.fragments.SongFragment;
import com.dralevio.offline.music.player.free.player.PlaybackDispatcher;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.player.e_player.AbstractPlayer;
import com.dralevio.offline.music.player.free.player.e_player.PlayerListener;
import com.dralevio.offline.music.player.free.player.notification.MusicNotifier;
import com.dralevio.offline.music.player.free.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback through the app's start, and the notification. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    static final String PLAYING = "_music_playing_", PAUSED = "_music_paused_", STOPPED = "_music_stopped_";
    private Host host;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Host.addThreeSongs();
        ShadowChoreographer.setPaused(true); // frames follow the clock, so fades take their time
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        freshNotifier();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The Songs tab's list, once its rows are there. */
    static RecyclerView songs(MainActivity a) {
        for (int i = 0; i < 100; i++) {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof SongFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                    if (list.getChildCount() == 3) return list;
                }
            }
            Host.idle(50);
        }
        throw new AssertionError("songs never listed");
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /** Taps a row of the Songs tab and lets the player load it; returns the row titles. */
    static String[] tap(MainActivity a, int row) {
        RecyclerView list = songs(a);
        String[] titles = {title(list.getChildAt(0)), title(list.getChildAt(1)), title(list.getChildAt(2))};
        list.getChildAt(row).performClick();
        Host.idle(100);
        return titles;
    }

    static String current() {
        return PlayerBridgeClient.getInstance().getCurrentMusic().title;
    }

    static String state() {
        return PlayerBridgeClient.getInstance().getPlayState();
    }

    /**
     * MusicNotifier is a singleton that keeps its notification and the NotificationManager of the first Application it
     * saw; every Robolectric test has a new Application, so both are dropped before a test (host set-up).
     */
    static void freshNotifier() throws Exception {
        Field manager = MusicNotifier.class.getDeclaredField("notificationManager");
        manager.setAccessible(true);
        manager.set(MusicNotifier.getInstance(), null);
        MusicNotifier.getInstance().cancelNotification(Host.app());
    }

    /** The posted notification's own view, as the status bar would show it. */
    static View notificationView() {
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull("no notification", n);
        return n.contentView.apply(Host.app(), new FrameLayout(Host.app()));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Bytes of the posted notification's views: each action set on them adds to it. */
    static int viewsSize() {
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Parcel p = Parcel.obtain();
        shadowOf(nm).getNotification(1).contentView.writeToParcel(p, 0);
        int size = p.dataSize();
        p.recycle();
        return size;
    }

    /** A dispatcher listener that runs r on each progress event. */
    static PlaybackDispatcher.PlaybackListener onProgress(Runnable r) {
        return new PlaybackDispatcher.PlaybackListener() {
            public void onProgress(int msec, int duration) {
                r.run();
            }

            public void onStateChanged(String state) {
            }

            public void onMusicChanged(Music music) {
            }

            public void onAudioSessionChanged(int audioSessionId) {
            }
        };
    }

    static int iconOf(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A second after a track change both players still play, one fading out and one in. */
    static void assertCrossFading(List<MediaPlayer> players) {
        for (int k = 0; k < 20; k++) Host.idle(50); // small steps: a fade starts at the next frame
        assertEquals(2, players.size());
        for (MediaPlayer p : players) {
            float v = shadowOf(p).getLeftVolume();
            assertTrue("mid-fade volume " + v, v > 0f && v < 1f);
            assertTrue(p.isPlaying());
        }
    }

    /** Issue 5's "done when": tap → playing and notified → next → toggle → paused → the notification's next. */
    @Test
    public void tapPlaysNextAdvancesToggleAndNotificationNext() {
        MainActivity a = host.start(MainActivity.class);
        String[] titles = tap(a, 0);
        assertEquals(PLAYING, state());
        assertEquals(titles[0], current());
        assertTrue(a.findViewById(R.id.playState).isSelected());
        View n = notificationView();
        assertEquals(titles[0], text(n, R.id.title));

        a.onNext(null);
        Host.idle(100);
        assertEquals(titles[1], current());
        assertEquals(titles[1], text(notificationView(), R.id.title));

        a.findViewById(R.id.playState).performClick();
        Host.idle(100);
        assertEquals(PAUSED, state());
        assertFalse(a.findViewById(R.id.playState).isSelected());

        notificationView().findViewById(R.id.playNext).performClick();
        Host.idle(100);
        assertEquals(titles[2], current());
        assertEquals(PLAYING, state());
    }

    /** The notification: singer and play-state icon; play/pause and close act through the receiver. */
    @Test
    public void notificationShowsStateAndItsButtonsAct() {
        MainActivity a = host.start(MainActivity.class);
        String[] titles = tap(a, 1);
        View n = notificationView();
        int size = viewsSize();
        assertEquals(titles[1], text(n, R.id.title));
        assertEquals(PlayerBridgeClient.getInstance().getCurrentMusic().author, text(n, R.id.singer));
        assertEquals(R.mipmap.ic_notification_playing, iconOf(n, R.id.playStatus));

        n.findViewById(R.id.playStatus).performClick();
        Host.idle(100);
        assertEquals(PAUSED, state());
        assertEquals(R.mipmap.ic_notification_paused, iconOf(notificationView(), R.id.playStatus));
        notificationView().findViewById(R.id.playStatus).performClick();
        Host.idle(100);
        assertEquals(PLAYING, state());
        assertEquals("updates must not pile up on the views", size, viewsSize());

        notificationView().findViewById(R.id.cancel).performClick();
        Host.idle(100);
        assertEquals(STOPPED, state());
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));
    }

    /**
     * The saved mode and fade reach the player when BridgeService connects; next/previous follow the mode; a finished
     * track advances (cycle) or repeats (single); the fade crosses both players.
     */
    @Test
    public void savedModeAndFadeReachThePlayerAndTracksAdvanceByMode() {
        Prefs.putValue(Host.app(), "_music_mode_", "_music_mode_single_");
        Prefs.putValue(Host.app(), "_key_music_fade_duration_", 2000);
        MainActivity a = host.start(MainActivity.class);
        String[] titles = tap(a, 1);
        PlayerBridgeClient c = PlayerBridgeClient.getInstance();
        c.next();
        assertCrossFading(players);
        assertEquals(titles[1], current());
        Host.idle(5000);
        assertEquals(titles[1], current());
        assertEquals(PLAYING, state());

        c.setPlayMode("_music_mode_cycle_");
        c.previous();
        c.previous();
        Host.idle(100);
        assertEquals(titles[0], current());
        c.playAt(2);
        c.next();
        Host.idle(100);
        assertEquals(titles[0], current());
        Host.idle(6100);
        assertEquals(titles[1], current());
        assertEquals(PLAYING, state());
    }

    /**
     * Play next after the playing last track was removed goes last; tracks queued after a clear play in turn; a listener
     * added in a dispatch gets the next event.
     */
    @Test
    public void queueEditsAndListenerAddedDuringADispatch() {
        String[] titles = tap(host.start(MainActivity.class), 2);
        PlayerBridgeClient c = PlayerBridgeClient.getInstance();
        Music last = c.getCurrentMusic();
        c.removeMusic(last);
        c.addNext(last);
        assertEquals(3, c.getPlaylist().size());
        List<Music> queued = new ArrayList<>(c.getPlaylist());
        c.clearPlaylist();
        c.enqueue(queued.get(0));
        c.enqueue(queued.get(1));
        c.next();
        Host.idle(100);
        assertEquals(titles[1], current());

        PlaybackDispatcher d = PlaybackDispatcher.getInstance();
        int[] got = {0};
        PlaybackDispatcher.PlaybackListener added = onProgress(() -> got[0]++);
        PlaybackDispatcher.PlaybackListener adding = onProgress(() -> d.addListener(added));
        d.addListener(adding);
        d.dispatchProgress(1, 2);
        d.dispatchProgress(1, 2);
        d.removeListener(adding);
        d.removeListener(added);
        assertEquals(1, got[0]);
    }

    /** A player released while it plays and reports progress reports no more. */
    @Test
    public void releasedPlayerStopsReportingProgress() throws Exception {
        int[] ticks = {0};
        AbstractPlayer p = new AbstractPlayer() {
            protected void onPlaybackEnded() {
            }
        };
        p.setListener(new PlayerListener<Music>() {
            public void onStateChanged(String state) {
            }

            public void onProgressChanged(int position, int duration) {
                ticks[0]++;
            }

            public void onMusicChanged(Music music) {
            }

            public void onAudioSessionChanged(int session) {
            }
        });
        p.load(Host.wav(Host.app().getFilesDir(), "r.wav", 1).getPath());
        Host.idle(1500);
        assertNotEquals(0, ticks[0]);
        p.release();
        ticks[0] = 0;
        Host.idle(2000);
        assertEquals(0, ticks[0]);
    }
}
