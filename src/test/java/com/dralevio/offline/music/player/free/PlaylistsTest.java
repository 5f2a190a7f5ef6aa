/*
 * Checks the Playlists tab and the playlist store with Robolectric. Each test builds a fresh Host
 * with three songs and stops it afterwards. createRenameDelete mixes direct PlayerDatabase writes
 * with taps on the tab's floating button and row menus, then compares the visible titles with the
 * stored lists. contentsScreenRemovesSong seeds a list straight into the store and drives
 * SonglistContentsActivity. Views.await keeps checking a condition on the shown rows until it
 * holds, so assertions do not race the list loading.
 */
package com.dralevio.offline.music.player.free;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.bean.Songlist;
import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.fragments.SonglistFragment;
import com.dralevio.offline.music.player.free.util.MediaQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Playlists tab and the playlist store rules: create, rename and delete from the Playlists tab; remove a song on the list's screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    private Host host;
    /**
     * The same singleton is used to seed lists and to read back what the screens wrote.
     */
    private final PlayerDatabase db = PlayerDatabase.getInstance();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Seeds the three songs; by position in MediaQuery.getAllMusic they are Alpha Song, Beta
        // Tune and Gamma Rock, which the titles asserted below rely on.
        Host.addThreeSongs();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** An empty name writes nothing; lists keep creation order after favourites; rename and delete act on store and row. */
    @Test
    public void createRenameDelete() throws Exception {
        MainActivity main = host.start(MainActivity.class);
        RecyclerView lists = Views.page(main, SonglistFragment.class);
        String favourites = main.getString(R.string.default_songlist);
        // A single "0 songs" subtitle means only the empty favourites list is shown at first.
        Views.await(() -> Views.texts(lists, R.id.subtitle).equals(asList("0 songs")));
        // The favourites row has no overflow button, so it cannot be renamed or deleted from the
        // tab.
        assertEquals(View.GONE, Views.row(lists, favourites).findViewById(R.id.overflow).getVisibility());
        // This write bypasses the UI, so the tab is reselected on the next line to make it show
        // "Zed".
        db.insertPlaylist(main, "zed", "Zed");
        main.findViewById(R.id.title_5).performClick();  // selecting the tab reloads it
        Views.await(() -> Views.titles(lists).equals(asList(favourites, "Zed")));

        // The floating button is looked up inside the SonglistFragment's own view.
        View create = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SonglistFragment).findFirst().get().getView().findViewById(R.id.floatBtn);
        create.performClick();
        // An empty name only raises a toast; the title check after the loop shows no row was
        // added.
        Views.enterName("");
        assertEquals(main.getString(R.string.playlist_not_null), ShadowToast.getTextOfLatestToast());
        for (String name : new String[]{"Abc", "Mid"}) {
            create.performClick();
            Views.enterName(name);
        }
        // New lists follow favourites in creation order.
        assertEquals(asList(favourites, "Zed", "Abc", "Mid"), Views.titles(lists));

        Views.tap(lists, "Zed", R.id.overflow);
        Views.top(R.id.menu_rename).performClick();
        Views.enterName("Road");
        Music song = MediaQuery.getAllMusic(main).get(0);
        // The order is favourites, Road, Abc, Mid, so index 2 is the id of "Abc".
        String abc = db.queryPlaylists(main).get(2).id;
        // Gives "Abc" a song so the check after deletion also covers the list's contents.
        db.addMusicToPlaylist(main, abc, song);
        Views.tap(lists, "Abc", R.id.overflow);
        Views.top(R.id.menu_delete).performClick();
        Views.await(() -> Views.titles(lists).equals(asList(favourites, "Road", "Mid")));

        // Starting this activity inserts favourites again, and the next assertion shows no
        // duplicate results.
        host.start(LocalMusicActivity.class);  // inserts favourites again
        assertEquals(asList(favourites, "Road", "Mid"), titles());
        assertTrue(db.queryPlaylistMusic(main, abc).isEmpty());
        // An unknown list id gives an empty result.
        assertTrue(db.queryPlaylistMusic(main, "no such list").isEmpty());
    }

    /** The list's screen shows each song once in the order added; its menu's delete removes the song from the list; a tap plays the list it shows. */
    @Test
    public void contentsScreenRemovesSong() throws Exception {
        ArrayList<Music> songs = MediaQuery.getAllMusic(Host.app());
        db.insertPlaylist(Host.app(), "road", "Road");
        // Adds Gamma, Alpha, Gamma; the screen later shows Gamma Rock once and then Alpha Song, so
        // the repeated add is ignored and the first order is kept.
        for (int i : new int[]{2, 0, 2}) db.addMusicToPlaylist(Host.app(), "road", songs.get(i));
        MainActivity main = host.start(MainActivity.class);
        assertEquals(asList(main.getString(R.string.default_songlist), "Road"), titles());
        // The screen is told which list to show through the "id" and "title" extras.
        SonglistContentsActivity screen = host.start(SonglistContentsActivity.class,
                new Intent(Host.app(), SonglistContentsActivity.class).putExtra("id", "road").putExtra("title", "Road"));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Views.await(() -> Views.titles(list).equals(asList("Gamma Rock", "Alpha Song")));

        Views.tap(list, "Gamma Rock", R.id.overflow);
        Views.top(R.id.menu_delete).performClick();
        Views.await(() -> Views.titles(list).equals(asList("Alpha Song")));
        // The deletion reaches the store, not only the adapter.
        assertEquals(1, db.queryPlaylistMusic(screen, "road").size());
        assertEquals("Alpha Song", db.queryPlaylistMusic(screen, "road").get(0).title);

        db.insertPlaylist(Host.app(), "jazz", "Jazz");  // a second list delivered to the same screen
        db.addMusicToPlaylist(Host.app(), "jazz", songs.get(1));
        // Only "id" is passed here, and the same screen reloads with the jazz list.
        screen.onNewIntent(new Intent().putExtra("id", "jazz"));
        Views.await(() -> Views.titles(list).equals(asList("Beta Tune")));
        Views.playsFromRow(list, "Beta Tune");
    }

    /** The stored lists' titles, in the store's order. */
    private List<String> titles() {
        // Collects the titles in the order queryPlaylists returns them.
        List<String> titles = new ArrayList<>();
        for (Songlist list : db.queryPlaylists(Host.app())) titles.add(list.title);
        return titles;
    }
}
