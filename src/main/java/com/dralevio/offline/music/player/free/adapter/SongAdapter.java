/*
 * Lists songs in local_common_item rows and marks the song that is currently playing. The adapter
 * starts from PlayerBridgeClient's current music. While attached to a RecyclerView, it listens to
 * PlaybackDispatcher, whose onMusicChanged updates that music through MainHandler and redraws
 * every row. Each bind shows title and author, loads a rounded cover, and either animates and
 * colours the row that matches the current id or resets it. Row taps and menu-icon taps report the
 * row's current layout position to the listener, which must be an ItemMenuListener for menu taps.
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
 * Song 适配器
 *
 */
public final class SongAdapter extends BaseListAdapter<Music> implements PlaybackDispatcher.PlaybackListener {
    // 当前播放音乐
    private Music currentMusic = null;

    public SongAdapter(ArrayList<Music> items) {
        super(items);
        // Without this first read, no row would be marked until the next track change.
        currentMusic = PlayerBridgeClient.getInstance().getCurrentMusic();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item,
                parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Attach and detach pair up, so the dispatcher only references this adapter while a
        // RecyclerView displays it.
        PlaybackDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PlaybackDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final SongViewHolder viewHolder = (SongViewHolder) holder;
        final Music music = items.get(position);

        viewHolder.title.setText(music.title);
        viewHolder.subtitle.setText(music.author);

        // The comparison uses ids, so a different Music object for the same song still matches.
        // Because a recycled holder may have been the playing row, the else branch stops its
        // animation, hides the icon and restores the normal colours.
        if (currentMusic != null) {
            // 播放条目，设置为蓝色字体
            if (currentMusic.id.equals(music.id)) {
                viewHolder.animateImage.setVisibility(View.VISIBLE);
                viewHolder.animateImage.setSelected(true);
                ((AnimationDrawable) viewHolder.animateImage.getDrawable()).start();
                viewHolder.title.setTextColor(Color.parseColor("#01CBFD"));
                viewHolder.subtitle.setTextColor(Color.parseColor("#01CBFD"));
            } else {
                ((AnimationDrawable) viewHolder.animateImage.getDrawable()).stop();
                viewHolder.animateImage.setVisibility(View.GONE);
                viewHolder.animateImage.setSelected(false);
                viewHolder.title.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
            }
        } else {
            // When nothing is playing, only the text colours are reset.
            viewHolder.title.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
        }

        // The cover falls back to the music placeholder resource when music.pic gives no image.
        ImageLoader.loadRoundedImage(viewHolder.cover.getContext(), viewHolder.cover,
                music.pic, R.mipmap.ic_cover_music);

        // The listener is cast to ItemMenuListener on a menu tap, so a plain ItemClickListener
        // causes a ClassCastException here.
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
                    // The position comes from getLayoutPosition at tap time, not from the
                    // bind-time argument, so it reflects the row's current place.
                    listener.onItemClick(music, viewHolder.getLayoutPosition());
                }
            }
        });
    }
    @Override
    public void onMusicChanged(final Music music) {
        // Applying the change inside a Runnable posted to MainHandler keeps the field write and
        // the redraw on that handler's thread, whatever thread sends the event.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                currentMusic = music;
                // Every row is redrawn, because both the old and the new current song need their
                // appearance changed.
                notifyDataSetChanged();
            }
        });
    }
    /**
     * Only track changes affect these rows. Audio session, progress and state events are ignored.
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


    // local_common_item
    class SongViewHolder extends RecyclerView.ViewHolder {

        /**
         * The animated playing icon is looked up in local_common_item. Its drawable is cast to
         * AnimationDrawable on every bind.
         */
        public ImageView animateImage;
        public RelativeLayout root;
        public ImageView cover;
        public ImageView overflow;
        public TextView title;
        public TextView subtitle;

        public SongViewHolder(View itemView) {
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
