/*
 * Shows the playback queue in playing_list_item rows and marks the track that is playing. The
 * current track is read from PlayerBridgeClient when the adapter is built. After that,
 * PlaybackDispatcher keeps it current: the adapter registers when attached to a RecyclerView and
 * unregisters when detached. onMusicChanged applies the new track through MainHandler and redraws
 * every row. onBindViewHolder compares each row's id with the current track to pick the text
 * colours and to start or stop the row's animation. Row taps and menu-icon taps both go to the
 * listener, which must be an ItemMenuListener for the menu case.
 */
package com.dralevio.offline.music.player.free.adapter;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.util.ImageLoader;
import com.dralevio.offline.music.player.free.util.MainHandler;
import com.dralevio.offline.music.player.free.player.PlaybackDispatcher;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;

import java.util.ArrayList;

/**
 * 播放列表中的适配器。
 */
public final class PlayingListAdapter extends BaseListAdapter<Music> implements PlaybackDispatcher.PlaybackListener{

    // 当前播放音乐
    private Music currentMusic = null;

    public PlayingListAdapter(ArrayList<Music> items) {
        super(items);
        // Seeds the highlight so the playing row is marked before any change event arrives; null
        // means no row is marked.
        currentMusic = PlayerBridgeClient.getInstance().getCurrentMusic();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playing_list_item,
                parent, false);
        return new PlayingListViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registration follows attachment, so the dispatcher only holds this adapter while a
        // RecyclerView shows it; the detach callback below removes it again.
        PlaybackDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PlaybackDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PlayingListViewHolder viewHolder = (PlayingListViewHolder) holder;
        final Music music = items.get(position);

        viewHolder.title.setText(music.title);
        viewHolder.subtitle.setText(music.author);

        // Rows are matched by id rather than by object identity, so a separately built Music with
        // the same id is still highlighted. Holders are recycled, so each branch sets every
        // property the other one changes: colours, visibility, selected state and animation.
        if (currentMusic != null) {
            // 播放条目高亮显示
            if (currentMusic.id.equals(music.id)) {
                viewHolder.title.setTextColor(Color.parseColor("#01CBFD"));
                viewHolder.subtitle.setTextColor(Color.parseColor("#01CBFD"));
                viewHolder.animateImage.setVisibility(View.VISIBLE);
                viewHolder.animateImage.setSelected(true);
                ((AnimationDrawable) viewHolder.animateImage.getDrawable()).start();
            } else {
                viewHolder.title.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
                ((AnimationDrawable) viewHolder.animateImage.getDrawable()).stop();
                viewHolder.animateImage.setVisibility(View.GONE);
                viewHolder.animateImage.setSelected(false);
            }
        } else {
            // With no current track, only the text colours are set here.
            viewHolder.title.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
        }

        // The cover comes from music.pic, with the music placeholder shown when it cannot be
        // loaded.
        ImageLoader.loadRoundedImage(viewHolder.cover.getContext(), viewHolder.cover,
                music.pic, R.mipmap.ic_cover_music);

        // The menu tap casts the listener to ItemMenuListener, so a listener that only implements
        // ItemClickListener throws ClassCastException here.
        viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ((ItemMenuListener) listener).onItemMenuClick(music, viewHolder.getLayoutPosition(), v);
                }
            }
        });

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getLayoutPosition is read when the tap happens, so the reported position
                    // follows the row's current layout, not the index at bind time.
                    listener.onItemClick(music, viewHolder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public void onMusicChanged(final Music music) {
        // The update runs inside a Runnable posted to MainHandler, not on the caller's thread, so
        // the field write and notifyDataSetChanged happen together there.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                currentMusic = music;
                // A full refresh is used because both the previously playing row and the newly
                // playing row change appearance.
                notifyDataSetChanged();
            }
        });
    }
    /**
     * These rows only depend on which track is current, so the session, progress and state
     * callbacks do nothing.
     */
    @Override
    public void onAudioSessionChanged(int audioSessionId) {

    }

    @Override
    public void onProgress(int progress, int duration) {

    }

    @Override
    public void onStateChanged(String state) {

    }

    // playing_list_item
    class PlayingListViewHolder extends RecyclerView.ViewHolder {

        /**
         * animate_image is found in playing_list_item. Its drawable must be an AnimationDrawable
         * for the casts in onBindViewHolder to succeed.
         */
        public ImageView animateImage;
        public RelativeLayout root;
        public ImageView cover;
        public ImageView overflow;
        public TextView title;
        public TextView subtitle;

        public PlayingListViewHolder(View itemView) {
            super(itemView);
            animateImage = itemView.findViewById(R.id.animate_image);

            root = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            overflow = itemView.findViewById(R.id.overflow);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }
}
