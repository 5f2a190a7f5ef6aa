/*
 * Shows the songs whose file sits directly in a folder with the name passed as the "title" extra.
 * The launch intent and each later intent go through onNewIntent, which sets the page title and
 * calls loadSongs. loadSongs scans all device music on an IO thread, keeps the matching entries
 * and hands the list to setupList on the main thread. The disposable, adapter and recyclerView are
 * inherited from BaseContentsActivity and are torn down in onDestroy.
 */
package com.dralevio.offline.music.player.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.base.BaseContentsActivity;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.util.MediaQuery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class FolderContentActivity extends BaseContentsActivity {

    protected TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        handleLaunchIntent();
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached from the list before it is released, then dropped, so nothing
        // here holds it after destroy.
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
        Intent data = getIntent();
        // Without an intent there is nothing to show, so the screen closes.
        if (data == null) {
            finish();
            return;
        }
        onNewIntent(data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Also called directly from handleLaunchIntent for the first intent. A null title still
        // loads, but no folder name equals null, so the list comes out empty.
        super.onNewIntent(intent);
        String title = intent.getStringExtra("title");
        if (title != null) {
            titleView.setText(title);
        }
        loadSongs(title);
    }

    @Override
    protected void loadSongs(String title) {
        // Filtering runs off the main thread, and the result is delivered on the Android main
        // thread. The subscription is kept in disposable, and one still running for an earlier
        // intent is disposed so it cannot deliver over this one.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = Observable.just(title).map(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return filterFolderMusic((String) o);
            }

            public ArrayList<Music> filterFolderMusic(String title) throws Exception {
                // Every song on the device is read on each load. Only the name of the immediate
                // parent folder is compared, so folders with the same name in different places all
                // match.
                ArrayList<Music> musicList = MediaQuery.getAllMusic(App.getInstance());
                ArrayList<Music> newMusicList = new ArrayList<>();
                for (Music music : musicList) {
                    try {
                        File file = new File(music.url);
                        // For a path with no parent, getParentFile returns null. The resulting
                        // exception is caught per song, which skips that song and keeps scanning.
                        String folderName = file.getParentFile().getName();
                        if (folderName.equals(title)) {
                            newMusicList.add(music);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return newMusicList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                showFolderMusic((ArrayList<Music>) o);
            }

            public void showFolderMusic(ArrayList<Music> musicList) throws Exception {
                try {
                    // Hides the loading container first, then fills the list; a
                    // NullPointerException from either step is logged rather than passed on.
                    setLoadingVisible(false);
                    setupList(musicList);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                ignoreLoadError((Throwable) o);
            }

            // A failed load still hides the loading container; setupList is not called.
            public void ignoreLoadError(Throwable e) throws Exception {
                setLoadingVisible(false);
            }
        });
    }
}
