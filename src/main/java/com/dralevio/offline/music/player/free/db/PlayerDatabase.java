package com.dralevio.offline.music.player.free.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.bean.Songlist;

import java.util.ArrayList;

/**
 * Store of the user's playlists and their songs, kept in an SQLite database in the app's private
 * storage. The favourites list has the id "0x0x0x0x0x0x0x0x". Every method is synchronized, so it
 * may be called from the main thread and from background threads alike.
 */
public final class PlayerDatabase {

    private static PlayerDatabase instance = null;

    public static PlayerDatabase getInstance() {
        if (instance == null) {
            synchronized (PlayerDatabase.class) {
                if (null == instance) {
                    instance = new PlayerDatabase();
                }
            }
        }
        return instance;
    }

    private Context context = null;
    private SQLiteOpenHelper helper = null;

    private PlayerDatabase() {
    }

    /**
     * Opens the database on the first call, over the application context of the caller. A new
     * application object (as each Robolectric test has) gets its own helper.
     */
    private SQLiteDatabase getDatabase(Context context) {
        Context appContext = context.getApplicationContext();
        if (helper == null || this.context != appContext) {
            if (helper != null)
                helper.close();
            this.context = appContext;
            helper = new SQLiteOpenHelper(appContext, "player.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // _id keeps the order in which playlists were created and songs were added.
                    db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "id TEXT NOT NULL UNIQUE, title TEXT)");
                    // A song is held once per playlist.
                    db.execSQL("CREATE TABLE playlist_music (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "playlist_id TEXT NOT NULL, music_id TEXT, title TEXT, author TEXT, "
                            + "pic TEXT, url TEXT, lrc TEXT, UNIQUE (playlist_id, music_id))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * An id that is already stored is left as it is.
     */
    public synchronized void insertPlaylist(Context context, String id, String title) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        getDatabase(context).insertWithOnConflict("playlist", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Favourites first, then the other playlists in the order they were created.
     */
    public synchronized ArrayList<Songlist> queryPlaylists(Context context) {
        ArrayList<Songlist> songlists = new ArrayList<>();
        Cursor cursor = getDatabase(context).rawQuery("SELECT id, title FROM playlist ORDER BY id = ? DESC, _id ASC",
                new String[]{"0x0x0x0x0x0x0x0x"});
        try {
            while (cursor.moveToNext()) {
                Songlist songlist = new Songlist();
                songlist.id = cursor.getString(0);
                songlist.title = cursor.getString(1);
                songlists.add(songlist);
            }
        } finally {
            cursor.close();
        }
        return songlists;
    }

    /**
     * The songs in the order they were added; empty for an empty or unknown playlist.
     */
    public synchronized ArrayList<Music> queryPlaylistMusic(Context context, String playlistId) {
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = getDatabase(context).rawQuery("SELECT music_id, title, author, pic, url, lrc FROM playlist_music "
                + "WHERE playlist_id = ? ORDER BY _id ASC", new String[]{playlistId});
        try {
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.id = cursor.getString(0);
                music.title = cursor.getString(1);
                music.author = cursor.getString(2);
                music.pic = cursor.getString(3);
                music.url = cursor.getString(4);
                music.lrc = cursor.getString(5);
                musics.add(music);
            }
        } finally {
            cursor.close();
        }
        return musics;
    }

    /**
     * A song that the playlist already holds is not added again.
     */
    public synchronized void addMusicToPlaylist(Context context, String playlistId, Music music) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("music_id", music.id);
        values.put("title", music.title);
        values.put("author", music.author);
        values.put("pic", music.pic);
        values.put("url", music.url);
        values.put("lrc", music.lrc);
        getDatabase(context).insertWithOnConflict("playlist_music", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public synchronized void removeMusicFromPlaylist(Context context, String playlistId, String musicId) {
        getDatabase(context).delete("playlist_music", "playlist_id = ? AND music_id = ?", new String[]{playlistId, musicId});
    }

    public synchronized void renamePlaylist(Context context, String id, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        getDatabase(context).update("playlist", values, "id = ?", new String[]{id});
    }

    /**
     * The playlist's songs are deleted with it.
     */
    public synchronized void deletePlaylist(Context context, String id) {
        SQLiteDatabase db = getDatabase(context);
        db.beginTransaction();
        try {
            db.delete("playlist_music", "playlist_id = ?", new String[]{id});
            db.delete("playlist", "id = ?", new String[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
