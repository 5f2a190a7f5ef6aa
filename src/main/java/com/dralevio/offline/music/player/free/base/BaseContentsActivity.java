/*
 * Runs the shared song list of the content screens: setupList builds a SongAdapter once and later
 * swaps its items. A row tap sends the whole shown list to the player through PlayerBridgeClient
 * and starts the tapped index, and the row menu can queue one song, save it to a stored playlist,
 * share it or delete its file. onDestroy disposes the subclass's pending query.
 */
package com.dralevio.offline.music.player.free.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.adapter.BaseListAdapter;
import com.dralevio.offline.music.player.free.adapter.ItemMenuListener;
import com.dralevio.offline.music.player.free.adapter.SongAdapter;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.bean.Songlist;
import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.dialog.DialogCallback;
import com.dralevio.offline.music.player.free.dialog.RenameDialog;
import com.dralevio.offline.music.player.free.dialog.SonglistSelectDialog;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.util.AppUtils;
import com.dralevio.offline.music.player.free.util.media.MediaScanner;
import com.dralevio.offline.music.player.free.util.menu.MusicMenu;
import com.dralevio.offline.music.player.free.util.progress.ChangeNotifier;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the screens that list the songs of one album, artist, folder or playlist. Subclasses
 * find recyclerView and loadingLayout in findViews, read their launching intent in
 * handleLaunchIntent and keep their query in disposable.
 */
public abstract class BaseContentsActivity extends BaseActivity {
    /**
     * setupList calls setLayoutManager on it, so a subclass must assign it before the first
     * setupList.
     */
    protected RecyclerView recyclerView;
    /**
     * Must be set before setLoadingVisible is called, since that method uses it without a null
     * check.
     */
    protected FrameLayout loadingLayout;
    /**
     * Null until the first setupList; once set, later calls only replace the items and keep the
     * listeners.
     */
    protected BaseListAdapter<Music> adapter;
    /**
     * Only the Disposable held here when onDestroy runs is disposed; null means there is nothing
     * to cancel.
     */
    protected Disposable disposable;

    /**
     * The list the click and menu listeners read; it is replaced on every setupList call and
     * shrunk by onDelete.
     */
    private ArrayList<Music> songs;

    @Override
    protected void onDestroy() {
        // A query still running must not deliver to a destroyed screen.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Does nothing by default; a subclass overrides it to read its intent.
     */
    protected void handleLaunchIntent() {
    }

    protected abstract void loadSongs(String id);

    protected void setLoadingVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden loading view takes no space in the layout.
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The first call builds the adapter and its listeners. Later calls only swap the items; the
     * listeners always act on the latest list.
     */
    protected void setupList(ArrayList<Music> musics) {
        // Assigned before the early return, so listeners created on the first call read the newest
        // list.
        songs = musics;
        if (adapter != null) {
            adapter.setItems(musics);
            return;
        }
        adapter = new SongAdapter(musics);
        adapter.setOnItemClickListener(new ItemMenuListener<Music>() {
            @Override
            public void onItemClick(Music music, int index) {
                // The whole list becomes the player's playlist, so playback goes on from this row.
                PlayerBridgeClient.getInstance().setPlaylist(songs);
                // index is the row's position in songs, which is the list just sent, so it points
                // at the tapped song.
                PlayerBridgeClient.getInstance().playAt(index);
            }

            @Override
            public void onItemMenuClick(final Music music, final int index, View view) {
                new MusicMenu().create(view.getContext()).setListener(new MusicMenu.MusicMenuListener() {
                    @Override
                    public void onPlay() {
                        // Plays the song the same way a row tap does.
                        onItemClick(music, index);
                    }

                    @Override
                    public void onPlayNext() {
                        // Only this song goes to the player, and the shown list is not sent.
                        PlayerBridgeClient.getInstance().addNext(music);
                    }

                    @Override
                    public void onAddToPlayList() {
                        PlayerBridgeClient.getInstance().enqueue(music);
                    }

                    @Override
                    public void onAddToSongList() {
                        new SonglistSelectDialog(BaseContentsActivity.this).setListener(new DialogCallback<Songlist>() {
                            @Override
                            public void onConfirm(Songlist songlist) {
                                // A song the chosen playlist already holds is ignored by the
                                // database, so choosing twice stores one row.
                                PlayerDatabase.getInstance().addMusicToPlaylist(App.getInstance(), songlist.id, music);
                                // Tells other screens that the stored playlists changed.
                                ChangeNotifier.getInstance().notifyChanged();
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling the picker offers to create a new playlist instead.
                                new RenameDialog(BaseContentsActivity.this).setListener(new DialogCallback<String>() {
                                    @Override
                                    public void onConfirm(String name) {
                                        // Nothing is stored for a null or empty name; a toast is
                                        // shown instead.
                                        if (name == null || name.length() == 0) {
                                            showToast(R.string.playlist_not_null);
                                            return;
                                        }
                                        // Creates an empty playlist under a generated id; the song
                                        // from the menu is not added to it here.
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
                        // Hands the song to AppUtils.shareApp with the application context.
                        AppUtils.shareApp(App.getInstance(), music);
                    }

                    @Override
                    public void onDelete() {
                        // The file goes first, then the row (kept while the file stays); the rescan
                        // lets the media store drop it.
                        try {
                            File file = new File(music.url);
                            // delete returning false stops here only while the file still exists;
                            // for example, a file that is already gone still has its row removed.
                            if (!file.delete() && file.exists()) {
                                return;
                            }
                            // Removal matches by equals, but the notify below uses the index
                            // captured when the menu opened.
                            songs.remove(music);
                            adapter.notifyItemRemoved(index);
                            // The rescan lets the media store drop its entry for the deleted path.
                            MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{music.url}, null, null);
                        } catch (Exception e) {
                            // An exception is printed; if it comes before the removal, the list
                            // stays unchanged.
                            e.printStackTrace();
                        }
                    }
                }).show(view);
            }
        });
        // Runs once, on the first setupList, together with the adapter assignment below.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
