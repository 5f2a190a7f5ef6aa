/*
 * Shows folders from a map of folder name to that folder's songs, one local_common_item row per
 * entry. The map's keys are copied into an array at construction and in setFolders, and each
 * position indexes that array. Row order is therefore the map's iteration order at the time of the
 * copy. Each row shows the folder name, the size of its song list followed by a string resource,
 * and a fixed folder cover. Taps pass the folder name to the listener.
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
import com.dralevio.offline.music.player.free.bean.Music;

import java.util.ArrayList;
import java.util.Map;

public final class FolderAdapter extends RecyclerView.Adapter {

    // 文件夹  Music
    private Map<String, ArrayList<Music>> folders = null;
    /**
     * Snapshot of folders.keySet() that turns a position into a key. It is only refreshed by the
     * constructor and setFolders, so the map must change only through those calls.
     */
    private Object[] keys = null;

    protected ItemClickListener listener = null;

    public FolderAdapter(Map<String, ArrayList<Music>> folders) {
        this.folders = folders;
        if (folders != null) {
            keys = folders.keySet().toArray();
        }
    }

    public void setFolders(Map<String, ArrayList<Music>> folders) {
        this.folders = folders;
        if (folders != null) {
            keys = folders.keySet().toArray();
        }
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the caller's own map object, then nulls both fields so getItemCount reports 0.
     */
    public void release() {
        listener = null;
        if (folders != null) {
            folders.clear();
        }
        folders = null;
        keys = null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindFolder((FolderViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Returns the concrete FolderViewHolder; onCreateViewHolder passes it on as a plain
     * ViewHolder.
     */
    @NonNull
    public FolderViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item,
                parent, false);
        return new FolderViewHolder(view);
    }

    public void bindFolder(@NonNull FolderViewHolder viewHolder, final int position) {
        // For example, if the keys iterate as "Music", "Download", then position 1 binds
        // "Download". The cast holds because the map's keys are Strings.
        final String folder = (String) keys[position];

        viewHolder.title.setText(folder);
        // A folder with 7 songs shows 7 followed directly by the scan_footer text; no space is
        // added here.
        viewHolder.subtitle.setText(folders.get(folder).size() + viewHolder.subtitle.getContext().getString(R.string.scan_footer));
        viewHolder.cover.setImageResource(R.mipmap.ic_cover_folder);
        viewHolder.overflow.setVisibility(View.GONE);

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the folder name, not its song list; the songs stay
                    // reachable through the same map.
                    listener.onItemClick(folder, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    // local_common_item
    class FolderViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout root;
        public ImageView cover;
        public ImageView overflow;
        public TextView title;
        public TextView subtitle;

        public FolderViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            overflow = itemView.findViewById(R.id.overflow);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }
}
