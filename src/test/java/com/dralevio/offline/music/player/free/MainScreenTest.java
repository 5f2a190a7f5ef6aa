/*
 * Drives the main screen of the app over three known songs: its five tabbed lists, the tab titles
 * and pager, the songs tab's play and shuffle, a page torn down mid-load, and the search panel.
 * Its package-level static helpers (await, page, list, rows, sorted, playing, isPlaying) are also
 * used by PlayerControlsTest. Lists load on io threads, so each check first waits with await until
 * the rows have appeared. Player state is read from the PlayerBridgeClient singleton, which is the
 * same client the screen's buttons drive.
 */
package com.dralevio.offline.music.player.free;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.fragments.AlbumFragment;
import com.dralevio.offline.music.player.free.fragments.ArtistFragment;
import com.dralevio.offline.music.player.free.fragments.FolderFragment;
import com.dralevio.offline.music.player.free.fragments.SongFragment;
import com.dralevio.offline.music.player.free.fragments.SonglistFragment;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.util.MediaQuery;
import com.dralevio.offline.music.player.free.util.Prefs;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen's tabs, the songs tab and the search. Also holds the small view helpers the other tests of this set use. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Host host;
    /**
     * Started in setUp after the songs are added, so each tab loads from the same three songs.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Host.addThreeSongs();
        activity = host.start(MainActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Idles the main looper, giving the io threads real time, until the condition holds (or fails after ~5 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and 10 ms of looper time. The sleep lets io threads
        // really run, while the idle posts their results on the main thread. A final check after
        // the loop makes a timeout fail with its message.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Host.idle(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static View page(MainActivity activity, Class<? extends Fragment> page) {
        // Takes the first fragment of the given class that the support fragment manager holds. Its
        // view may still be null if it has not been built yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    static RecyclerView list(MainActivity activity, Class<? extends Fragment> page) {
        return page(activity, page).findViewById(R.id.recyclerView);
    }

    /** "title|subtitle" of each row on screen. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only child views that are laid out are read, so this is the rows on screen and not the
        // adapter's count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.subtitle)).getText());
        }
        return rows;
    }

    static List<String> sorted(List<String> rows) {
        // Sorts in place and returns the same list, for tabs whose row order is not fixed.
        Collections.sort(rows);
        return rows;
    }

    static String playing() {
        Music music = PlayerBridgeClient.getInstance().getCurrentMusic();
        // Null when nothing is loaded, so conditions comparing a literal title against it stay
        // false.
        return music == null ? null : music.title;
    }

    static boolean isPlaying() {
        // The literal is compared first, so a null state reads as not playing.
        return "_music_playing_".equals(PlayerBridgeClient.getInstance().getPlayState());
    }

    @Test
    public void fiveTabsFillAndTitleSelectsPage() throws Exception {
        RecyclerView songs = list(activity, SongFragment.class);
        RecyclerView artists = list(activity, ArtistFragment.class);
        RecyclerView albums = list(activity, AlbumFragment.class);
        RecyclerView folders = list(activity, FolderFragment.class);
        RecyclerView playlists = list(activity, SonglistFragment.class);
        // All five tabs load on their own, so the wait covers each one before any exact check.
        await(() -> rows(songs).size() == 3 && rows(artists).containsAll(Arrays.asList("Ann|2 songs", "Bob|1 songs"))
                && rows(albums).size() == 2 && rows(folders).size() == 2 && rows(playlists).contains("Favourites|0 songs"));
        // Songs are compared in screen order, while the other tabs are sorted first because their
        // order is not checked.
        assertEquals(Arrays.asList("Alpha Song|Ann", "Beta Tune|Bob", "Gamma Rock|Ann"), rows(songs));
        assertEquals(Arrays.asList("Ann|2 songs", "Bob|1 songs"), sorted(rows(artists)));
        assertEquals(Arrays.asList("First|Ann", "Second|Bob"), sorted(rows(albums)));
        assertEquals(Arrays.asList("Music|2 songs", "Rock|1 songs"), sorted(rows(folders)));
        assertEquals("Favourites|0 songs", rows(playlists).get(0));

        ViewPager pager = activity.findViewById(R.id.viewPager);
        int[] titles = {R.id.title_1, R.id.title_2, R.id.title_3, R.id.title_4, R.id.title_5};
        // The third title maps to pager index 2, and only that title is selected.
        activity.findViewById(R.id.title_3).performClick();
        Host.idle(0);
        assertEquals(2, pager.getCurrentItem());
        for (int i = 0; i < 5; i++) assertEquals(i == 2, activity.findViewById(titles[i]).isSelected());
        // a list made since the page was built shows when its page is selected (by a swipe here)
        PlayerDatabase.getInstance().insertPlaylist(activity, "road-id", "Road");
        // Index 4 is the fifth page, playlists. The new list shows after Favourites, which
        // confirms the page reloads when it is selected.
        pager.setCurrentItem(4);
        await(() -> rows(playlists).size() == 2 && rows(playlists).contains("Road|0 songs"));
        assertEquals("Road|0 songs", rows(playlists).get(1));
        assertTrue(activity.findViewById(R.id.title_5).isSelected());
        assertFalse(activity.findViewById(R.id.title_3).isSelected());
    }

    @Test
    public void songsTabTapPlaysFromRowAndShuffleSetsRandom() throws Exception {
        RecyclerView songs = list(activity, SongFragment.class);
        await(() -> rows(songs).size() == 3);
        // The second row is Beta Tune, and the whole list of three becomes the playlist.
        songs.getChildAt(1).findViewById(R.id.rootView).performClick();
        await(() -> "Beta Tune".equals(playing()) && isPlaying());
        assertEquals(3, PlayerBridgeClient.getInstance().getPlaylist().size());
        activity.onNext(null);
        await(() -> "Gamma Rock".equals(playing()));
        activity.findViewById(R.id.playState).performClick();
        await(() -> !isPlaying());

        // This button turns on random mode and also starts playback.
        page(activity, SongFragment.class).findViewById(R.id.floatBtn).performClick();
        await(MainScreenTest::isPlaying);
        assertEquals("_music_mode_random_", Prefs.getString(activity, "_music_mode_", null));
        // the player follows random mode: twenty nexts don't walk the list in order
        List<String> order = Arrays.asList("Alpha Song", "Beta Tune", "Gamma Rock");
        boolean inOrder = true;
        // inOrder stays true only if every next goes to the following index mod 3, for example
        // Gamma Rock at index 2 to Alpha Song at index 0. A single out-of-order step makes it
        // false.
        for (int i = 0; i < 20; i++) {
            int before = order.indexOf(playing());
            activity.onNext(null);
            Host.idle(50);
            inOrder &= order.indexOf(playing()) == (before + 1) % 3;
        }
        assertFalse(inOrder);
    }

    /** A songs page whose view goes before its load ends stops listening, so a later scan fills no gone view. */
    @Test
    public void songsPageGoneBeforeItsLoadTakesNoLaterScan() throws Exception {
        await(() -> rows(list(activity, SongFragment.class)).size() == 3);
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment page = fm.getFragments().stream().filter(f -> f instanceof SongFragment).findFirst().get();
        // Every io task is handed to an executor that drops it, so the load started by the
        // re-attach below never ends.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(load -> { }));  // loads never end
        fm.beginTransaction().detach(page).commitNow();
        // Re-attaching builds a new view and starts its load under the dropping scheduler. The
        // following detach removes that view while the load is still pending.
        fm.beginTransaction().attach(page).commitNow();
        RecyclerView songs = page.getView().findViewById(R.id.recyclerView);
        fm.beginTransaction().detach(page).commitNow();
        // The default io scheduler is restored so the later scan really runs.
        RxJavaPlugins.setIoSchedulerHandler(null);
        MediaQuery.getAllMusic(activity);  // a later scan, as the folders tab runs
        Host.idle(0);
        // No adapter on the removed list means the scan's result never reached it.
        assertNull(songs.getAdapter());
    }

    @Test
    public void searchMatchesTitleOrArtistTrimmedAnyCase() throws Exception {
        RecyclerView results = activity.findViewById(R.id.searchRecycler);
        EditText text = activity.findViewById(R.id.searchText);
        View go = activity.findViewById(R.id.search);
        // Opens the search panel over the tabs.
        activity.onSearch(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycle_parent).getVisibility());

        // The spaces and capitals check that the keyword is trimmed and matched in any case. Here
        // "ANN" matches the artist of two songs.
        text.setText("  ANN ");
        go.performClick();
        await(() -> rows(results).size() == 2);
        assertEquals(Arrays.asList("Alpha Song|Ann", "Gamma Rock|Ann"), sorted(rows(results)));

        go.performClick(); // second tap clears
        assertEquals("", text.getText().toString());
        text.setText("tUnE");
        // The keyboard's search action runs the same search as the button.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(results).size() == 1);
        assertEquals("Beta Tune|Bob", rows(results).get(0));

        text.setText("   "); // empty keyword searches nothing: the last results stay
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Real time and looper time are given so that any search would have finished. An unchanged
        // count therefore shows that none ran.
        Thread.sleep(100);
        Host.idle(100);
        assertEquals(1, rows(results).size());

        results.getChildAt(0).findViewById(R.id.rootView).performClick();
        await(() -> "Beta Tune".equals(playing()));
        // A tap on a result plays it with only the result list as the playlist, here one song.
        assertEquals(1, PlayerBridgeClient.getInstance().getPlaylist().size());

        text.setText("zzz");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(results).isEmpty());

        // Leaving search hides the panel, clears the text and brings back the pager.
        activity.onExitSearch(null);
        assertEquals(View.GONE, activity.findViewById(R.id.recycle_parent).getVisibility());
        assertEquals("", text.getText().toString());
        assertNotEquals(View.GONE, activity.findViewById(R.id.viewPager).getVisibility());
    }
}
