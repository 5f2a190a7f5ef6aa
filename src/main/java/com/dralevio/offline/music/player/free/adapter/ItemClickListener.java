/*
 * Callback a list adapter invokes when a row is tapped, passing the row's item and its position.
 */
package com.dralevio.offline.music.player.free.adapter;

/**
 * 列表条目点击事件回调接口。
 *
 */
public interface ItemClickListener<T> {
    void onItemClick(T object, int position);
}
