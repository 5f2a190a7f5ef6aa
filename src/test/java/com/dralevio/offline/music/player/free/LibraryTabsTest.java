package com.dralevio.offline.music.player.free;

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

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The library tabs in MainActivity: each library tab lists its rows, and a tap shows their songs in the back-mode container. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {
    private Host host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Host.addThreeSongs();
        main = host.start(MainActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Artists with their song counts; Ann's songs in the container, playable from a row. */
    @Test
    public void artistsTab() throws Exception {
        RecyclerView artists = Views.page(main, ArtistFragment.class);
        Views.await(() -> Views.texts(artists, R.id.subtitle).equals(asList("2 songs", "1 songs")));
        assertEquals(asList("Ann", "Bob"), Views.titles(artists));
        showsInContainer(artists, "Ann", "Alpha Song", "Gamma Rock");
    }

    /** The artists tab after a rotation: the pager shows the fragments restored with the screen, and those still fill the container. */
    @Test
    public void artistsTabAfterRecreate() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        main = screen.get();
        try {
            RecyclerView artists = Views.page(main, ArtistFragment.class);
            Views.await(() -> artists.getChildCount() == 2);
            showsInContainer(artists, "Ann", "Alpha Song", "Gamma Rock");
        } finally {
            screen.pause().stop().destroy();
        }
    }

    /** Albums with their artist; the Second album holds Beta Tune only. */
    @Test
    public void albumsTab() throws Exception {
        RecyclerView albums = Views.page(main, AlbumFragment.class);
        Views.await(() -> albums.getChildCount() == 2);
        assertEquals(asList("First", "Second"), Views.titles(albums));
        assertEquals(asList("Ann", "Bob"), Views.texts(albums, R.id.subtitle));
        showsInContainer(albums, "First", "Alpha Song", "Gamma Rock");
    }

    /** Folders by parent directory name with counts; Rock holds Gamma Rock only. */
    @Test
    public void foldersTab() throws Exception {
        RecyclerView folders = Views.page(main, FolderFragment.class);
        Views.await(() -> folders.getChildCount() == 2);
        assertEquals("1 songs", ((TextView) Views.row(folders, "Rock").findViewById(R.id.subtitle)).getText().toString());
        assertEquals("2 songs", ((TextView) Views.row(folders, "Music").findViewById(R.id.subtitle)).getText().toString());
        showsInContainer(folders, "Rock", "Gamma Rock");
    }

    /** Selecting the tab reloads it: favourites first, then a list made since, with its songs in the order added. */
    @Test
    public void playlistsTab() throws Exception {
        ArrayList<Music> songs = MediaQuery.getAllMusic(main);
        PlayerDatabase.getInstance().insertPlaylist(main, "road", "Road");
        PlayerDatabase.getInstance().addMusicToPlaylist(main, "road", songs.get(1));
        PlayerDatabase.getInstance().addMusicToPlaylist(main, "road", songs.get(0));
        main.findViewById(R.id.title_5).performClick();
        RecyclerView lists = Views.page(main, SonglistFragment.class);
        Views.await(() -> Views.texts(lists, R.id.subtitle).equals(asList("0 songs", "2 songs")));
        assertEquals(asList(main.getString(R.string.default_songlist), "Road"), Views.titles(lists));
        showsInContainer(lists, "Road", "Beta Tune", "Alpha Song");
    }

    /** A row bound again (as a scroll recycles it) before its first count arrives keeps its new row's count. */
    @Test
    public void reboundRowKeepsItsOwnCount() throws Exception {
        RecyclerView artists = Views.page(main, ArtistFragment.class);
        Views.await(() -> Views.texts(artists, R.id.subtitle).equals(asList("2 songs", "1 songs")));
        assertEquals("1 songs", rebindFirstRowLateAnswer(artists));
        PlayerDatabase.getInstance().insertPlaylist(main, "road", "Road");
        PlayerDatabase.getInstance().addMusicToPlaylist(main, "road", MediaQuery.getAllMusic(main).get(0));
        main.findViewById(R.id.title_5).performClick();
        RecyclerView lists = Views.page(main, SonglistFragment.class);
        Views.await(() -> Views.texts(lists, R.id.subtitle).equals(asList("0 songs", "1 songs")));
        assertEquals("1 songs", rebindFirstRowLateAnswer(lists));
    }

    /** Binds the first row's holder to row 0, then to row 1; the query of row 0 answers last. Returns the subtitle. */
    private static String rebindFirstRowLateAnswer(RecyclerView list) {
        List<Runnable> queries = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(queries::add));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().onBindViewHolder(holder, 0);
        list.getAdapter().onBindViewHolder(holder, 1);
        RxJavaPlugins.setIoSchedulerHandler(null);
        queries.get(1).run();
        queries.get(0).run();
        Host.idle(0);
        return ((TextView) holder.itemView.findViewById(R.id.subtitle)).getText().toString();
    }

    /** With no song on the device the folders page stops loading and lists nothing. */
    @Test
    public void foldersTabWithoutSongsEndsLoading() throws Exception {
        for (String song : new String[]{"Music/a.wav", "Music/b.wav", "Rock/c.wav"}) new File(main.getFilesDir(), song).delete();
        RecyclerView folders = Views.page(host.start(LocalMusicActivity.class), FolderFragment.class);
        View loading = ((View) folders.getParent()).findViewById(R.id.loadingLayout);
        Views.await(() -> loading.getVisibility() == View.GONE);
        assertEquals(0, folders.getChildCount());
    }

    /** Taps the row: no screen starts, the container shows the songs under the row's name; back restores the tabs. */
    private void showsInContainer(RecyclerView tab, String name, String... songs) throws Exception {
        Views.tap(tab, name, R.id.rootView);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(name, ((TextView) main.findViewById(R.id.pageTitle)).getText().toString());
        View container = main.findViewById(R.id.fragments);
        assertEquals(View.VISIBLE, container.getVisibility());
        RecyclerView list = container.findViewById(R.id.recyclerView);
        Views.await(() -> Views.titles(list).equals(asList(songs)));
        Views.playsFromRow(list, songs[songs.length - 1]);
        main.onBackPressed();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(main.getString(R.string.main_title), ((TextView) main.findViewById(R.id.pageTitle)).getText().toString());
    }
}
