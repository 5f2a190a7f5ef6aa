/*
 * Shows the same songlist rows as SonglistAdapter, but hides the overflow icon after the parent
 * binds each row, so no row here offers a menu.
 */
package com.dralevio.offline.music.player.free.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevio.offline.music.player.free.bean.Songlist;

import java.util.ArrayList;

/*
 * 不显示菜单图标的歌单列表
 */
public final class SimpleSonglistAdapter extends SonglistAdapter {

    public SimpleSonglistAdapter(ArrayList<Songlist> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This must run after super, because the parent makes the icon visible for most ids.
        super.onBindViewHolder(holder, position);

        SonglistViewHolder viewHolder = (SonglistViewHolder) holder;
        viewHolder.overflow.setVisibility(View.GONE);
    }
}
