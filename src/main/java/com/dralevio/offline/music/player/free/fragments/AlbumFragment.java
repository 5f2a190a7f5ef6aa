/*
 * Lists the device's albums. MediaQuery is read on an IO thread and the result goes to an
 * AlbumAdapter on the main thread. A tap on an album is handed to the listener when one is set;
 * otherwise it opens AlbumContentsActivity with "id" and "title" extras. onViewCreated hides the
 * shared float button and starts the load. onDestroyView detaches and releases the adapter before
 * the base class disposes the running load.
 */
package com.dralevio.offline.music.player.free.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dralevio.offline.music.player.free.AlbumContentsActivity;
import com.dralevio.offline.music.player.free.adapter.AlbumAdapter;
import com.dralevio.offline.music.player.free.adapter.BaseListAdapter;
import com.dralevio.offline.music.player.free.adapter.ItemClickListener;
import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.bean.Album;
import com.dralevio.offline.music.player.free.util.MediaQuery;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public final class AlbumFragment extends BaseFragment {
  /**
   * Package-private and set through setListener. While it is null, taps start the album activity
   * instead.
   */
  OnAlbumSelectListener listener;
  private BaseListAdapter adapter = null;

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    floatButton.setVisibility(View.GONE);

    loadData();
  }

  /**
   * Detaching the adapter before release leaves the RecyclerView holding nothing that has been
   * released. Nulling the adapter makes the next view build a new one.
   */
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

  @Override
  void loadData() {
    // The seed string is ignored by map and only starts the chain. The query runs on
    // Schedulers.io, and results are delivered on the main thread. The Disposable is kept so
    // BaseFragment can cancel the load.
    disposable = Observable.just("local_album")
      .map(new Function<String, ArrayList<Album>>() {
        @Override
        public ArrayList<Album> apply(String seed) throws Exception {
          return MediaQuery.getAllAlbums(App.getInstance());
        }
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<ArrayList<Album>>() {
          @Override
          public void accept(ArrayList<Album> albums) throws Exception {
            // A NullPointerException while showing the list is printed here and does not reach the
            // error consumer.
            try {
              setLoading(false);
              showAlbums(albums);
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

  private void showAlbums(final ArrayList<Album> albums) throws NullPointerException {
    // On the first result the fragment creates the adapter, the click handler and the layout
    // manager. Later results only replace the adapter's items.
    if (adapter == null) {
      adapter = new AlbumAdapter(albums);
      adapter.setOnItemClickListener(new ItemClickListener<Album>() {
        @Override public void onItemClick(Album item, int position) {
          Intent intent = new Intent(getContext(), AlbumContentsActivity.class);
          // With no listener set, a tap opens the album's songs. The listener receives the album
          // id and name.
          if (listener != null) {
            listener.onAlbumSelected(item.id, item.name);
          } else {
            startActivity(intent.putExtra("id", item.id).putExtra("title", item.name));
          }
        }
      });

      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      recyclerView.setAdapter(adapter);
    } else {
      adapter.setItems(albums);
    }
  }

  public interface OnAlbumSelectListener {
    void onAlbumSelected(String id, String title);
  }

  public void setListener(OnAlbumSelectListener listener) {
    this.listener = listener;
  }
}
