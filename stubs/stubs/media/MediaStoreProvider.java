/*
 * Stand-in for Android's MediaStore content provider (authority "media"), which Robolectric lacks
 * (its own FakeMediaProvider rejects _data and has no artist/album ids). It answers, for real, the
 * queries util/MediaQuery makes:
 *  - Audio.Media.EXTERNAL_CONTENT_URI (content://media/external/audio/media[/id]): the audio rows;
 *  - Audio.Artists.EXTERNAL_CONTENT_URI (.../audio/artists[/id]): one row per artist_id;
 *  - Audio.Albums.EXTERNAL_CONTENT_URI (.../audio/albums[/id]): one row per album_id, with album_art.
 * Rows live in an in-memory SQLite database and are inserted by whoever sets the run up:
 * insert(Media URI, values) with _data, title, artist, album, duration (artist_id, album_id and the
 * *_key sort columns are filled in; an "album_art" value sets the album's cover path).
 * Registered by the test runner with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ARTISTS = 3;
    private static final int ARTISTS_ID = 4;
    private static final int ALBUMS = 5;
    private static final int ALBUMS_ID = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The first segment is the volume ("external", "external_primary", "internal").
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUMS_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, title_key TEXT, "
                + "duration INTEGER, artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER, "
                + "album_key TEXT)");
        db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key, "
                + "COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW albums AS SELECT audio.album_id AS _id, audio.album_id AS album_id, album, album_key, "
                + "artist, artist_id, COUNT(*) AS numsongs, album_art._data AS album_art "
                + "FROM audio LEFT JOIN album_art ON album_art.album_id = audio.album_id GROUP BY audio.album_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int match = MATCHER.match(uri);
        switch (match) {
            case MEDIA:
            case MEDIA_ID:
                builder.setTables("audio");
                break;
            case ARTISTS:
            case ARTISTS_ID:
                builder.setTables("artists");
                break;
            case ALBUMS:
            case ALBUMS_ID:
                builder.setTables("albums");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (match == MEDIA_ID || match == ARTISTS_ID || match == ALBUMS_ID) {
            builder.appendWhere("_id=" + ContentUris.parseId(uri));
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Adds an audio row, as the media scanner would: ids shared by rows of the same artist / album, lower-case keys. */
    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        ContentValues values = new ContentValues(initial);
        String art = values.getAsString("album_art");
        values.remove("album_art");
        values.put("artist_id", idFor("artist_id", "artist", values.getAsString("artist")));
        values.put("album_id", idFor("album_id", "album", values.getAsString("album")));
        for (String name : new String[]{"title", "artist", "album"}) {
            String value = values.getAsString(name);
            values.put(name + "_key", value == null ? null : value.trim().toLowerCase(Locale.ROOT));
        }
        long id = db.insertOrThrow("audio", null, values);
        if (art != null) {
            ContentValues cover = new ContentValues();
            cover.put("album_id", values.getAsLong("album_id"));
            cover.put("_data", art);
            db.insertWithOnConflict("album_art", null, cover, SQLiteDatabase.CONFLICT_REPLACE);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /** The id already given to rows with this name, else one past the largest id in use. */
    private long idFor(String idColumn, String nameColumn, String name) {
        Cursor c = db.rawQuery("SELECT " + idColumn + " FROM audio WHERE " + nameColumn + " IS ? LIMIT 1",
                new String[]{name});
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM audio", null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
