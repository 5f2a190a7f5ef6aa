/*
 * Lists songlists in local_common_item rows. Binding sets the title, a cover (a different
 * placeholder for the first row) and the overflow icon's visibility, then calls bindSongInfo.
 * bindSongInfo reads the songlist's songs from PlayerDatabase on an io thread. Back on the main
 * thread, it writes the song count and replaces the cover with the first song's picture. Row taps
 * go to the listener with the Songlist, and menu taps need an ItemMenuListener. addSonglist
 * appends one entry and animates only that insertion.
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
import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.bean.Songlist;
import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.util.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 自定义歌单列表
 *
 */
public class SonglistAdapter extends BaseListAdapter<Songlist> {

    public SonglistAdapter(ArrayList<Songlist> items) {
        super(items);
    }

    // 添加新的歌单
    public void addSonglist(Songlist songlist) {
        // Appends at the end and animates just that row. For example, with 3 lists position is 3
        // and the new one becomes index 3. items must not be null, as it is after release().
        int position = items.size();
        items.add(position, songlist);
        notifyItemInserted(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item,
                parent, false);
        return new SonglistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final SonglistViewHolder viewHolder = (SonglistViewHolder) holder;
        final Songlist songlist = items.get(position);

        viewHolder.title.setText(songlist.title);
        // Only position 0 gets the other placeholder, so the first row keeps a distinct cover
        // until its songs load.
        if (position == 0) {
            viewHolder.cover.setImageResource(R.mipmap.ic_cover_songlist1);
        } else {
            viewHolder.cover.setImageResource(R.mipmap.ic_cover_songlist);
        }

        // The row whose id equals this fixed value gets no menu icon, and every other row shows
        // it. Both cases are set explicitly, because holders are recycled.
        if (songlist.id.equals("0x0x0x0x0x0x0x0x")) {
            viewHolder.overflow.setVisibility(View.GONE);
        } else {
            viewHolder.overflow.setVisibility(View.VISIBLE);
        }

        // This runs after the synchronous setup, so its result can later replace the placeholder
        // cover chosen above.
        bindSongInfo(songlist.id, viewHolder);

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // This reports the bind-time position, while the menu tap below reads
                    // getLayoutPosition at click time.
                    listener.onItemClick(songlist, position);
                }
            }
        });

        // The cast requires the registered listener to be an ItemMenuListener; otherwise a menu
        // tap throws ClassCastException.
        viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ((ItemMenuListener) listener).onItemMenuClick(songlist, viewHolder.getLayoutPosition(), v);
                }
            }
        });
    }

    // 查询歌单内的歌曲
    private void bindSongInfo(final String songlistId, final SonglistViewHolder holder) {
        // Looks up the songs stored for this songlist id in PlayerDatabase. The row is tagged with
        // the id it is bound to, so the result of an earlier bind of a recycled row is dropped.
        holder.subtitle.setTag(songlistId);
        Observable.just(songlistId).map(new Function<String, ArrayList<Music>>() {

            @Override
            public ArrayList<Music> apply(String id) throws Exception {
                return PlayerDatabase.getInstance().queryPlaylistMusic(App.getInstance(),
                        id);
            }
        }).subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new Consumer<ArrayList<Music>>() {
                @Override
                public void accept(ArrayList<Music> musics) throws Exception {
                    if (!songlistId.equals(holder.subtitle.getTag())) {
                        return;
                    }
                    // The text is set before the first song is read. An empty list therefore still
                    // shows its count, for example 0 in the footer format. musics.get(0) then
                    // throws IndexOutOfBoundsException, which is caught, and the placeholder cover
                    // stays.
                    try {
                        // 取第一首歌设置歌单图标
                        holder.subtitle.setText(String.format(holder.subtitle.getContext()
                                .getString(R.string.footer), musics.size()));
                        ImageLoader.loadRoundedImage(holder.cover.getContext(), holder.cover,
                                musics.get(0).pic, R.mipmap.ic_cover_songlist);
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Consumer<Throwable>() {
               @Override
               public void accept(Throwable throwable) throws Exception {
                   // A failed query only prints its stack trace; the subtitle and cover keep what
                   // binding set.
                   throwable.printStackTrace();
               }
            });
    }

    /**
     * Holds the row views shared by this adapter and SimpleSonglistAdapter, which reads overflow
     * from it.
     */
    class SonglistViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout root;
        public ImageView cover;
        public ImageView overflow;
        public TextView title;
        public TextView subtitle;

        public SonglistViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            overflow = itemView.findViewById(R.id.overflow);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }
}
