/*
 * Shows the saved playlists in a list and lets the user create, open, rename and delete them.
 * loadData reads the playlists from PlayerDatabase on an io thread and hands them to showSonglists
 * on the main thread. On the first delivery showSonglists builds the adapter and wires the row
 * click and row menu handlers; later deliveries only swap the items. The fragment registers with
 * ChangeNotifier in onViewCreated and unregisters in onDestroyView, and each refresh from it runs
 * loadData again. The floating button and the rename menu share the same name check before writing
 * to the database.
 */
package com.dralevio.offline.music.player.free.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.SonglistContentsActivity;
import com.dralevio.offline.music.player.free.adapter.BaseListAdapter;
import com.dralevio.offline.music.player.free.adapter.ItemMenuListener;
import com.dralevio.offline.music.player.free.adapter.SonglistAdapter;
import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.bean.Songlist;
import com.dralevio.offline.music.player.free.dialog.DialogCallback;
import com.dralevio.offline.music.player.free.dialog.RenameDialog;
import com.dralevio.offline.music.player.free.util.AppUtils;
import com.dralevio.offline.music.player.free.util.menu.SonglistMenu;
import com.dralevio.offline.music.player.free.util.progress.ChangeNotifier;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public final class SonglistFragment extends BaseFragment implements ChangeNotifier.Refreshable {
	
	/**
	 * Built on the first showSonglists call and set back to null in onDestroyView, so a recreated
	 * view gets a new adapter attached to its new recyclerView.
	 */
	private BaseListAdapter adapter = null;
	/**
	 * The list the adapter shows now; each load replaces it, so a delete removes the row from it.
	 */
	private ArrayList<Songlist> shown = null;
	/**
	 * Null until setCallback is called; the row click handler reads it at click time, so it can be
	 * set or changed after the list is shown.
	 */
	SelectListener callback;
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		floatButton.setImageResource(R.mipmap.ic_create);
		// Loading starts before the click listener and ChangeNotifier registration; the result
		// arrives later on the main thread, after onViewCreated has returned.
		loadData();
		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RenameDialog(getContext()).setListener(new DialogCallback<String>() {
					@Override
					public void onConfirm(String text) {
						// Null and zero-length names get the same toast and nothing is stored;
						// only the length is checked, so a name of two spaces is accepted.
						if ( text == null) {
							showToast(R.string.playlist_not_null);
							return;
						}
						if (text.length() == 0){
							showToast(R.string.playlist_not_null);
							return;
						}
						// The id is made here and written with the name before the row object is
						// built, so the new row carries the same id as the stored playlist.
						String id = AppUtils.generateRandomString();
						PlayerDatabase.getInstance().insertPlaylist(App.getInstance(), id, text);
						Songlist songlist = new Songlist();
						songlist.id = id;
						songlist.title = text;
						
						// If the first load has not delivered yet, the adapter is null and only
						// the database gets the playlist; the next load picks it up from there.
						if (adapter != null) {
							((SonglistAdapter) adapter).addSonglist(songlist);
						}
					}
					@Override
					public void onCancel() {}
				}).show();
			}
		});
		// Paired with removeListener in onDestroyView; until then every ChangeNotifier refresh
		// reloads this list.
		ChangeNotifier.getInstance().addListener(this);
	}
	
	@Override
	public void onDestroyView() {
		// Unregistering first keeps a refresh from calling loadData while the adapter is being
		// torn down.
		ChangeNotifier.getInstance().removeListener(this);
		if (recyclerView != null) { recyclerView.setAdapter(null); }
		if (adapter != null) { adapter.release(); }
		// With the field null, the next onViewCreated takes the branch in showSonglists that sets
		// the layout manager and adapter on the new recyclerView.
		adapter = null;
		super.onDestroyView();
	}
	
	@Override
	void loadData() {
		// The seed string is ignored; just supplies one item so that the map step, and with it the
		// database query, runs on the io scheduler.
		disposable = Observable.just("songlist")
			.map(new Function<String, ArrayList<Songlist>>() {
				@Override
				public ArrayList<Songlist> apply(String seed) throws Exception {
					return PlayerDatabase.getInstance().queryPlaylists(App.getInstance());
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Consumer<ArrayList<Songlist>>() {
				@Override
				public void accept(ArrayList<Songlist> items) throws Exception {
					// A NullPointerException from showSonglists is printed and swallowed; loading
					// has already been switched off by then.
					try {
						// A failed query switches loading off too, in the error consumer.
						setLoading(false);
						showSonglists(items);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					throwable.printStackTrace();
					setLoading(false);
				}
			});
	}
	
	private void showSonglists(final ArrayList<Songlist> songlists) throws NullPointerException {
		shown = songlists;
		// First delivery: create the adapter, attach both listeners and bind it to recyclerView
		// once; any later delivery only replaces the items with setItems.
		if (adapter == null) {
			adapter = new SonglistAdapter(songlists);
			adapter.setOnItemClickListener(new ItemMenuListener<Songlist>() {
				@Override
				public void onItemClick(Songlist item, int position) {
					Intent intent = new Intent(getContext(), SonglistContentsActivity.class);
					// Selection is reported to a SelectListener set through setCallback; without
					// one, the playlist's songs open.
					if (callback !=null){
						callback.onSonglistSelected(item.id,item.title);
					} else {
						startActivity(intent.putExtra("id", item.id).putExtra("title", item.title));
					}
				}
				
				@Override
				public void onItemMenuClick(final Songlist item, final int position, View v) {
					new SonglistMenu().create(v.getContext()).setListener(new SonglistMenu.SonglistMenuListener() {
						@Override
						public void onRename() {
							new RenameDialog(getContext()).setListener(new DialogCallback<String>() {
								@Override
								public void onConfirm(String text) {
									if ( text == null) {
										showToast(R.string.playlist_not_null);
										return;
									}
									if (text.length() == 0){
										showToast(R.string.playlist_not_null);
										return;
									}
									// The database is renamed first, then the same Songlist object
									// the row shows is changed and only that row, at the position
									// captured when the menu opened, is redrawn.
									PlayerDatabase.getInstance().renamePlaylist(App.getInstance(), item.id, text);
									item.title = text;
									adapter.notifyItemChanged(position);
								}
								@Override
								public void onCancel() {}
							}).show();
						}
						
						@Override
						public void onDelete() {
							try {
								// If deleting from the database throws, the list and adapter are
								// left as they were and the exception is printed.
								PlayerDatabase.getInstance().deletePlaylist(App.getInstance(), item.id);
								// The row leaves the last loaded list and the view is told to
								// remove the item at the position captured when the menu opened;
								// both steps have to agree on that position.
								shown.remove(item);
								adapter.notifyItemRemoved(position);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).show(v);
				}
			});
			
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setItems(songlists);
		}
	}
	
	@Override
	public void refresh() {
		loadData();
	}
	
	public void setCallback(SelectListener callback) {
		this.callback = callback;
	}
	/**
	 * Implemented by a host that wants the chosen playlist's id and title instead of opening its
	 * song list.
	 */
	public interface SelectListener{
		void onSonglistSelected(String id, String title);
	}
}
