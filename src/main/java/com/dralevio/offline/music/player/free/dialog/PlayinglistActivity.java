/*
 * Shows the player's current queue and acts on it through PlayerBridgeClient. Back closes the
 * screen. Clear empties the queue and stops playback before closing. Tapping a row plays that
 * position and closes. A row's menu removes that song. The list adapter lives only while the
 * screen is visible: onStop detaches and releases it, and onRestart loads the queue again, which
 * builds a new adapter.
 */
package com.dralevio.offline.music.player.free.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.adapter.BaseListAdapter;
import com.dralevio.offline.music.player.free.adapter.ItemMenuListener;
import com.dralevio.offline.music.player.free.adapter.PlayingListAdapter;
import com.dralevio.offline.music.player.free.base.BaseActivity;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public final class PlayinglistActivity extends BaseActivity {
    private BaseListAdapter adapter = null;
    private ImageView blurBackground;
    private ImageView backButton;
    private ImageView clearButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private ArrayList<Music> playingList;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews needs the layout set first, since it looks up every view and starts the first
        // load.
        setContentView(R.layout.playing_list_activity);
        findViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        blurBackground = findViewById(R.id.blurBackground);
        backButton = findViewById(R.id.backBtn);
        clearButton = findViewById(R.id.clearBtn);
        titleView = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerView);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerBridgeClient.getInstance().clearPlaylist();
                PlayerBridgeClient.getInstance().stop();
                finish();
            }
        });

        loadPlayingList();

    }

    @Override
    protected void onStop() {
        // The adapter is detached from the RecyclerView before it is released. The field is then
        // nulled so the next showPlayingList builds a fresh adapter instead of calling setItems on
        // a released one.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop released the adapter, so coming back builds it again from the current queue.
        loadPlayingList();
    }

    private void loadPlayingList() {
        PlayerBridgeClient.getInstance().getCurrentMusic();
        List<Music> queue = PlayerBridgeClient.getInstance().getPlaylist();
        // A copy: the adapter's release clears its list, and in this process the bridge hands back
        // the player's own queue.
        ArrayList<Music> list = queue == null ? null : new ArrayList<>(queue);
        // The title shows the queue length through the now_playing format string; a null queue
        // counts as 0.
        titleView.setText(String.format(getString(R.string.now_playing), list == null ? 0 : list.size()));
        showPlayingList(list);

    }
    /**
     * Builds the adapter once. Later calls only pass in the new list, which the listeners then act
     * on.
     */
    private void showPlayingList(final ArrayList<Music> list) {
        playingList = list;
        if (adapter == null) {
            adapter = new PlayingListAdapter(list);
            adapter.setOnItemClickListener(new ItemMenuListener<Music>() {
                @Override
                public void onItemClick(Music item, int position) {
                    // The row position is used as the queue index, which matches as long as the
                    // shown list keeps the queue order from the last load.
                    PlayerBridgeClient.getInstance().playAt(position);
                    finish();
                }

                @Override
                public void onItemMenuClick(Music item, int position, View view) {
                    // The song is removed from the player's queue first, then from playingList by
                    // equality, so with duplicates the first equal entry goes. The adapter is then
                    // told that the tapped position is gone.
                    PlayerBridgeClient.getInstance().removeMusic(item);
                    playingList.remove(item);
                    adapter.notifyItemRemoved(position);
                }
            });
            // Layout manager and adapter are attached only when a new adapter is built; later
            // loads reuse both.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(list);
        }
    }
}
