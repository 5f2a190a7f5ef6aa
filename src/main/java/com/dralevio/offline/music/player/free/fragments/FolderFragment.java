/*
 * Groups local songs by parent folder on an IO thread and hands the folder-to-songs map to a
 * FolderAdapter on the main thread. onViewCreated hides the float button and loads. onDestroyView
 * detaches and releases the adapter before the base class cancels the load. Items are folder
 * names, so taps carry only a name.
 */
package com.dralevio.offline.music.player.free.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dralevio.offline.music.player.free.FolderContentActivity;
import com.dralevio.offline.music.player.free.adapter.FolderAdapter;
import com.dralevio.offline.music.player.free.adapter.ItemClickListener;
import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.util.MediaQuery;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Folder tab. It groups every local song by its parent folder name and passes a tapped folder up,
 * or opens FolderContentActivity for it when no listener is set.
 */
public final class FolderFragment extends BaseFragment {
  /**
   * Set through setListener. While it is null, a tap starts FolderContentActivity.
   */
  OnFolderSelectListener listener;
  private FolderAdapter adapter = null;

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    floatButton.setVisibility(View.GONE);

    loadData();
  }

  @Override public void onDestroyView() {
    if (recyclerView != null) {
      recyclerView.setAdapter(null);
    }
    if (adapter != null) {
      adapter.release();
    }
    adapter = null;
    super.onDestroyView();
  }

  public interface OnFolderSelectListener {
    /**
     * The code shown passes the folder name as both arguments.
     */
    void onFolderSelected(String title, String name);
  }

  public void setListener(OnFolderSelectListener listener) {
    this.listener = listener;
  }

  @Override
  void loadData() {
    // The seed string is unused. It only opens the chain, whose map step runs on Schedulers.io and
    // whose result arrives on the main thread.
    disposable = Observable.just("local_folder")
      .map(new Function<String, Map<String, ArrayList<Music>>>() {
        @Override
        public Map<String, ArrayList<Music>> apply(String seed) throws Exception {
          // A null or empty song list yields an empty map, so loading ends on an empty list.
          ArrayList<Music> music = MediaQuery.getAllMusic(App.getInstance());
          if (music == null) {
            return new HashMap<>();
          }
          if (music.size() == 0) {
            return new HashMap<>();
          }

          // group songs by the name of their parent folder
          Map<String, ArrayList<Music>> data = new HashMap<>();

          // Each song's url is treated as a file path, and only the last folder name is the key.
          // For example, /sdcard/Music/a.mp3, /sdcard/Download/b.mp3 and /other/Music/c.mp3 give
          // {"Music": [a, c], "Download": [b]}. Same-named folders on different paths merge. Songs
          // keep query order within a folder, but HashMap key order is unspecified.
          for (Music m : music) {
            File file = new File(m.url);
            String folderName = file.getParentFile().getName();

            if (data.containsKey(folderName)) {
              data.get(folderName).add(m);
            } else {
              ArrayList<Music> temp = new ArrayList<>();
              temp.add(m);
              data.put(folderName, temp);
            }
          }

          return data;
        }
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<Map<String, ArrayList<Music>>>() {
          @Override
          public void accept(Map<String, ArrayList<Music>> folders) throws Exception {
            // A NullPointerException while showing folders is printed instead of reaching the
            // error consumer.
            try {
              setLoading(false);
              showFolders(folders);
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

  private void showFolders(final Map<String, ArrayList<Music>> folders) throws NullPointerException {
    // The first result builds the adapter, its click listener and the layout manager. Later
    // results only swap in a new map through setFolders.
    if (adapter == null) {
      adapter = new FolderAdapter(folders);
      adapter.setListener(new ItemClickListener<String>() {
        @Override public void onItemClick(String item, int position) {
          if (listener != null) {
            listener.onFolderSelected(item, item);
          } else {
            // Only the folder name is sent, under "title". The map of songs is not passed on.
            startActivity(new Intent(getContext(), FolderContentActivity.class).putExtra("title", item));
          }
        }
      });

      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      recyclerView.setAdapter(adapter);
    } else {
      adapter.setFolders(folders);
    }
  }
}
