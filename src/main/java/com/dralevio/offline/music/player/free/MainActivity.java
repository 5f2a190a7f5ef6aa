/*
 * Hosts the main screen of a local music player: a five-page ViewPager of song, artist, album,
 * folder and playlist fragments, a search panel, a navigation drawer and playback controls that
 * forward commands to PlayerBridgeClient. Choosing an artist, album, folder or playlist enters
 * back mode. A list loaded on an io thread then covers the pager in fragmentsContainer until back
 * or the menu icon restores the title. Searches run MediaQuery.searchMusic off the main thread and
 * fill a reused SongAdapter. Playback state, track and audio session changes arrive through
 * PlaybackDispatcher and timer ticks through ProgressNotifier, both registered in onStart and
 * removed in onStop, while the favorite button reads and writes one fixed playlist id in
 * PlayerDatabase.
 */
package com.dralevio.offline.music.player.free;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gauravk.audiovisualizer.visualizer.BarVisualizer;
import com.dralevio.offline.music.player.free.adapter.BaseListAdapter;
import com.dralevio.offline.music.player.free.adapter.ItemMenuListener;
import com.dralevio.offline.music.player.free.adapter.SongAdapter;
import com.dralevio.offline.music.player.free.base.App;
import com.dralevio.offline.music.player.free.base.BaseActivity;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.bean.Songlist;
import com.dralevio.offline.music.player.free.db.PlayerDatabase;
import com.dralevio.offline.music.player.free.dialog.DialogCallback;
import com.dralevio.offline.music.player.free.dialog.PlayinglistActivity;
import com.dralevio.offline.music.player.free.dialog.RatingDialog;
import com.dralevio.offline.music.player.free.dialog.RenameDialog;
import com.dralevio.offline.music.player.free.dialog.SonglistSelectDialog;
import com.dralevio.offline.music.player.free.fragments.AlbumFragment;
import com.dralevio.offline.music.player.free.fragments.ArtistFragment;
import com.dralevio.offline.music.player.free.fragments.BaseFragment;
import com.dralevio.offline.music.player.free.fragments.FolderFragment;
import com.dralevio.offline.music.player.free.fragments.SongFragment;
import com.dralevio.offline.music.player.free.fragments.SonglistFragment;
import com.dralevio.offline.music.player.free.player.BridgeService;
import com.dralevio.offline.music.player.free.player.PlaybackDispatcher;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.util.AppUtils;
import com.dralevio.offline.music.player.free.util.MainHandler;
import com.dralevio.offline.music.player.free.util.MediaQuery;
import com.dralevio.offline.music.player.free.util.Prefs;
import com.dralevio.offline.music.player.free.util.SleepTimer;
import com.dralevio.offline.music.player.free.util.media.MediaScanner;
import com.dralevio.offline.music.player.free.util.menu.MusicMenu;
import com.dralevio.offline.music.player.free.util.progress.ChangeNotifier;
import com.dralevio.offline.music.player.free.util.progress.ProgressNotifier;
import com.dralevio.offline.music.player.free.view.Indicator;
import com.dralevio.offline.music.player.free.view.visualizer.VisualizerHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces itself, so the same instance is added to and removed from
 * ProgressNotifier and PlaybackDispatcher as the activity starts and stops.
 */
public class MainActivity extends BaseActivity implements ProgressNotifier.Listener, PlaybackDispatcher.PlaybackListener{

    private FrameLayout bannerContainer;
    /**
     * fragments
     */
    private ViewPager viewPager;
    /**
     * One title view per pager page, filled in initViewPager from titleIds in the same order, so
     * index i of both arrays is page i; both hold 5 entries to match TabPagerAdapter.getCount.
     */
    private TextView[] titleViews=new TextView[5];
    private int[] titleIds={R.id.title_1,R.id.title_2,R.id.title_3,R.id.title_4,R.id.title_5};
    private Indicator indicator;
    /**
     * The five fragment fields are shared by TabPagerAdapter.getItem and setupFragmentCallbacks,
     * and each side creates an instance only while its field is still null.
     */
    private BaseFragment songsFragment;
    private ArtistFragment artistsFragment;
    private AlbumFragment albumsFragment;
    private FolderFragment foldersFragment;
    private SonglistFragment playlistsFragment;

    /**
     * controll views
     */
    private ImageView equalizerIcon;
    private ImageView menuIcon;
    private TextView pageTitle;
    private EditText searchText;
    private ImageView searchIcon;
    private ImageView favoriteIcon;
    private BarVisualizer barVisualizer;
    private ImageView playStateIcon;
    private ImageView playModeIcon;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView timerStateLabel;
    private TextView fadeStateLabel;
    private ImageView blurBackground;
    RelativeLayout fragmentsContainer;
    private RecyclerView searchRecycler;
    private FrameLayout loadingLayout;
    LinearLayout recycleParent;
    ImageView searchExitIcon;
    /**
     * True means the search icon shows its search image and a tap runs a search; false means it
     * shows the cancel image and a tap clears the text. The TextWatcher sets it back to true on
     * any edit.
     */
    boolean searchReady=true;
    /**
     * True between openSearch and closeSearch; onBackPressed checks it first, so back closes the
     * search panel before it leaves back mode or the activity.
     */
    boolean searchActive=false;
    /**
     * True while fragmentsContainer shows a drilled-down song list; only setBackMode changes it,
     * and onMenu and onBackPressed both check it before doing anything else.
     */
    boolean backMode=false;

