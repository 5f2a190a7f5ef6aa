/*
 * Lets the user pick one of the saved song lists. initViews starts a database query on an io
 * thread, and the result is shown on the main thread in a RecyclerView. Tapping a list passes that
 * Songlist to the listener's onConfirm, while the create row calls onCancel; both then dismiss.
 * dismiss disposes the pending query and releases the adapter before the BaseDialog cleanup.
 */
package com.dralevio.offline.music.player.free.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.adapter.BaseListAdapter;
import com.dralevio.offline.music.player.free.adapter.ItemClickListener;
import com.dralevio.offline.music.player.free.adapter.SimpleSonglistAdapter;
import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.bean.Songlist;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SonglistSelectDialog extends BaseDialog {
    /**
     * Subscription of the running query, kept so dismiss can dispose it.
     */
    private Disposable disposable = null;

    private BaseListAdapter adapter = null;
    private RecyclerView recyclerView;

    public SonglistSelectDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.songlist_select_dialog;
    }

    @Override
    void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        findViewById(R.id.layoutCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancel();
                dismiss();
            }
        });
        loadSonglists();
    }

    @Override
    public void dismiss() {
        // Disposing first keeps a query that finishes after dismissal from reaching showSonglists.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        if (recyclerView != null) {
            // The adapter is detached before release, then nulled. super.dismiss runs last, so the
            // listener is still set for any call made just before dismiss.
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
        super.dismiss();
    }

    private void loadSonglists() {
        // The seed value only triggers the map step. The query runs there on Schedulers.io because
        // of subscribeOn, and the result is delivered on the main thread because of observeOn.
        disposable = Observable.just("songlist").map(new Function<String, ArrayList<Songlist>>() {
            @Override
            public ArrayList<Songlist> apply(String seed) throws Exception {
                // In RxJava 2 a null returned here becomes an error, which lands in the error
                // consumer below and leaves the list unshown.
                return PlayerDatabase.getInstance().queryPlaylists(App.getInstance());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Songlist>>() {
            @Override
            public void accept(ArrayList<Songlist> list) throws Exception {
                // A NullPointerException while showing is printed and dropped, so it does not
                // reach the error consumer.
                try {
                    showSonglists(list);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // Load errors are ignored
            }
        });
    }

    private void showSonglists(final ArrayList<Songlist> list) throws NullPointerException {
        if (adapter == null) {
            adapter = new SimpleSonglistAdapter(list);
            adapter.setOnItemClickListener(new ItemClickListener<Songlist>() {
                @Override
                public void onItemClick(Songlist item, int position) {
                    if (listener != null) listener.onConfirm(item);
                    dismiss();
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(list);
        }
    }
}
