/*
 * Tests the overflow menu of each row in the songs tab. setUp seeds three songs, opens
 * MainActivity and waits for three rows. menu opens a row's popup, taps one item and checks that
 * the popup closed. Results are read back from PlayerBridgeClient's queue, PlayerDatabase's
 * playlists, the started intents and the files on disk.
 */
package com.dralevio.offline.music.player.free;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.bean.Songlist;
import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.fragments.SongFragment;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dralevio.offline.music.player.free.MainScreenTest.await;
import static com.dralevio.offline.music.player.free.MainScreenTest.playing;
import static com.dralevio.offline.music.player.free.MainScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The overflow menu of a row in the songs tab. */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
    private Host host;
    private MainActivity activity;
    private RecyclerView songs;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Host.addThreeSongs();
        activity = host.start(MainActivity.class);
        songs = MainScreenTest.list(activity, SongFragment.class);
        // Rows load after the activity starts, so the test waits until all three are shown.
        await(() -> rows(songs).size() == 3);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the menu of the row and taps one of its items. */
    private void menu(int row, int item) {
        songs.getChildAt(row).findViewById(R.id.overflow).performClick();
        // The popup is the one Robolectric recorded last on the application.
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
        // Runs work the menu item posted before the caller checks results.
        Host.idle(0);
    }

    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (Music music : PlayerBridgeClient.getInstance().getPlaylist()) titles.add(music.title);
        return titles;
    }

    private static List<String> playlists() {
        List<String> titles = new ArrayList<>();
        for (Songlist list : PlayerDatabase.getInstance().queryPlaylists(Host.app())) titles.add(list.title);
        return titles;
    }

    @Test
    public void playPlayNextAndAddToQueue() throws Exception {
        // Playing row 0 queues [Alpha, Beta, Gamma]. "Next play" on Gamma puts it after the
        // current song, giving [Alpha, Gamma, Beta, Gamma], and "add" appends Beta.
        menu(0, R.id.menu_play);
        await(() -> "Alpha Song".equals(playing()));
        menu(2, R.id.menu_next_play);
        menu(1, R.id.menu_add_play);
        assertEquals(Arrays.asList("Alpha Song", "Gamma Rock", "Beta Tune", "Gamma Rock", "Beta Tune"), queue());
        // Next plays the copy of Gamma inserted right after the current song.
        activity.onNext(null);
        await(() -> "Gamma Rock".equals(playing()));
    }

    @Test
    public void addToPlaylistChosenOrNew() throws Exception {
        menu(1, R.id.menu_add_songlist);
        Dialog select = ShadowDialog.getLatestDialog();
        RecyclerView lists = select.findViewById(R.id.recyclerView);
        // At first favourites is the only list offered.
        await(() -> lists.getChildCount() == 1);
        lists.getChildAt(0).performClick();
        assertFalse(select.isShowing());
        // The favourites list's fixed id; the chosen row added Beta Tune to it.
        List<Music> favourites = PlayerDatabase.getInstance().queryPlaylistMusic(Host.app(), "0x0x0x0x0x0x0x0x");
        assertEquals("Beta Tune", favourites.get(0).title);

        // "new list" with an empty name: toast, nothing written
        menu(1, R.id.menu_add_songlist);
        // layoutCreate opens a naming dialog; confirming it empty only shows a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutCreate).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        rename.findViewById(R.id.positive).performClick();
        assertEquals(activity.getString(R.string.playlist_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Favourites"), playlists());

        menu(1, R.id.menu_add_songlist);
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutCreate).performClick();
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edittext)).setText("Road");
        rename.findViewById(R.id.positive).performClick();
        // A named list is created after favourites.
        assertEquals(Arrays.asList("Favourites", "Road"), playlists());
    }

    @Test
    public void shareSendsIntentAndDeleteRemovesFileAndRow() throws Exception {
        menu(0, R.id.menu_share);
        Intent share = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text contains the app's name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));

        // Row 1 is Beta Tune, backed by this file.
        File beta = new File(Host.app().getFilesDir(), "Music/b.wav");
        assertTrue(beta.exists());
        menu(1, R.id.menu_delete);
        Host.idle(100);
        assertFalse(beta.exists());
        // Rows read as "title|artist"; Beta Tune's row is gone.
        assertEquals(Arrays.asList("Alpha Song|Ann", "Gamma Rock|Ann"), rows(songs));
    }
}
