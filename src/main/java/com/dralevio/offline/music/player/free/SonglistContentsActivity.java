/*
 * Shows the songs of one playlist, whose id and title arrive as intent extras, and lets the user
 * play or manage them. handleLaunchIntent sends the launch intent through onNewIntent, which
 * stores the id, sets the title and calls loadSongs. loadSongs queries PlayerDatabase on an io
 * thread and hands the list to setupList on the main thread. setupList builds a SongAdapter once
 * and routes item taps and menu actions to PlayerBridgeClient, PlayerDatabase and ChangeNotifier.
 * The listeners read the songs and playlistId fields rather than captured copies, so they see the
 * latest load and intent.
 */
package com.dralevio.offline.music.player.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.adapter.ItemMenuListener;
import com.dralevio.offline.music.player.free.adapter.SongAdapter;
import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.base.BaseContentsActivity;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.bean.Songlist;
import com.dralevio.offline.music.player.free.dialog.DialogCallback;
import com.dralevio.offline.music.player.free.dialog.RenameDialog;
import com.dralevio.offline.music.player.free.dialog.SonglistSelectDialog;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.util.AppUtils;
import com.dralevio.offline.music.player.free.util.menu.MusicMenu;
import com.dralevio.offline.music.player.free.util.progress.ChangeNotifier;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SonglistContentsActivity extends BaseContentsActivity {

    protected TextView titleView;

    /**
     * Read by onDelete as the playlist to remove songs from.
     */
    private String playlistId;

    /**
     * The list from the latest load. The item listeners hand it to the player and remove entries
     * from it on delete.
     */
    private ArrayList<Music> songs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // onNewIntent writes to titleView, so the views must be found before this call.
        handleLaunchIntent();
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached from the list view and released before the reference is dropped.
        // recyclerView, adapter, disposable and loadingLayout are inherited fields.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        super.findViews();
        titleView = findViewById(R.id.pageTitle);
        recyclerView = findViewById(R.id.recyclerView);
        loadingLayout = findViewById(R.id.loadingLayout);
    }

    @Override
    protected void handleLaunchIntent() {
        Intent intent = getIntent();
        // Without an intent there is no playlist id, so the screen closes instead of loading.
        if (intent == null) {
            finish();
            return;
        }
        // Routing through onNewIntent gives the first launch and later intents the same path.
        onNewIntent(intent);
    }

    @Override
    protected void loadSongs(String id) {
        // A query still running for an earlier intent must not deliver over this one.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = Observable
                .just(id)
                .map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String id) throws Exception {
                        // The playlist's songs are read from PlayerDatabase here, keyed by the id
                        // passed to Observable.just.
                        return PlayerDatabase.getInstance().queryPlaylistMusic(App.getInstance(), id);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(final ArrayList<Music> musics) throws Exception {
                        try {
                            // The loading container is hidden before the list is filled. A
                            // NullPointerException from either step is only printed.
                            setLoadingVisible(false);
                            setupList(musics); //setup list
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed query still hides the loading container.
                        setLoadingVisible(false);
                    }

                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each delivered intent replaces the playlist id that onDelete uses. A missing "id" extra
        // passes null on to loadSongs.
        playlistId = intent.getStringExtra("id");

        String title = intent.getStringExtra("title");
        // A missing title keeps the current text.
        if (title != null) {
            titleView.setText(title);
        }

        loadSongs(playlistId);
    }

    @Override
    protected void setupList(final ArrayList<Music> musics) {
        // The first load creates the adapter and its listeners. Later loads only swap the data; the
        // listeners always act on the latest list.
        songs = musics;
        if (adapter == null) {
            // The first adapter wraps the first loaded list. Later lists reach it only through
            // setItems below.
            adapter = new SongAdapter(musics);
            adapter.setOnItemClickListener(new ItemMenuListener<Music>() {
                @Override
                public void onItemClick(Music item, int index) {
                    // The player's queue is replaced with this list before playAt, so index refers
                    // to a position in songs.
                    PlayerBridgeClient.getInstance().setPlaylist(songs);
                    PlayerBridgeClient.getInstance().playAt(index);
                }

                @Override
                public void onItemMenuClick(final Music item, final int index, View view) {
                    new MusicMenu().create(view.getContext()).setListener(new MusicMenu.MusicMenuListener() {
                        @Override
                        public void onPlay() {
                            PlayerBridgeClient.getInstance().setPlaylist(songs);
                            PlayerBridgeClient.getInstance().playAt(index);
                        }

                        @Override
                        public void onPlayNext() {
                            // Only the chosen song goes to the player here, not the whole list;
                            // the same holds for enqueue below.
                            PlayerBridgeClient.getInstance().addNext(item);
                        }

                        @Override
                        public void onAddToPlayList() {
                            PlayerBridgeClient.getInstance().enqueue(item);
                        }

                        @Override
                        public void onAddToSongList() {
                            // The select dialog offers existing playlists. Confirming adds the
                            // song to the chosen one, and cancelling opens a name prompt for a new
                            // playlist instead.
                            new SonglistSelectDialog(SonglistContentsActivity.this).setListener(new DialogCallback<Songlist>() {

                                @Override
                                public void onConfirm(Songlist songlist) {
                                    PlayerDatabase.getInstance().addMusicToPlaylist(App.getInstance(), songlist.id, item);
                                    // Each database write in this class is followed by
                                    // notifyChanged, so listeners on ChangeNotifier learn of the
                                    // change.
                                    ChangeNotifier.getInstance().notifyChanged();
                                }

                                @Override
                                public void onCancel() {
                                    new RenameDialog(SonglistContentsActivity.this).setListener(new DialogCallback<String>() {
                                        @Override
                                        public void onConfirm(String name) {
                                            // Null and empty names get the same toast and create
                                            // nothing.
                                            if (name == null) {
                                                showToast(R.string.playlist_not_null);
                                                return;
                                            }
                                            if (name.length() == 0) {
                                                showToast(R.string.playlist_not_null);
                                                return;
                                            }
                                            // The new playlist gets a random string as its id and
                                            // the entered name. The song from this menu is not
                                            // added to it in this code.
                                            PlayerDatabase.getInstance().insertPlaylist(App.getInstance(), AppUtils.generateRandomString(), name);
                                            ChangeNotifier.getInstance().notifyChanged();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }).show();
                                }
                            }).show();
                        }

                        @Override
                        public void onShare() {
                            AppUtils.shareApp(App.getInstance(), item);
                        }

                        @Override
                        public void onDelete() {
                            try {
                                // Removal is keyed by playlistId and the song's id. The song is
                                // then dropped from songs, and the row at the index captured when
                                // the menu opened is animated out.
                                PlayerDatabase.getInstance().removeMusicFromPlaylist(App.getInstance(), playlistId, item.id);
                                songs.remove(item);
                                adapter.notifyItemRemoved(index);
                                ChangeNotifier.getInstance().notifyChanged();
                            } catch (Exception e) {
                                // Any exception is printed, and the steps after the one that
                                // failed are skipped.
                                e.printStackTrace();
                            }

                        }
                    }).show(view);
                }
            });

            // Only the first load sets the layout manager and attaches the adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        } else { // there are adapter for this page already
            // Later loads, for example after a new intent, only replace the adapter's data.
            adapter.setItems(musics);
        }

    }
}
