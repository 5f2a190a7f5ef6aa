/*
 * Hosts the local library screen as five swipeable pages (songs, artists, albums, folders,
 * playlists) held by a ViewPager, with a row of five titles and an Indicator that follow the
 * selected page. onCreate creates a playlist record with a fixed id and starts BridgeService.
 * Between onStart and onStop the activity is registered with PlaybackDispatcher; each start first
 * reads the current Music from PlayerBridgeClient, and onMusicChanged then updates it on the main
 * thread. onDestroy detaches the Indicator and the adapter before the views go away.
 */
package com.dralevio.offline.music.player.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.base.BaseActivity;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.fragments.AlbumFragment;
import com.dralevio.offline.music.player.free.fragments.ArtistFragment;
import com.dralevio.offline.music.player.free.fragments.BaseFragment;
import com.dralevio.offline.music.player.free.fragments.FolderFragment;
import com.dralevio.offline.music.player.free.fragments.SongFragment;
import com.dralevio.offline.music.player.free.fragments.SonglistFragment;
import com.dralevio.offline.music.player.free.player.BridgeService;
import com.dralevio.offline.music.player.free.player.PlaybackDispatcher;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.util.MainHandler;
import com.dralevio.offline.music.player.free.view.Indicator;

public class LocalMusicActivity extends BaseActivity implements PlaybackDispatcher.PlaybackListener {

    private ViewPager viewPager;
    private Indicator indicator;
    /**
     * Index i in titleIds and titleViews matches adapter position i; the five entries must stay in
     * step with getCount, or a title would point at a missing page.
     */
    private int[] titleIds = new int[]{R.id.title_1, R.id.title_2, R.id.title_3, R.id.title_4, R.id.title_5};
    private TextView[] titleViews = new TextView[5];

    private BaseFragment songListFragment;
    private BaseFragment artistListFragment;
    private BaseFragment albumListFragment;
    private BaseFragment folderListFragment;
    private BaseFragment playlistsFragment;

    private Music currentMusic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        adEnabled = false;
        //Create the default songlist
        PlayerDatabase.getInstance().insertPlaylist(App.getInstance(), "0x0x0x0x0x0x0x0x", getString(R.string.default_songlist));
        // Runs on every onCreate; starting a service that is already running delivers another
        // start command to the same instance rather than creating a second one.
        startService(new Intent(this, BridgeService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The current song is read first so the field is filled before callbacks start arriving
        // from the dispatcher.
        loadCurrentMusic();
        PlaybackDispatcher.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with addListener in onStart so the dispatcher does not keep notifying an activity
        // that is no longer visible.
        PlaybackDispatcher.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that happens before findViews has assigned these views;
        // the indicator and adapter are released before super.onDestroy.
        if (indicator != null) {
            indicator.detach();
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        super.findViews();
        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.indicator);
        for (int i = 0; i < titleIds.length; i++) {
            titleViews[i] = findViewById(titleIds[i]);
            // A final copy of the loop index is needed for the anonymous listener to capture it,
            // so title 2 always selects page 2.
            final int index = i;
            titleViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        // With five pages, a limit of 5 keeps the four others alive, so swiping between tabs never
        // destroys and recreates their fragments.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new MusicPagerAdapter(getSupportFragmentManager()));
        indicator.setViewPager(viewPager);
        indicator.setListener(new Indicator.OnPageSelectListener() {
            @Override
            public void onPageSelected(final int index) {
                // Marks only the title at the selected index, e.g. index 3 selects title_4 and
                // clears the other four.
                for (int i = 0; i < titleViews.length; i++) {
                    if (i == index) {
                        titleViews[i].setSelected(true);
                    } else {
                        titleViews[i].setSelected(false);
                    }
                }
            }
        });
    }

    @Override
    public void onProgress(int progress, int total) {
    }

    @Override
    public void onStateChanged(final String state) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    state.equals("_music_playing_");
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMusicChanged(final Music music) {
        // Posting to the main handler means currentMusic is written on the same thread that
        // loadCurrentMusic uses in onStart.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    currentMusic = music;
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAudioSessionChanged(int audioSessionId) {

    }

    private void loadCurrentMusic() {
        // Synchronous snapshot from the client; it is null when the client reports no current
        // song.
        currentMusic = PlayerBridgeClient.getInstance().getCurrentMusic();

    }

    class MusicPagerAdapter extends FragmentPagerAdapter {

        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = songListFragment == null ? new SongFragment() : songListFragment;
                    songListFragment = (BaseFragment) fragment;
                    break;
                case 1:
                    fragment = artistListFragment == null ? new ArtistFragment() : artistListFragment;
                    artistListFragment = (BaseFragment) fragment;
                    break;
                case 2:
                    fragment = albumListFragment == null ? new AlbumFragment() : albumListFragment;
                    albumListFragment = (BaseFragment) fragment;
                    break;
                case 3:
                    fragment = folderListFragment == null ? new FolderFragment() : folderListFragment;
                    folderListFragment = (BaseFragment) fragment;
                    break;
                case 4:
                    fragment = playlistsFragment == null ? new SonglistFragment() : playlistsFragment;
                    playlistsFragment = (BaseFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

}
