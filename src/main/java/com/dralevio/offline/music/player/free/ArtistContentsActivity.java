package com.dralevio.offline.music.player.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.base.BaseContentsActivity;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.util.MediaQuery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Shows the songs of one artist, chosen by the "id" extra.
 */
public class ArtistContentsActivity extends BaseContentsActivity
{
	protected TextView titleView;
	
	/**
	 * OnCreate
	 *
	 * Called when the Activity is created.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Set content view
		setContentView(R.layout.activity_content);
		
		// Load the contents from the launching intent
		handleLaunchIntent();
	}
	
	/**
	 * On Destroy
	 *
	 * Called when the Activity is killed.
	 */
	@Override
	protected void onDestroy()
	{
		if (recyclerView != null) {
			// Detaches the adapter from the list before releasing it, then drops the reference
			// before the base teardown.
			recyclerView.setAdapter(null);
		}
		
		if (adapter != null) {
			adapter.release();
		}
		
		adapter = null;
		super.onDestroy();
	}
	
	/**
	 * Find Views
	 *
	 * Locate your UI widgets.
	 */
	@Override
	protected void findViews()
	{
		super.findViews();
		// onNewIntent dereferences titleView, so this must run before any intent is handled.
		titleView = findViewById(R.id.pageTitle);
		recyclerView = findViewById(R.id.recyclerView);
		loadingLayout = findViewById(R.id.loadingLayout);
	}
	
	/**
	 * Handle Launch Intent
	 *
	 * Loads the contents from the launching intent, or finishes without one.
	 */
	@Override
	protected void handleLaunchIntent()
	{
		// Check intent
		Intent intent = getIntent();
		
		if (intent == null) {
			finish();
			return;
		}
		
		// The launch intent goes through the same path as later intents.
		onNewIntent(intent);
	}
	
	/**
	 * Load Songs
	 *
	 * @param id Artist identifier.
	 */
	@Override
	protected void loadSongs(String id)
	{
		// The query runs off the main thread and results arrive on the main thread. The
		// subscription is kept in disposable, and one still running for an earlier intent is
		// disposed so it cannot deliver over this one.
		if (disposable != null) {
			disposable.dispose();
		}
		disposable = Observable.just(id)
				.map(new Function<String, ArrayList<Music>>() {
					@Override
					public ArrayList<Music> apply(String identifer) throws Exception
					{ return queryArtistSongs(identifer);}
					
					public ArrayList<Music> queryArtistSongs(String identifier) throws Exception
					{ return MediaQuery.getMusicByArtist(App.getInstance(), identifier); }
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<ArrayList<Music>>() {
					@Override
					public void accept(ArrayList<Music> value) throws Exception
					{ onSongsLoaded(value);}
					
					public void onSongsLoaded(ArrayList<Music> array) throws Exception
					{
						try
						{
							// A NullPointerException while updating the views is logged and
							// dropped rather than crashing.
							setLoadingVisible(false);
							setupList(array);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable value) throws Exception
					{ onLoadError(value); }
					
					// A failed query still hides the loading container.
					public void onLoadError(Throwable reason) throws Exception
					{ setLoadingVisible(false); }
				});
	}
	
	/**
	 * On New Intent
	 *
	 * Called when the Activity is called with an Intent.
	 *
	 * @param intent Launching intent.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		String id = intent.getStringExtra("id");
		String title = intent.getStringExtra("title");
		if (title != null) {
			// Without a title extra, the existing title text is kept.
			titleView.setText(title);
		}
		// The id is passed as is and may be null if the extra is absent.
		loadSongs(id);
	}
}
