package com.dralevio.offline.music.player.free;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.player.RemotePlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import static com.dralevio.offline.music.player.free.PlaybackTest.PAUSED;
import static com.dralevio.offline.music.player.free.PlaybackTest.PLAYING;
import static com.dralevio.offline.music.player.free.PlaybackTest.STOPPED;
import static com.dralevio.offline.music.player.free.PlaybackTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** J23: RemotePlayerService bound through Bridge, driven by the app's client with its slot mapping. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlayerServiceTest {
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
        Host.idle(0);
        PlayerBridgeClient.getInstance().setBridge(bound[0]);
    }

    @After
    public void tearDown() {
        PlayerBridgeClient.getInstance().release();
        Host.app().unbindService(connection);
        Host.idle(0);
    }

    private static String current() {
        return PlayerBridgeClient.getInstance().getCurrentMusic().id;
    }

    @Test
    public void playsByIndexAndModeTogglesRemovesAndClears() throws Exception {
        PlayerBridgeClient c = PlayerBridgeClient.getInstance();
        ArrayList<Music> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Music m = new Music();
            m.id = "" + i;
            m.title = "Song " + i;
            m.url = Host.wav(Host.app().getFilesDir(), i + ".wav", 1).getAbsolutePath();
            songs.add(m);
        }
        c.setPlaylist(songs);
        assertEquals(-1, c.getPosition());
        c.playAt(1);
        Host.idle(100);
        assertEquals("1", current());
        assertEquals(PLAYING, state());
        assertNotEquals(-1, c.getPosition());

        c.next();
        c.next();
        Host.idle(100);
        assertEquals("0", current());
        c.previous();
        Host.idle(100);
        assertEquals("0", current());
        c.setPlayMode("_music_mode_single_");
        c.next();
        Host.idle(5100);
        assertEquals("0", current());
        assertEquals(PLAYING, state());
        c.setPlayMode("_music_mode_cycle_");
        Host.idle(5000);
        assertEquals("1", current());

        c.togglePlayPause();
        assertEquals(PAUSED, state());
        c.togglePlayPause();
        assertEquals(PLAYING, state());

        c.removeMusic(songs.get(2));
        assertEquals(2, c.getPlaylist().size());
        c.clearPlaylist();
        assertEquals(0, c.getPlaylist().size());
        assertEquals(STOPPED, state());
    }
}
