/*
 * Lists artists in local_common_item rows, each showing the artist name, a fixed artist cover and
 * a song count that arrives later. onBindViewHolder sets the synchronous parts and then calls
 * bindSongCount. bindSongCount runs MediaQuery.getMusicByArtist on an RxJava io thread and writes
 * the count back on the main thread. Because that lookup finishes after binding, the subtitle's
 * tag ties each result to the artist it was requested for. Taps go to the optional listener from
 * BaseListAdapter, with the Artist and its bind-time position.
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
import com.dralevio.offline.music.player.free.bean.Artist;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.util.MediaQuery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 艺人
 *
 */
public final class ArtistAdapter extends BaseListAdapter<Artist> {

    public ArtistAdapter(ArrayList<Artist> items) {
        super(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item,
                parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ArtistViewHolder viewHolder = (ArtistViewHolder) holder;
        final Artist artist = items.get(position);

        viewHolder.title.setText(artist.name);
        // The subtitle is filled asynchronously, so until the query answers it keeps whatever text
        // it last showed.
        bindSongCount(artist.id, viewHolder.subtitle);
        // No per-artist image is loaded; every row gets the same resource.
        viewHolder.cover.setImageResource(R.mipmap.ic_cover_artist);
        viewHolder.overflow.setVisibility(View.GONE);

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(artist, position);
                }
            }
        });
    }

    // 后台查询艺人的歌曲数，在主线程显示
    protected void bindSongCount(final String artistId, final TextView subtitle) {
        // Only the size of the list returned by MediaQuery.getMusicByArtist is used. The subtitle
        // is the only view this touches; it is tagged with the artist it is bound to, so the
        // result of an earlier bind of a recycled row is dropped.
        subtitle.setTag(artistId);
        // subscribeOn moves the map step, and so the media query, off the main thread. observeOn
        // brings the result back, so the TextView is only touched on the main thread.
        Observable.just(artistId).map(new Function<String, ArrayList<Music>>() {

            @Override
            public ArrayList<Music> apply(String id) throws Exception {
                return MediaQuery.getMusicByArtist(App.getInstance(), id);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> musics) throws Exception {
                        // For example, a row bound to artist A is recycled for artist B before A's
                        // query returns. The tag now reads B, so A's count is dropped and only B's
                        // count is written.
                        if (!artistId.equals(subtitle.getTag())) {
                            return;
                        }
                        // The count is the size of the returned list; for example, 12 entries give
                        // "12 songs".
                        subtitle.setText(musics.size() + " songs");
                    }

                }, new Consumer<Throwable>() {
                    // Query errors are swallowed, leaving the subtitle as it was.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Holds the five row views of local_common_item, looked up once when the row is inflated.
     */
    class ArtistViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout root;
        public ImageView cover;
        public ImageView overflow;
        public TextView title;
        public TextView subtitle;

        public ArtistViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            overflow = itemView.findViewById(R.id.overflow);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }
}
