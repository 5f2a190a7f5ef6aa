/*
 * Binds RemotePlayerService through the Bridge interface and hands the binder to
 * PlayerBridgeClient, so the tests drive the service as the app does. setUp binds and idles so
 * that onServiceConnected fills bound before setBridge runs, and tearDown releases the client
 * before unbinding. Songs are one-second WAV files, and Host.idle advances time so tracks finish
 * and play modes take effect. Listener registers on the binder directly to watch the callbacks.
 */
package com.dralevio.offline.music.player.free;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.player.RemotePlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.dralevio.offline.music.player.free.PlaybackTest.PAUSED;
import static com.dralevio.offline.music.player.free.PlaybackTest.PLAYING;
import static com.dralevio.offline.music.player.free.PlaybackTest.STOPPED;
import static com.dralevio.offline.music.player.free.PlaybackTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** RemotePlayerService bound through Bridge, driven by the app's client. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlayerServiceTest {
    /**
     * A one-element array so the anonymous connection can store the bridge it receives.
     */
    private final Bridge[] bound = new Bridge[1];
    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bound[0] = Bridge.Stub.asInterface(binder);
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Before
    public void setUp() {
        new Host();
        Host.app().bindService(new Intent(Host.app(), RemotePlayerService.class), connection, Context.BIND_AUTO_CREATE);
        // Runs the pending bind so onServiceConnected has filled bound[0] before it is read.
        Host.idle(0);
        PlayerBridgeClient.getInstance().setBridge(bound[0]);
    }

    @After
    public void tearDown() {
        // The client is released before the connection is unbound.
        PlayerBridgeClient.getInstance().release();
        Host.app().unbindService(connection);
        Host.idle(0);
    }

    private static String current() {
        return PlayerBridgeClient.getInstance().getCurrentMusic().id;
    }

    /** Songs "0".."n-1", each a 1 s WAV file. */
    private static ArrayList<Music> songs(int n) throws Exception {
        ArrayList<Music> songs = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Music m = new Music();
            // Ids "0", "1", … are what current() is compared against.
            m.id = "" + i;
            m.title = "Song " + i;
            // Each track lasts one second, so a few seconds of idling play through whole tracks.
            m.url = Host.wav(Host.app().getFilesDir(), i + ".wav", 1).getAbsolutePath();
            songs.add(m);
        }
        return songs;
    }

    /** Counts onProgressChanged and keeps the last track id; onPlayStateChanged runs the given action. */
    private static class Listener extends IMusicPlayListener.Stub {
        /**
         * Counts callbacks; the position values are ignored.
         */
        int progress;
        String music;
        /**
         * Does nothing unless a test replaces it.
         */
        Runnable onState = () -> { };

        public void onProgressChanged(int at, int of) {
            progress++;
        }

        public void onPlayStateChanged(String state) {
            onState.run();
        }

        public void onMusicChanged(Music m) {
            music = m.id;
        }

        public void onAudioSessionChanged(int audioSessionId) {
        }
    }

    @Test
    public void playsByIndexAndModeTogglesRemovesAndClears() throws Exception {
        PlayerBridgeClient c = PlayerBridgeClient.getInstance();
        ArrayList<Music> songs = songs(3);
        c.setPlaylist(songs);
        // The session id is -1 until something plays.
        assertEquals(-1, c.getAudioSessionId());
        c.playAt(1);
        Host.idle(100);
        assertEquals("1", current());
        assertEquals(PLAYING, state());
        assertNotEquals(-1, c.getAudioSessionId());

        c.next();
        // From "1", two nexts go to "2" and then wrap to "0".
        c.next();
        Host.idle(100);
        assertEquals("0", current());
        // Previous on the first track stays on it.
        c.previous();
        Host.idle(100);
        assertEquals("0", current());
        c.setPlayMode("_music_mode_single_");
        c.next();
        // In single mode next stays on "0", and after 5.1 s, several one-second lengths, the same
        // track is still playing.
        Host.idle(5100);
        assertEquals("0", current());
        assertEquals(PLAYING, state());
        c.setPlayMode("_music_mode_cycle_");
        // After switching to cycle mode and idling, playback has moved on, to "1" here.
        Host.idle(5000);
        assertEquals("1", current());

        c.togglePlayPause();
        assertEquals(PAUSED, state());
        c.togglePlayPause();
        assertEquals(PLAYING, state());

        // Removal is by the Music object passed in.
        c.removeMusic(songs.get(2));
        assertEquals(2, c.getPlaylist().size());
        c.clearPlaylist();
        assertEquals(0, c.getPlaylist().size());
        assertEquals(STOPPED, state());
    }

    /**
     * Removing a track before the current one keeps next on the following track; a missing file and a decode error each
     * move on by one track; next and previous in random mode on an empty playlist do nothing.
     */
    @Test
    public void removalsAndFailedTracksMoveOnByOne() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer created, so an error can later be injected into the first one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PlayerBridgeClient c = PlayerBridgeClient.getInstance();
        ArrayList<Music> songs = songs(3);
        c.setPlaylist(songs);
        c.playAt(1);
        // Removing "0" while "1" plays leaves ["1", "2"]; next must still give "2", not skip a
        // track.
        c.removeMusic(songs.get(0));
        c.next();
        Host.idle(100);
        assertEquals("2", current());

        // Points track "1" at a file that does not exist, so playAt(1) moves on to "2" and keeps
        // playing.
        songs.get(1).url = new File(Host.app().getFilesDir(), "gone.wav").getPath();
        c.setPlaylist(songs);
        c.playAt(1);
        Host.idle(100);
        assertEquals("2", current());
        assertEquals(PLAYING, state());
        // A decode error on the first player moves on by one, wrapping from "2" to "0".
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Host.idle(100);
        assertEquals("0", current());

        c.clearPlaylist();
        c.setPlayMode("_music_mode_random_");
        // On an empty queue in random mode, next and previous leave the player stopped.
        c.next();
        c.previous();
        assertEquals(STOPPED, state());
    }

    /** A track chosen on another thread while a state broadcast runs still reaches the listeners. */
    @Test
    public void trackChosenDuringABroadcastReachesListeners() throws Exception {
        PlayerBridgeClient c = PlayerBridgeClient.getInstance();
        c.setPlaylist(songs(2));
        c.playAt(0);
        Host.idle(100);
        // Created but not started; the listener starts it during the broadcast.
        Thread chooser = new Thread(() -> c.playAt(1));
        Listener l = new Listener();
        l.onState = () -> {
            // Only the first state callback starts the thread, because a thread can be started
            // once.
            if (chooser.getState() != Thread.State.NEW) return;
            chooser.start();
            try {
                // Waits inside the callback so playAt(1) runs while the state broadcast is still
                // in progress.
                chooser.join(1000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        };
        bound[0].registerListener(l);
        // The toggle triggers the state broadcast that runs onState.
        c.togglePlayPause();
        // Waits until playAt(1) has returned before checking.
        chooser.join();
        assertEquals("1", l.music);
    }

    /** Once the service is destroyed its player is released and no progress is sent. */
    @Test
    public void destroyedServiceStopsPlayingAndReporting() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Created directly rather than bound so the test controls when it is destroyed.
        ServiceController<RemotePlayerService> service = Robolectric.buildService(RemotePlayerService.class).create();
        Bridge b = Bridge.Stub.asInterface(service.get().onBind(null));
        b.setPlaylist(songs(1));
        b.playAt(0);
        Listener l = new Listener();
        b.registerListener(l);
        // Two seconds of playback must produce progress callbacks.
        Host.idle(2000);
        assertNotEquals(0, l.progress);
        service.destroy();
        // The count restarts after destruction so only later callbacks are counted.
        l.progress = 0;
        Host.idle(3000);
        assertEquals(0, l.progress);
        // END is the state a MediaPlayer reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
