/*
 * Base for the list adapters. It keeps the item list and one optional click listener, and the row
 * count comes from that list. setItems swaps in a new list and redraws every row. release drops
 * the listener and the list.
 */
package com.dralevio.offline.music.player.free.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * 具有点击/更多选项事件的适配器。
 *
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ArrayList<T> items = null;
    protected ItemClickListener listener = null;

    public BaseListAdapter(ArrayList<T> items) {
        this.items = items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        if (items != null) {
            // clear() empties the very list the caller passed in, so any other code holding that
            // list sees it empty too.
            items.clear();
        }
        items = null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
