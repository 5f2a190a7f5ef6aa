/*
 * Adds a callback for a row's menu icon to the row-tap callback, and also passes the tapped view.
 */
package com.dralevio.offline.music.player.free.adapter;

import android.view.View;

/**
 * 列表Item的更多图标/菜单点击回调接口。
 */
public interface ItemMenuListener<T> extends ItemClickListener<T> {

    void onItemMenuClick(T object, int position, View view);
}
