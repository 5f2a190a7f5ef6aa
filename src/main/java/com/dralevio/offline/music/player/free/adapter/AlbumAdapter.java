/*
 * Shows albums as rows of the shared local_common_item layout. onCreateViewHolder inflates a row
 * and wraps it in a holder that looks up its views once, and onBindViewHolder fills that holder
 * from the Album at the same position in the inherited items list. Each row shows the album name
 * over its author and loads a rounded cover from album.pic, with a fixed placeholder. It hides the
 * overflow icon and forwards taps to the listener set on the base adapter.
 */
package com.dralevio.offline.music.player.free.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.bean.Album;
import com.dralevio.offline.music.player.free.util.ImageLoader;

import java.util.ArrayList;

/**
 * 专辑列表
 *
 */
public final class AlbumAdapter extends BaseListAdapter<Album> {

    public AlbumAdapter(ArrayList<Album> items) {
        super(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself, while the parent
        // still supplies the layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item,
                parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        final Album album = items.get(position);

        viewHolder.title.setText(album.name);
        viewHolder.subtitle.setText(album.author);
        ImageLoader.loadRoundedImage(viewHolder.cover.getContext(), viewHolder.cover,
                album.pic, R.mipmap.ic_cover_album);
        // The same layout shows a menu icon in other lists, but album rows offer no menu, so the
        // icon is hidden on every bind.
        viewHolder.overflow.setVisibility(View.GONE);

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, a tap does nothing. The click reports
                // the position captured at bind time, not the holder's current one.
                if (listener != null) {
                    listener.onItemClick(album, position);
                }
            }
        });
    }

    /**
     * Holds the five row views, found by id once per inflated row, so later binds do not search
     * the view tree again.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout root;
        public ImageView cover;
        public ImageView overflow;
        public TextView title;
        public TextView subtitle;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            overflow = itemView.findViewById(R.id.overflow);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }
}