    /**
     * cached information
     */
    private Music currentMusic=null;
    /**
     * Latest search result list. The search adapter's click handlers and its delete action read
     * this field at the moment they run rather than a captured list, so they act on whatever
     * runSearch stored last.
     */
    private ArrayList<Music> searchResults=null;
    private VisualizerHolder visualizerHolder=null;
    /**
     * Visualizers keyed by audio session id, built on demand by getVisualizer and released
     * together in onDestroy.
     */
    private Map<Integer,Visualizer> visualizers=new HashMap<>();
    /**
     * Subscription of the search in flight; runSearch disposes it before starting another, and
     * closeSearch disposes it when the panel closes.
     */
    private Disposable searchDisposable=null;
    /**
     * Adapter for searchRecycler, created on the first results after a closeSearch and reused by
     * later searches until closeSearch releases it and sets it back to null.
     */
    private BaseListAdapter searchAdapter=null;
    AudioManager audioManager=null;

    /**
     * Attached to the search box only while the search panel is open; of its three callbacks only
     * afterTextChanged acts.
     */
    private TextWatcher searchTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit turns the icon back to its search image and marks search ready, so after
            // the keyword is changed the next tap runs a new search instead of clearing the text.
            searchIcon.setImageResource(R.mipmap.search_normal);
            searchReady=true;

        }
    };

    /**
     * Each of onPlaylist, onEqualizer, onTimer, onScan and onFade only starts its own activity
     * with an explicit intent and passes no extras.
     */
    public void onPlaylist(View view){
        startActivity(new Intent(this,LocalMusicActivity.class));
    }

    public void onEqualizer(View view){
        startActivity(new Intent(this,EqualizerActivity.class));
    }

    /**
     * Flips the stored _key_lock_screen_ flag, which defaults to false when unset, and mirrors the
     * new value in the clicked view's selected state so the button shows whether it is on.
     */
    public void onLockScreen(View view){
        boolean lockScreen=Prefs.getBoolean(MainActivity.this,"_key_lock_screen_",false);
        if(lockScreen){
            view.setSelected(false);
            Prefs.putValue(MainActivity.this,"_key_lock_screen_",false);
        }else{
            view.setSelected(true);
            Prefs.putValue(MainActivity.this,"_key_lock_screen_",true);
        }
    }

    public void onTimer(View view){
        startActivity(new Intent(this,TimerActivity.class));
    }

    public void onScan(View view){
        startActivity(new Intent(this,RescanActivity.class));
    }

    public void onFade(View view){
        startActivity(new Intent(this,FadeActivity.class));
    }

    public void onRate(View view){
        new RatingDialog(this).show();
    }

    /**
     * The menu icon doubles as a back arrow: in back mode a tap only leaves back mode and does not
     * touch the drawer; otherwise it opens or closes the start drawer depending on its current
     * state.
     */
    public void onMenu(View view){

        if(backMode){
            setBackMode(false,null);
            return;
        }

        if(drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.closeDrawer(Gravity.START);
        }else{
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public void onSearch(View view){
        openSearch();
    }

    public void onExitSearch(View view){
        closeSearch();
    }

    /**
     * Fetches the fixed favorite playlist from PlayerDatabase and compares each entry's id with
     * equals, stopping at the first match. A null music, an empty playlist or no matching id all
     * give false. The database is queried on every call, including from onStart and each track
     * change.
     */
    private boolean isFavorite(Music music){
        if(music==null){
            return false;
        }
        List<Music> musicList=PlayerDatabase.getInstance().queryPlaylistMusic(MainActivity.this,"0x0x0x0x0x0x0x0x");
        if(musicList.size()>0){
            for(int i=0;i<musicList.size();i++){
                Music favoriteMusic=musicList.get(i);
                if(favoriteMusic.id.equals(music.id)){
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }
    }

    /**
     * Toggles currentMusic's membership in the fixed playlist, setting the icon to the new state
     * before the database write. With no current song nothing is written and only a toast is
     * shown.
     */
    public void onFaverite(View view){
        if(currentMusic!=null){
            if(isFavorite(currentMusic)){
                favoriteIcon.setImageResource(R.mipmap.ic_faverite_normal);
                PlayerDatabase.getInstance().removeMusicFromPlaylist(MainActivity.this,"0x0x0x0x0x0x0x0x",currentMusic.id);
            }else{
                favoriteIcon.setImageResource(R.mipmap.ic_faverite_pressed);
                PlayerDatabase.getInstance().addMusicToPlaylist(MainActivity.this,"0x0x0x0x0x0x0x0x",currentMusic);
            }
        }else{
            Toast.makeText(this, "Please click one song to play", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Previous and next are forwarded only once currentMusic is set. It starts as null and is
     * filled by refreshPlayerState or onMusicChanged.
     */
    public void onPrevious(View view){
        if(currentMusic==null){
            Toast.makeText(this, "Please click one song to play", Toast.LENGTH_SHORT).show();
        }else {
            PlayerBridgeClient.getInstance().previous();
        }
    }

    public void onNext(View view){
        if(currentMusic==null){
            Toast.makeText(this, "Please click one song to play", Toast.LENGTH_SHORT).show();
        }else {
            PlayerBridgeClient.getInstance().next();
        }
    }

    /**
     * Moves the music stream volume up one step and shows the system volume UI. audioManager is
     * assigned only in initAudioManager from onCreate, so this relies on onCreate having run.
     */
    public void onVolumeAdd(View view){
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Mirror of onVolumeAdd that lowers the music stream one step.
     */
    public void onVolumesub(View view){
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
    }

    public void onPlayingList(View view){
        startActivity(new Intent(this, PlayinglistActivity.class));
    }

    /**
     * Two stored flags, both defaulting to true, stage the rating prompt across activity
     * creations. The first creation only clears parse_1; the second clears parse_2 and shows
     * RatingDialog; from the third on neither branch does anything. Example: create (parse_1 true
     * to false), create again (parse_2 true to false, dialog shown), create again (nothing).
     */
    private void checkFirstRunDialogs(){
        if(Prefs.getBoolean(this,"parse_1",true)){
            Prefs.putValue(this,"parse_1",false);

        }else{
            if(Prefs.getBoolean(this,"parse_2",true)){
                Prefs.putValue(this,"parse_2",false);
                new RatingDialog(this).show();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // After closing, searchReady is left false, so the search icon's next tap takes its
        // clearing branch rather than searching.
        if(searchActive){
            closeSearch();
            searchReady=false;
            return;
        }
        //back mode
        if(backMode){
            setBackMode(false,null);
            return;
        }

        super.onBackPressed();
    }

    /**
     * true swaps the menu icon for a back arrow, shows the given title and reveals
     * fragmentsContainer over the pager. false restores the menu icon and the main_title string
     * and hides the container. title is read only when isBack is true, so callers pass null when
     * leaving.
     */
    void setBackMode(boolean isBack,String title){
        if(isBack){
            backMode=true;
            menuIcon.setImageResource(R.mipmap.ic_back_white);
            pageTitle.setText(title);
            fragmentsContainer.setVisibility(View.VISIBLE);
        }else{
            backMode=false;
            menuIcon.setImageResource(R.drawable.ic_menu);
            pageTitle.setText(getString(R.string.main_title));
            fragmentsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initNavigationHeader();
        // Inserted on every creation so the playlist that isFavorite and onFaverite read and write
        // by this same id exists before they run.
        PlayerDatabase.getInstance().insertPlaylist(App.getInstance(),"0x0x0x0x0x0x0x0x",getString(R.string.default_songlist));
        //start player bridge service
        startService(new Intent(this, BridgeService.class));
        checkFirstRunDialogs();
        initAudioManager();
    }

    void initAudioManager(){
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pulls the current song and play state from PlayerBridgeClient first, because this
        // activity hears PlaybackDispatcher only between onStart and onStop and would otherwise
        // keep whatever it showed when it was stopped.
        refreshPlayerState();
        PlaybackDispatcher.getInstance().addListener(this);
        initMusicModeButton();
        updateTimerLabel();
        updateFadeLabel();
        ProgressNotifier.getInstance().addListener(this);
        if(barVisualizer!=null){
            barVisualizer.show();
        }
        //check favorite
        if(!isFavorite(currentMusic)){
            favoriteIcon.setImageResource(R.mipmap.ic_faverite_normal);
        }else{
            favoriteIcon.setImageResource(R.mipmap.ic_faverite_pressed);
        }
    }

    @Override
    protected void onStop() {
        // Both listeners are removed so no progress or playback callbacks reach this activity
        // while it is stopped, and onStart adds them back. The bar view is only hidden here and is
        // kept for the next start.
        super.onStop();
        ProgressNotifier.getInstance().removeListener(this);
        PlaybackDispatcher.getInstance().removeListener(this);
        if(barVisualizer!=null){
            barVisualizer.hide();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the bar view first, then every cached Visualizer, and clears the map so
        // getVisualizer cannot hand out a released instance. closeSearch also disposes any search
        // still running.
        if(barVisualizer!=null){
            barVisualizer.release();
        }
        for(Visualizer visualizer:visualizers.values()){
            visualizer.release();
        }
        visualizers.clear();
        closeSearch();
        if(navigationView!=null){
           navigationView.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        super.findViews();
        fragmentsContainer=findViewById(R.id.fragments);
        recycleParent=findViewById(R.id.recycle_parent);
        searchExitIcon=findViewById(R.id.search_exit);
        drawerLayout=findViewById(R.id.drawerLayout);
        navigationView=findViewById(R.id.navigation);
        playStateIcon=findViewById(R.id.playState);
        playModeIcon=findViewById(R.id.playMode);
        blurBackground=findViewById(R.id.blurBackground);
        searchRecycler=findViewById(R.id.searchRecycler);
        loadingLayout=findViewById(R.id.loadingLayout);
        bannerContainer=findViewById(R.id.bannerContainer);
        // The loading overlay starts hidden; runSearch shows it, and either its result handler or
        // its error handler hides it again.
        loadingLayout.setVisibility(View.GONE);
        equalizerIcon=findViewById(R.id.equalizer);
        menuIcon=findViewById(R.id.menu);
        pageTitle=findViewById(R.id.pageTitle);
        searchText=findViewById(R.id.searchText);
        searchIcon=findViewById(R.id.search);
        // The search icon is a two-state button driven by searchReady: ready runs a search on the
        // lowercase, trimmed text, and not ready clears the text. An empty keyword, such as only
        // spaces before trimming, runs nothing and stays ready.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(searchReady){
                    String keyword=searchText.getText().toString().toLowerCase().trim();
                    if(keyword==null||keyword.length()==0){
                        searchIcon.setImageResource(R.mipmap.search_normal);
                        searchReady=true;
                        return;
                    }
                    // The search starts before the icon turns to the cancel image and searchReady
                    // drops to false, so the next tap clears instead of searching again.
                    runSearch(keyword);
                    searchIcon.setImageResource(R.mipmap.ic_cancel_white);
                    searchReady=false;
                }else{
                    // While the watcher is attached, clearing the text also fires
                    // afterTextChanged, which sets the same search image and ready state.
                    searchText.setText("");
                    searchIcon.setImageResource(R.mipmap.search_normal);
                    searchReady=true;
                }
            }
        });
        favoriteIcon=findViewById(R.id.faverite);
        barVisualizer=findViewById(R.id.visualizerview_id);
        // Play and pause go straight to PlayerBridgeClient. The icon's selected state is set by
        // onStateChanged and refreshPlayerState, not by this click.
        playStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentMusic==null){
                    Toast.makeText(MainActivity.this, "Please click one song to play", Toast.LENGTH_SHORT).show();
                    return;
                }
                PlayerBridgeClient.getInstance().togglePlayPause();
            }
        });
        initViewPager();
    }

    void initViewPager(){
        viewPager=findViewById(R.id.viewPager);
        indicator=findViewById(R.id.indicator);
        for(int i=0;i<titleIds.length;i++){
            titleViews[i]=findViewById(titleIds[i]);
            // A final copy of the loop index is needed because the anonymous click listener cannot
            // capture the changing loop variable; tapping title i moves the pager to page i.
            final int index=i;
            titleViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        // A limit of 5 with 5 pages keeps every page's fragment alive once it is created, so
        // switching tabs does not rebuild the lists.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        setupFragmentCallbacks();
        indicator.setViewPager(viewPager);
        // On each page change the matching title is selected and every other one cleared. Landing
        // on the last page, index 4, also calls playlistsFragment.refresh, so that list is
        // reloaded each time the page is shown.
        indicator.setListener(new Indicator.OnPageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                for(int i=0;i<titleViews.length;i++){
                    if(i==position){
                        if(position==titleViews.length-1){
                            //refresh play list
                            playlistsFragment.refresh();
                        }
                        titleViews[i].setSelected(true);
                    }else{
                        titleViews[i].setSelected(false);
                    }
                }
            }
        });
    }

    /**
     * Uses the same null-check as TabPagerAdapter.getItem. Whichever runs first creates the
     * fragment and the other reuses it, so the listeners are set on the instance the pager shows.
     * After a restore the pager shows the fragments the manager brought back, so those are taken.
     */
    void setupFragmentCallbacks(){
        for(Fragment fragment:getSupportFragmentManager().getFragments()){
            if(fragment instanceof SongFragment) songsFragment=(SongFragment)fragment;
            else if(fragment instanceof ArtistFragment) artistsFragment=(ArtistFragment)fragment;
            else if(fragment instanceof AlbumFragment) albumsFragment=(AlbumFragment)fragment;
            else if(fragment instanceof FolderFragment) foldersFragment=(FolderFragment)fragment;
            else if(fragment instanceof SonglistFragment) playlistsFragment=(SonglistFragment)fragment;
        }

        //artist fragment
        artistsFragment = artistsFragment ==null?new ArtistFragment(): artistsFragment;
        // The four drill-down listeners below follow the same steps: enter back mode with the
        // title, replace fragmentsContainer's content with a fresh layout_fragments view, load the
        // songs on an io thread and pass them to showSongList on the main thread. songsFragment
        // gets no listener.
        artistsFragment.setListener(new ArtistFragment.OnArtistSelectListener() {
            @Override
            public void onArtistSelected(String artist, String title) {
                setBackMode(true,title);
                fragmentsContainer.removeAllViews();
                final View contentView=View.inflate(MainActivity.this,R.layout.layout_fragments,null);
                fragmentsContainer.addView(contentView);
                final RecyclerView recyclerView=contentView.findViewById(R.id.recyclerView);
                final FrameLayout loading=contentView.findViewById(R.id.loadingLayout);
                // getMusicByArtist runs on Schedulers.io and the list is delivered on the main
                // thread, where the views of this selection can be changed.
                Observable.just(artist).map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String artist) throws Exception {
                        return MediaQuery.getMusicByArtist(App.getInstance(),artist);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> artistList) throws Exception {
                        try {
                            // The loading view is hidden before the list is filled; a
                            // NullPointerException raised here is printed and the list is left
                            // empty.
                            if (loading != null) {
                                loading.setVisibility(View.GONE);
                            }
                            showSongList(artistList, null, recyclerView);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
            }
        });

        //album fragment
        albumsFragment = albumsFragment ==null?new AlbumFragment(): albumsFragment;
        // Same flow as the artist listener, with MediaQuery.getMusicByAlbum as the query.
        albumsFragment.setListener(new AlbumFragment.OnAlbumSelectListener() {
            @Override
            public void onAlbumSelected(String album, String title) {
                setBackMode(true,title);
                fragmentsContainer.removeAllViews();
                final View contentView=View.inflate(MainActivity.this,R.layout.layout_fragments,null);
                fragmentsContainer.addView(contentView);
                final RecyclerView recyclerView=contentView.findViewById(R.id.recyclerView);
                final FrameLayout loading=contentView.findViewById(R.id.loadingLayout);
                Observable.just(album).map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String album) throws Exception {
                        return MediaQuery.getMusicByAlbum(App.getInstance(),album);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> albumList) throws Exception {
                        try {
                            if (loading != null) {
                                loading.setVisibility(View.GONE);
                            }
                            showSongList(albumList, null, recyclerView);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
            }
        });

        //folder fragment
        foldersFragment = foldersFragment ==null?new FolderFragment(): foldersFragment;
        // This callback takes title first and folder second, the reverse of the value-then-title
        // order of the artist and album listeners.
        foldersFragment.setListener(new FolderFragment.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(String title, String folder) {
                setBackMode(true,title);
                fragmentsContainer.removeAllViews();
                final View contentView=View.inflate(MainActivity.this,R.layout.layout_fragments,null);
                fragmentsContainer.addView(contentView);
                final RecyclerView recyclerView=contentView.findViewById(R.id.recyclerView);
                final FrameLayout loading=contentView.findViewById(R.id.loadingLayout);
                Observable.just(folder).map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String folder) throws Exception {
                        // Loads every song and keeps those whose file's direct parent directory
                        // name equals folder. Only that last path segment is compared, so
                        // /a/Music/x.mp3 and /b/Music/y.mp3 both match folder "Music".
                        ArrayList<Music> musicList=MediaQuery.getAllMusic(App.getInstance());
                        ArrayList<Music> targetList=new ArrayList<>();
                        for(int i=0;i<musicList.size();i++){
                            try {
                                Music music=musicList.get(i);
                                File mFile=new File(music.url);
                                File parentFile=mFile.getParentFile();
                                String folderName=parentFile.getName();
                                if(folderName.equals(folder)){
                                    targetList.add(music);
                                }
                            }catch (Exception e){
                                // A song with a null url, or a file with no parent directory,
                                // throws in the steps above; the exception is printed and only
                                // that song is skipped, so the rest of the list is still filtered.
                                e.printStackTrace();
                            }
                        }
                        return targetList;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> musicList) throws Exception {
                        try {
                            if (loading != null) {
                                loading.setVisibility(View.GONE);
                            }
                            showSongList(musicList, null, recyclerView);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
            }
        });

        //songlist fragment
        playlistsFragment = playlistsFragment ==null?new SonglistFragment(): playlistsFragment;
        // The playlist drill-down reads the stored songs of songlistId from PlayerDatabase instead
        // of querying MediaQuery.
        playlistsFragment.setCallback(new SonglistFragment.SelectListener() {
            @Override
            public void onSonglistSelected(String songlistId, String title) {
                setBackMode(true,title);
                fragmentsContainer.removeAllViews();
                final View contentView= View.inflate(MainActivity.this,R.layout.layout_fragments,null);
                fragmentsContainer.addView(contentView);
                final RecyclerView recyclerView=contentView.findViewById(R.id.recyclerView);
                final FrameLayout loading=contentView.findViewById(R.id.loadingLayout);
                Observable.just(songlistId).map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String songlistId) throws Exception {
                        return  PlayerDatabase.getInstance().queryPlaylistMusic(App.getInstance(), songlistId);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> playlistSongs) throws Exception {
                        try {
                            if (loading != null) {
                                loading.setVisibility(View.GONE);
                            }
                            showSongList(playlistSongs, null, recyclerView);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
            }
        });
    }

    /**
     * With a null adapter, builds a SongAdapter over songs whose click and menu handlers close
     * over that same list, then attaches it with a vertical LinearLayoutManager. With a non-null
     * adapter it only replaces the items; every caller in this class passes null.
     */
    protected void showSongList(final ArrayList<Music> songs, final BaseListAdapter adapter, final RecyclerView recyclerView){
        if(adapter==null){
            final BaseListAdapter mAdapter=new SongAdapter(songs);
            mAdapter.setOnItemClickListener(new ItemMenuListener<Music>() {
                @Override
                public void onItemClick(Music music, int index) {
                    // A tap hands the whole list to the player and starts at the tapped position,
                    // so the rest of the list forms the queue. Example: tapping the third row
                    // calls playAt(2) with songs as the playlist.
                    PlayerBridgeClient.getInstance().setPlaylist(songs);
                    PlayerBridgeClient.getInstance().playAt(index);
                }
                @Override
                public void onItemMenuClick(final Music music, final int index, View view) {
                    new MusicMenu().create(view.getContext())
                            .setListener(new MusicMenu.MusicMenuListener() {
                                @Override
                                public void onPlay() {
                                    PlayerBridgeClient.getInstance().setPlaylist(songs);
                                    PlayerBridgeClient.getInstance().playAt(index);
                                }

                                @Override
                                public void onPlayNext() {
                                    // Unlike onPlay, play next and add to queue pass only this one
                                    // song and never call setPlaylist.
                                    PlayerBridgeClient.getInstance().addNext(music);
                                }

                                @Override
                                public void onAddToPlayList() {
                                    PlayerBridgeClient.getInstance().enqueue(music);
                                }

                                @Override
                                public void onAddToSongList() {
                                    // Picking an existing playlist adds the song to it and calls
                                    // ChangeNotifier.notifyChanged. Cancelling the picker opens
                                    // RenameDialog to create a new playlist instead.
                                    new SonglistSelectDialog(MainActivity.this)
                                            .setListener(new DialogCallback<Songlist>() {
                                                @Override
                                                public void onConfirm(Songlist songs) {
                                                    PlayerDatabase.getInstance().addMusicToPlaylist(App.getInstance(),songs.id,music);
                                                    ChangeNotifier.getInstance().notifyChanged();
                                                }

                                                @Override
                                                public void onCancel() {
                                                    //add new list
                                                    new RenameDialog(MainActivity.this)
                                                            .setListener(new DialogCallback<String>() {
                                                                @Override
                                                                public void onConfirm(String newName) {
                                                                    // A null or empty name is refused with a toast. A
                                                                    // name made only of spaces passes, since the length
                                                                    // is checked without trimming.
                                                                    if(newName==null){
                                                                        showToast(R.string.playlist_not_null);
                                                                        return;
                                                                    }

                                                                    if(newName.length()==0){
                                                                        showToast(R.string.playlist_not_null);
                                                                        return;
                                                                    }

                                                                    // The new playlist gets its id from
                                                                    // AppUtils.generateRandomString and is created
                                                                    // empty; the song whose menu was opened is not added
                                                                    // to it here.
                                                                    PlayerDatabase.getInstance().insertPlaylist(App.getInstance(),
                                                                            AppUtils.generateRandomString(),newName);
                                                                    ChangeNotifier.getInstance().notifyChanged();
                                                                }

                                                                @Override
                                                                public void onCancel() {

                                                                }
                                                            })
                                                            .show();
                                                }
                                            })
                                            .show();;
                                }

                                @Override
                                public void onShare() {
                                    AppUtils.shareApp(App.getInstance(),music);
                                }

                                @Override
                                public void onDelete() {
                                    // Deletes the file, removes the first equal entry from the
                                    // list and animates removal at index. It then rescans the path
                                    // so the media store sees the file is gone. A file that is
                                    // still there, or any exception, stops the remaining steps.
                                    try {
                                        File file = new File(music.url);
                                        if(!file.delete()&&file.exists()){
                                            return;
                                        }
                                        songs.remove(music);
                                        mAdapter.notifyItemRemoved(index);
                                        MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{music.url}, null,null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .show(view);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(mAdapter);
        }else {
            // In this branch only the adapter's items are replaced; no click listeners are
            // attached.
            adapter.setItems(songs);
        }
    }

    /**
     * menu options
     */
    private void initNavigationHeader(){
        // Inflates the drawer header with navigationView as parent but without attaching, adds it
        // as a header and keeps its timer and fade labels. Any exception is printed and leaves
        // both labels null, which updateTimerLabel and updateFadeLabel catch.
        try {
            View header=LayoutInflater.from(this).inflate(R.layout.layout_navigation_view,navigationView,false);
            navigationView.addHeaderView(header);
            timerStateLabel=header.findViewById(R.id.timerState);
            fadeStateLabel=header.findViewById(R.id.fadeState);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called from every onStart, so the icon follows the stored mode, and setOnClickListener
     * replaces the earlier listener rather than adding another.
     */
    private void initMusicModeButton(){
        // The mode is one of three strings stored under _music_mode_, with cycle as the default
        // when nothing is stored; any other stored value leaves the icon unchanged.
        String playMode= Prefs.getString(this,"_music_mode_","_music_mode_cycle_");
        if(playMode.equals("_music_mode_cycle_")){
            playModeIcon.setImageResource(R.drawable.cycle_btn);
        }else if(playMode.equals("_music_mode_single_")){
            playModeIcon.setImageResource(R.drawable.single_btn);
        }else if(playMode.equals("_music_mode_random_")){
            playModeIcon.setImageResource(R.drawable.random_btn);
        }
        // Each tap moves cycle to random, random to single and single to cycle, storing the new
        // mode and passing it to the player so the preference and the player hold the same value.
        // Example: stored cycle, tap, now random and setPlayMode("_music_mode_random_").
        playModeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String playMode= Prefs.getString(MainActivity.this,"_music_mode_","_music_mode_cycle_");
                if(playMode.equals("_music_mode_cycle_")){
                    playModeIcon.setImageResource(R.mipmap.ic_random);
                    Prefs.putValue(MainActivity.this,"_music_mode_","_music_mode_random_");
                    PlayerBridgeClient.getInstance().setPlayMode("_music_mode_random_");
                }else if(playMode.equals("_music_mode_single_")){
                    playModeIcon.setImageResource(R.mipmap.ic_cycle);
                    Prefs.putValue(MainActivity.this,"_music_mode_","_music_mode_cycle_");
                    PlayerBridgeClient.getInstance().setPlayMode("_music_mode_cycle_");
                }else if(playMode.equals("_music_mode_random_")){
                    playModeIcon.setImageResource(R.mipmap.ic_single);
                    Prefs.putValue(MainActivity.this,"_music_mode_","_music_mode_single_");
                    PlayerBridgeClient.getInstance().setPlayMode("_music_mode_single_");
                }
            }
        });
    }

    private void refreshPlayerState(){
        // Reads the current song and play state from the player client. The bar view is bound to a
        // Visualizer for the client's current audio session only when the state is
        // _music_playing_; otherwise setVisualizer is not called.
        currentMusic= PlayerBridgeClient.getInstance().getCurrentMusic();
        updateFavoriteIcon();
        if(PlayerBridgeClient.getInstance().getPlayState().equals("_music_playing_")){
            playStateIcon.setSelected(true);
            barVisualizer.setVisualizer(getVisualizer(PlayerBridgeClient.getInstance().getAudioSessionId()));
        }else{
            playStateIcon.setSelected(false);
        }
    }

    private void updateFavoriteIcon()throws NullPointerException{
        // A null currentMusic leaves the icon as it is; onStart handles that case on its own.
        if(currentMusic!=null){
            //check favorite here
            if(!isFavorite(currentMusic)){
                favoriteIcon.setImageResource(R.mipmap.ic_faverite_normal);
            }else{
                favoriteIcon.setImageResource(R.mipmap.ic_faverite_pressed);
            }
        }
    }

    @Override
    public void onStateChanged(final String state) {
        // The view change is posted through MainHandler instead of being made inside the callback,
        // so it runs on that handler's thread after this method returns. Only _music_playing_
        // selects the icon; every other state string leaves it unselected.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("MainActivity","Main");
                    if (state.equals("_music_playing_")) {
                        if(playStateIcon!=null) {
                            playStateIcon.setSelected(true);
                        }
                    } else {
                        if(playStateIcon!=null) {
                            playStateIcon.setSelected(false);
                        }
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMusicChanged(final Music music) {
        // The field write and the icon refresh are posted together, so currentMusic and the
        // favorite icon are updated in one step on MainHandler's thread.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    currentMusic = music;
                    updateFavoriteIcon();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAudioSessionChanged(final int audioSessionId) {
        // Posted the same way as the other playback callbacks; getVisualizer then reuses or builds
        // the Visualizer for the new id.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A session id of -1 is skipped, so no Visualizer is created for it.
                if (audioSessionId!=-1&&barVisualizer!=null) {
                    barVisualizer.setVisualizer(getVisualizer(audioSessionId));
                }
            }
        });
    }

    /**
     * Returns one Visualizer per integer key and caches it until onDestroy releases it. A repeat
     * call with the same key returns the same instance, so a new Visualizer is built only the
     * first time a key is seen.
     */
    private Visualizer getVisualizer(int sessionId) {
        Visualizer visualizer;
        if (visualizers.containsKey(sessionId)) {
            visualizer = visualizers.get(sessionId);
        } else {
            visualizer = new Visualizer(sessionId);
            // The entry is stored only after the constructor returns, so an exception from new
            // Visualizer leaves no entry for that id.
            visualizers.put(sessionId, visualizer);
        }
        return visualizer;
    }

    /**
     * shows the sleep timer state in the drawer
     */
    private void updateTimerLabel(){
        try {
            // The duration in milliseconds is turned into whole minutes by integer division, so
            // anything under a minute counts as off. Example: 90000 ms gives 1 minute and the
            // preview text; 59999 ms gives 0 and shows not_open.
            long duration=SleepTimer.getInstance().getDuration();
            int minutes=(int)(duration/60/1000);
            if(minutes==0){
                timerStateLabel.setText(R.string.not_open);
            }else{
                timerStateLabel.setText(String.format(getString(R.string.time_lock_preview),minutes));
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * shows the fade duration in the drawer
     */
    private void updateFadeLabel(){
        try {
            // The fade duration is stored in milliseconds and shown in whole seconds; zero,
            // negative or unset values show not_open. Example: 2500 is shown as 2.
            int fadeDuration=Prefs.getInt(this,"_key_music_fade_duration_",0);
            if(fadeDuration<=0){
                fadeStateLabel.setText(R.string.not_open);
            }else{
                fadeStateLabel.setText(String.format(getString(R.string.fade_time),fadeDuration/1000));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * action bar search button listener
     */
    private void openSearch(){
        // Shows the search panel and hooks both the keyboard action and the TextWatcher to the
        // search box; closeSearch removes the watcher again.
        searchActive=true;
        recycleParent.setVisibility(View.VISIBLE);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go, Done, Next, Send and Search all run the same search as the icon and return
                // true so the action is consumed; any other action id returns false and gets the
                // default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_SEARCH:
                        String keyword=MainActivity.this.searchText.getText().toString().toLowerCase().trim();
                        if(keyword.length()==0){
                            searchIcon.setImageResource(R.mipmap.search_normal);
                            searchReady=true;
                            return true;
                        }
                        // This path sets the cancel icon before starting the search, while the
                        // icon click starts it first; both leave searchReady false.
                        searchIcon.setImageResource(R.mipmap.ic_cancel_white);
                        searchReady=false;
                        runSearch(keyword);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        searchText.addTextChangedListener(searchTextWatcher);
    }

    /**
     * Removes the watcher before clearing the text, so clearing does not run afterTextChanged.
     * Also cancels a running search, and releases and drops the adapter, so the next search
     * builds a fresh one.
     */
    private void closeSearch(){
        searchActive=false;
        if(searchDisposable!=null){
            searchDisposable.dispose();
        }
        // The panel and the loading overlay are hidden, and searchRecycler lets go of its adapter
        // before that adapter is released below.
        recycleParent.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        searchRecycler.setAdapter(null);
        searchText.removeTextChangedListener(searchTextWatcher);
        searchText.setText("");
        if(searchAdapter!=null){
            searchAdapter.release();
            searchAdapter=null;
        }
    }

    private void setLoadingVisible(boolean visible){
        // Checks loadingLayout for null because it is called from the asynchronous search handlers
        // as well as from runSearch.
        if(loadingLayout!=null) {
            loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * search in background thread
     */
    private void runSearch(String keyword){
        MainActivity.this.setLoadingVisible(true);
        // The subscription is kept in searchDisposable, and the one before it is disposed so its
        // late results cannot replace these. Results are stored in searchResults before
        // showSearchResults, because the adapter reads that field.
        if(searchDisposable!=null){
            searchDisposable.dispose();
        }
        // The lowercase, trimmed keyword goes to MediaQuery.searchMusic on an io thread, and the
        // list comes back on the main thread.
        this.searchDisposable = Observable.just(keyword).map(new Function<String, ArrayList<Music>>() {
            @Override
            public ArrayList<Music> apply(String keyword) throws Exception {
                return MediaQuery.searchMusic(App.getInstance(),keyword);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Music>>() {
            @Override
            public void accept(ArrayList<Music> musicList) throws Exception {
                //cancel loading
                try {
                    MainActivity.this.setLoadingVisible(false);
                    //submit search list to adapter
                    MainActivity.this.searchResults = musicList;
                    MainActivity.this.showSearchResults();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On error only the loading overlay is hidden; the earlier results and the adapter
                // stay as they were.
                MainActivity.this.setLoadingVisible(false);
            }
        });
    }

    /**
     * show search results
     */
    private void showSearchResults(){
        // Makes the result list visible, then either builds the adapter on the first call after a
        // closeSearch or hands the new list to the existing adapter with setItems.
        if(searchRecycler!=null){
            searchRecycler.setVisibility(View.VISIBLE);
        }
        if(searchAdapter==null){
            searchAdapter=new SongAdapter(searchResults);
            searchAdapter.setOnItemClickListener(new ItemMenuListener<Music>() {
                @Override
                public void onItemClick(Music music, int index) {
                    // searchResults is read when the row is tapped, so the player gets the list
                    // from the latest search.
                    PlayerBridgeClient.getInstance().setPlaylist(searchResults);
                    PlayerBridgeClient.getInstance().playAt(index);
                }

                @Override
                public void onItemMenuClick(final Music music, final int index, View view) {
                    new MusicMenu().create(view.getContext())
                            .setListener(new MusicMenu.MusicMenuListener() {
                                @Override
                                public void onPlay() {
                                    PlayerBridgeClient.getInstance().setPlaylist(searchResults);
                                    PlayerBridgeClient.getInstance().playAt(index);
                                }

                                @Override
                                public void onPlayNext() {
                                    PlayerBridgeClient.getInstance().addNext(music);
                                }

                                @Override
                                public void onAddToPlayList() {
                                    PlayerBridgeClient.getInstance().enqueue(music);
                                }

                                @Override
                                public void onAddToSongList() {
                                    new SonglistSelectDialog(MainActivity.this)
                                            .setListener(new DialogCallback<Songlist>() {
                                                @Override
                                                public void onConfirm(Songlist songlist) {
                                                    PlayerDatabase.getInstance().addMusicToPlaylist(App.getInstance(),songlist.id,music);
                                                    ChangeNotifier.getInstance().notifyChanged();
                                                }

                                                @Override
                                                public void onCancel() {
                                                    //add new list
                                                    new RenameDialog(MainActivity.this)
                                                            .setListener(new DialogCallback<String>() {
                                                                @Override
                                                                public void onConfirm(String newName) {
                                                                    // Same checks as the song list menu: a null or empty
                                                                    // name is refused, but a name of only spaces is
                                                                    // accepted.
                                                                    if(newName==null){
                                                                        showToast(R.string.playlist_not_null);
                                                                        return;
                                                                    }

                                                                    if(newName.length()==0){
                                                                        showToast(R.string.playlist_not_null);
                                                                        return;
                                                                    }

                                                                    PlayerDatabase.getInstance().insertPlaylist(App.getInstance(),
                                                                            AppUtils.generateRandomString(),newName);
                                                                    ChangeNotifier.getInstance().notifyChanged();
                                                                }

                                                                @Override
                                                                public void onCancel() {

                                                                }
                                                            })
                                                            .show();
                                                }
                                            })
                                            .show();
                                }

                                @Override
                                public void onShare() {
                                    AppUtils.shareApp(App.getInstance(),music);
                                }

                                @Override
                                public void onDelete() {
                                    try {
                                        File file = new File(music.url);
                                        // Deletion counts as failed only when delete() returns
                                        // false and the file is still there; a file that was
                                        // already gone is treated as deleted and its entry is
                                        // removed.
                                        if(!file.delete()&&file.exists()){
                                            return;
                                        }
                                        searchResults.remove(music);
                                        searchAdapter.notifyItemRemoved(index);
                                        MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{music.url}, null,null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .show(view);
                }
            });

            searchRecycler.setLayoutManager(new LinearLayoutManager(this));
            searchRecycler.setAdapter(searchAdapter);
        }else{
            searchAdapter.setItems(searchResults);
        }
    }

    /**
     * ProgressNotifier.Listener
     */
    @Override
    public void onProgress(long progress) {

        // The value is written to the same drawer label that updateTimerLabel fills. Zero shows
        // not_open, and any other value is shown through formatDuration as minutes and seconds.
        if(progress==0){
            timerStateLabel.setText(R.string.not_open);
            return;
        }

        timerStateLabel.setText(formatDuration(progress));
    }

    private String formatDuration(long ms){
        // Drops the milliseconds by integer division, then splits the seconds into minutes and
        // zero-padded seconds; minutes are never wrapped into hours. Example: 125999 ms becomes
        // 125 s, giving 2:05; 3725000 ms gives 62:05.
        ms=ms/1000;
        int minutes=(int)(ms/60);
        int seconds=(int)(ms%60);
        String secondStr=seconds<10?("0"+String.valueOf(seconds)):String.valueOf(seconds);
        return String.valueOf(minutes)+":"+secondStr;
    }

    @Override
    public void onProgress(int index, int progress) {

    }

    /**
     * called when the timer finishes: pauses playback and resets the timer label
     */
    @Override
    public void onComplete() {
        // togglePlayPause is called only while the state is _music_playing_, because the same call
        // made while paused would start playback instead of stopping it.
        if(PlayerBridgeClient.getInstance().getPlayState().equals("_music_playing_")) {
            PlayerBridgeClient.getInstance().togglePlayPause();
        }
        timerStateLabel.setText(R.string.not_open);
    }

    /**
     * Maps pages 0 to 4 to the song, artist, album, folder and playlist fragments, reusing the
     * activity's fields so the pager shows the same instances that received their listeners.
     */
    class TabPagerAdapter extends FragmentPagerAdapter{

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i){
                case 0:
                    songsFragment=songsFragment==null?new SongFragment():songsFragment;
                    return songsFragment;
                case 1:
                    artistsFragment= artistsFragment ==null?new ArtistFragment(): artistsFragment;
                    return artistsFragment;
                case 2:
                    albumsFragment= albumsFragment ==null?new AlbumFragment(): albumsFragment;
                    return albumsFragment;
                case 3:
                    foldersFragment = foldersFragment ==null?new FolderFragment(): foldersFragment;
                    return foldersFragment;
                case 4:
                    playlistsFragment = playlistsFragment ==null?new SonglistFragment(): playlistsFragment;
                    return playlistsFragment;
                // Not reached while getCount returns 5.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must stay equal to the length of titleIds and titleViews, which both hold 5 entries,
            // since initViewPager and the indicator index titles by page.
            return 5;
        }
    }

    public void shieldclick(View view){}

}
