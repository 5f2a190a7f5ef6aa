/*
 * Shows every local song, and refreshes the list from two sources: its own MediaQuery load on an
 * IO thread, and DataNotifier scan callbacks that are posted to the main thread. The songs field
 * holds the list last shown, and every handler uses it. Row taps and the menu's play item send it
 * to PlayerBridgeClient, the float button shuffles it, and deleting a song removes the entry from
 * it. Other menu items queue a song, add it to a song list or share it. The fragment registers
 * with DataNotifier on each load and leaves on scan finish or view teardown.
 */
package com.dralevio.offline.music.player.free.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.adapter.BaseListAdapter;
import com.dralevio.offline.music.player.free.adapter.ItemMenuListener;
import com.dralevio.offline.music.player.free.adapter.SongAdapter;
import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.bean.Songlist;
import com.dralevio.offline.music.player.free.dialog.DialogCallback;
import com.dralevio.offline.music.player.free.dialog.RenameDialog;
import com.dralevio.offline.music.player.free.dialog.SonglistSelectDialog;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.util.AppUtils;
import com.dralevio.offline.music.player.free.util.DataNotifier;
import com.dralevio.offline.music.player.free.util.MainHandler;
import com.dralevio.offline.music.player.free.util.MediaQuery;
import com.dralevio.offline.music.player.free.util.Prefs;
import com.dralevio.offline.music.player.free.util.media.MediaScanner;
import com.dralevio.offline.music.player.free.util.menu.MusicMenu;
import com.dralevio.offline.music.player.free.util.progress.ChangeNotifier;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public final class SongFragment extends BaseFragment implements DataNotifier.DataListener {
  private BaseListAdapter adapter = null;
  /**
   * Null until the first result arrives. It is the same list object given to the adapter and the
   * player, so removing a song here changes the list they were given.
   */
  private ArrayList<Music> songs = null;

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Unlike the other tabs, this tab shows the float button, as a shuffle control.
    floatButton.setVisibility(View.VISIBLE);
    floatButton.setImageResource(R.mipmap.ic_random_float);

    loadData();

    floatButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        try {
          // With no list loaded yet, or an empty list, a tap does nothing. Otherwise random mode
          // is saved in Prefs under "_music_mode_" and sent to the player, the playlist is
          // replaced, and playback starts at an index in 0 to size-1 (0 to 9 for ten songs).
          if (songs == null) {
            return;
          }
          if (songs.size() <= 0) {
            return;
          }

          Prefs.putValue(getContext(), "_music_mode_", "_music_mode_random_");
          PlayerBridgeClient.getInstance().setPlayMode("_music_mode_random_");
          PlayerBridgeClient.getInstance().setPlaylist(songs);
          PlayerBridgeClient.getInstance().playAt(new Random().nextInt(songs.size()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * The adapter is detached before release. Nulling it makes showSongs build a fresh adapter for
   * the next view, whose loadData registers with DataNotifier again.
   */
  @Override public void onDestroyView() {
    // Unregistering first means DataNotifier makes no further calls for a view that is being torn
    // down.
    DataNotifier.getInstance().removeListener(this);
    if (recyclerView != null) {
      recyclerView.setAdapter(null);
    }
    if (adapter != null) {
      adapter.release();
    }
    adapter = null;
    super.onDestroyView();
  }

  @Override
  void loadData() {
    // The fragment registers on every loadData call and is removed in onFinished or when its view
    // is destroyed.
    DataNotifier.getInstance().addListener(this);

    // The seed is unused. getAllMusic runs on Schedulers.io, and the result is shown on the main
    // thread through the same showSongs path that the scan callbacks use.
    disposable = Observable.just("local_all")
      .map(new Function<String, ArrayList<Music>>() {
        @Override
        public ArrayList<Music> apply(String seed) throws Exception {
          return MediaQuery.getAllMusic(App.getInstance());
        }
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<ArrayList<Music>>() {
          @Override
          public void accept(ArrayList<Music> musics) throws Exception {
            // A NullPointerException from showing the list is printed here rather than reaching
            // the error consumer.
            try {
              setLoading(false);
              showSongs(musics);
            } catch (NullPointerException e) {
              e.printStackTrace();
            }
          }
        },
        new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            // load errors are ignored
          }
        });
  }


  private void showSongs(final ArrayList<Music> list) throws NullPointerException {
    // The field is updated before the adapter check, so the click and menu handlers always work on
    // the newest list.
    this.songs = list;

    // Only the first result builds the adapter, its click and menu handlers and the layout
    // manager. Later results go through setItems.
    if (adapter == null) {
      adapter = new SongAdapter(list);
      adapter.setOnItemClickListener(new ItemMenuListener<Music>() {
        @Override public void onItemClick(Music item, int position) {
          // The whole list is sent, so position indexes into it. Tapping row 3 plays songs.get(3).
          PlayerBridgeClient.getInstance().setPlaylist(songs);
          PlayerBridgeClient.getInstance().playAt(position);
        }

        @Override
        public void onItemMenuClick(final Music item, final int position, View view) {
          new MusicMenu().create(view.getContext())
            .setListener(new MusicMenu.MusicMenuListener() {
              @Override public void onPlay() {
                PlayerBridgeClient.getInstance().setPlaylist(songs);
                PlayerBridgeClient.getInstance().playAt(position);
              }

              @Override public void onPlayNext() {
                PlayerBridgeClient.getInstance().addNext(item);
              }

              @Override public void onAddToPlayList() {
                PlayerBridgeClient.getInstance().enqueue(item);
              }

              // Confirming a song list adds this song to it and notifies ChangeNotifier.
              // Cancelling opens a RenameDialog that creates a new song list, but the song is not
              // added to it.
              @Override public void onAddToSongList() {
                new SonglistSelectDialog(getContext())
                  .setListener(new DialogCallback<Songlist>() {
                    @Override public void onConfirm(Songlist songlist) {
                      PlayerDatabase.getInstance().addMusicToPlaylist(App.getInstance(), songlist.id, item);
                      ChangeNotifier.getInstance().notifyChanged();
                    }

                    @Override public void onCancel() {
                      new RenameDialog(getContext()).setListener(new DialogCallback<String>() {
                        @Override public void onConfirm(String name) {
                          // Both a null name and an empty name are rejected with the same toast,
                          // and nothing is inserted.
                          if (name == null) {
                            showToast(R.string.playlist_not_null);
                            return;
                          }
                          if (name.length() == 0) {
                            showToast(R.string.playlist_not_null);
                            return;
                          }

                          // The new list gets a random id from AppUtils and the entered name.
                          PlayerDatabase.getInstance().insertPlaylist(App.getInstance(), AppUtils.generateRandomString(), name);
                          ChangeNotifier.getInstance().notifyChanged();
                        }

                        @Override public void onCancel() {

                        }
                      })
                        .show();
                    }
                  })
                  .show();
              }

              @Override public void onShare() {
                AppUtils.shareApp(App.getInstance(), item);
              }

              @Override public void onDelete() {
                // The file is deleted first; the entry leaves the list and the screen only once it
                // is gone.
                try {
                  File file = new File(item.url);
                  // If delete fails but the file no longer exists, the song counts as gone and is
                  // removed from the list. Only a file that still exists stops the removal.
                  if (!file.delete() && file.exists()) {
                    return;
                  }
                  // Music does not override equals, so remove matches this exact object, the one
                  // the adapter passed in. The list is then shown again.
                  songs.remove(item);
                  showSongs(songs);
                  // The deleted path is handed to MediaScanner with no mime types and no callback.
                  MediaScanner.getInstance()
                    .scanFiles(App.getInstance(),
                      new String[] { item.url },
                      null,
                      null);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            })
            .show(view);
        }
      });

      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      recyclerView.setAdapter(adapter);
    } else {
      adapter.setItems(list);
    }
  }

  /**
   * The update is posted through MainHandler, so setLoading and showSongs run on the main thread
   * whichever thread DataNotifier uses.
   */
  @Override public void onLoaded(final ArrayList data) {
    MainHandler.getInstance().post(new Runnable() {
      @Override public void run() {
        setLoading(false);
        showSongs(data);
      }
    });
  }

  /**
   * When the scan ends this fragment stops listening and shows whatever data arrived.
   */
  @Override public void onFinished(final ArrayList data) {
    MainHandler.getInstance().post(new Runnable() {
      @Override public void run() {
        // The fragment unregisters on the main thread within the same posted task, before showing
        // the final data.
        DataNotifier.getInstance().removeListener(SongFragment.this);
        setLoading(false);
        showSongs(data);
      }
    });
  }
}
