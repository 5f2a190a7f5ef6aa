/*
 * Checks that each library tab in LocalMusicActivity opens its own contents screen. setUp adds
 * three songs and a playlist "Road", then starts the activity through Host. For each tab, the test
 * taps one row, reads the Intent that Robolectric recorded, and starts that screen through Host so
 * that the Intent's extras reach it. On the new screen it checks the title, the song order and the
 * hidden loading view, then plays from a row.
 */
package com.dralevio.offline.music.player.free;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.fragments.AlbumFragment;
import com.dralevio.offline.music.player.free.fragments.ArtistFragment;
import com.dralevio.offline.music.player.free.fragments.FolderFragment;
import com.dralevio.offline.music.player.free.fragments.SonglistFragment;
import com.dralevio.offline.music.player.free.util.MediaQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LocalMusicActivity's tabs open the contents screens, which list exactly that row's songs and play them. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    private Host host;
    private LocalMusicActivity local;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Host.addThreeSongs();
        ArrayList<Music> songs = MediaQuery.getAllMusic(Host.app());
        PlayerDatabase.getInstance().insertPlaylist(Host.app(), "road", "Road");
        // The songs are added as the second and then the first of getAllMusic, which is why the
        // Road screen later lists Beta Tune before Alpha Song.
        PlayerDatabase.getInstance().addMusicToPlaylist(Host.app(), "road", songs.get(1));
        PlayerDatabase.getInstance().addMusicToPlaylist(Host.app(), "road", songs.get(0));
        local = host.start(LocalMusicActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void tabsOpenContentsScreens() throws Exception {
        // The tab titles are counted from one while pager items are counted from zero, so title_3
        // selects item 2.
        local.findViewById(R.id.title_3).performClick();
        assertEquals(2, ((ViewPager) local.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(local.findViewById(R.id.title_3).isSelected());

        opens(ArtistFragment.class, "Ann", ArtistContentsActivity.class, "Alpha Song", "Gamma Rock");
        opens(AlbumFragment.class, "Second", AlbumContentsActivity.class, "Beta Tune");
        opens(FolderFragment.class, "Music", FolderContentActivity.class, "Alpha Song", "Beta Tune");
        opens(SonglistFragment.class, "Road", SonglistContentsActivity.class, "Beta Tune", "Alpha Song");
    }

    /** Taps the row on the tab: its screen starts under the row's name, lists the songs, and a tap plays them from there. */
    private void opens(Class<? extends Fragment> tab, String name, Class<? extends Activity> screen, String... songs) throws Exception {
        RecyclerView rows = Views.page(local, tab);
        // Each tab shows two rows once it has loaded, so the test waits for more than one before
        // looking for the named row.
        Views.await(() -> rows.getChildCount() > 1);
        Views.tap(rows, name, R.id.rootView);
        // Under Robolectric the tap only records the start request, so the screen has to be built
        // from that Intent here.
        Intent intent = shadowOf(local).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity contents = host.start(screen, intent);
        assertEquals(name, ((TextView) contents.findViewById(R.id.pageTitle)).getText().toString());
        RecyclerView list = contents.findViewById(R.id.recyclerView);
        Views.await(() -> Views.titles(list).equals(asList(songs)));
        assertEquals(View.GONE, contents.findViewById(R.id.loadingLayout).getVisibility());
        // The last listed song is played, so the tap can't simply land on the first row by
        // default.
        Views.playsFromRow(list, songs[songs.length - 1]);
    }
}
