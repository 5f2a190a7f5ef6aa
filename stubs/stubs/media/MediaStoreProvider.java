/*
 * Stand-in for Android's MediaStore content provider (authority "media"), which Robolectric lacks
 * (its own FakeMediaProvider rejects _data and has no artist/album ids). It answers, for real, the
 * queries util/MediaQuery makes:
 *  - Audio.Media.EXTERNAL_CONTENT_URI (content://media/external/audio/media[/id]): the audio rows;
 *  - Audio.Artists.EXTERNAL_CONTENT_URI (.../audio/artists[/id]): one row per artist_id;
 *  - Audio.Albums.EXTERNAL_CONTENT_URI (.../audio/albums[/id]): one row per album_id, with album_art.
 * Rows live in an in-memory SQLite database and are inserted by whoever sets the run up:
 * insert(Media URI, values) with _data, title, artist, album, duration (artist_id, album_id and the
 * *_key sort columns are filled in when not given; an "album_art" value, or an insert into
 * .../audio/albumart with album_id and _data, sets the album's cover path).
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
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";
    /** The name MediaStore gives an unknown artist or album. */
    public static final String UNKNOWN = "<unknown>";
    /** Extra column accepted on audio inserts: the cover path of the row's album. */
    public static final String ALBUM_ART = "album_art";

    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ARTISTS = 3;
    private static final int ARTISTS_ID = 4;
    private static final int ALBUMS = 5;
    private static final int ALBUMS_ID = 6;
    private static final int ALBUMART = 7;
    private static final int ALBUMART_ID = 8;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The first segment is the volume ("external", "external_primary", "internal").
        MATCHER.addURI(AUTHORITY, "*/audio/media", MEDIA);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart", ALBUMART);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart/#", ALBUMART_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_data TEXT,"
                + "_display_name TEXT,"
                + "_size INTEGER,"
                + "mime_type TEXT,"
                + "date_added INTEGER,"
                + "date_modified INTEGER,"
                + "title TEXT,"
                + "title_key TEXT,"
                + "duration INTEGER,"
                + "artist TEXT,"
                + "artist_id INTEGER,"
                + "artist_key TEXT,"
                + "album TEXT,"
                + "album_id INTEGER,"
                + "album_key TEXT,"
                + "album_artist TEXT,"
                + "track INTEGER,"
                + "year INTEGER,"
                + "is_music INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE VIEW artists AS SELECT "
                + "artist_id AS _id, artist, artist_key, "
                + "COUNT(DISTINCT album_id) AS number_of_albums, "
                + "COUNT(*) AS number_of_tracks "
                + "FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW albums AS SELECT "
                + "audio.album_id AS _id, audio.album_id AS album_id, album, album_key, "
                + "artist, artist_id, "
                + "COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear, "
                + "album_art._data AS album_art "
                + "FROM audio LEFT JOIN album_art ON album_art.album_id = audio.album_id "
                + "GROUP BY audio.album_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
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
            case ALBUMART:
            case ALBUMART_ID:
                builder.setTables("album_art");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (match == ALBUMART_ID) {
            builder.appendWhere("album_id=" + ContentUris.parseId(uri));
        } else if (match == MEDIA_ID || match == ARTISTS_ID || match == ALBUMS_ID) {
            builder.appendWhere("_id=" + ContentUris.parseId(uri));
        }
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        ContentValues values = initial == null ? new ContentValues() : new ContentValues(initial);
        switch (MATCHER.match(uri)) {
            case MEDIA: {
                String art = values.getAsString(ALBUM_ART);
                values.remove(ALBUM_ART);
                fillAudioValues(values);
                long id = db.insertOrThrow("audio", null, values);
                if (art != null) {
                    setAlbumArt(values.getAsLong("album_id"), art);
                }
                Uri row = ContentUris.withAppendedId(volumeUri(uri, "media"), id);
                notifyChange(row);
                return row;
            }
            case ALBUMART: {
                Long albumId = values.getAsLong("album_id");
                if (albumId == null) {
                    throw new IllegalArgumentException("album_id is required");
                }
                setAlbumArt(albumId, values.getAsString("_data"));
                Uri row = ContentUris.withAppendedId(volumeUri(uri, "albumart"), albumId);
                notifyChange(row);
                return row;
            }
            default:
                throw new UnsupportedOperationException("Insert not supported for " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                count = db.delete("audio", selection, selectionArgs);
                break;
            case MEDIA_ID:
                count = db.delete("audio", withId("_id", uri, selection), selectionArgs);
                break;
            case ALBUMART:
                count = db.delete("album_art", selection, selectionArgs);
                break;
            case ALBUMART_ID:
                count = db.delete("album_art", withId("album_id", uri, selection), selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Delete not supported for " + uri);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues initial, String selection, String[] selectionArgs) {
        ContentValues values = initial == null ? new ContentValues() : new ContentValues(initial);
        String where;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                where = selection;
                break;
            case MEDIA_ID:
                where = withId("_id", uri, selection);
                break;
            default:
                throw new UnsupportedOperationException("Update not supported for " + uri);
        }
        values.remove(ALBUM_ART);
        // Keep the sort keys in step with changed names.
        if (values.containsKey("title")) values.put("title_key", keyOf(values.getAsString("title")));
        if (values.containsKey("artist")) values.put("artist_key", keyOf(values.getAsString("artist")));
        if (values.containsKey("album")) values.put("album_key", keyOf(values.getAsString("album")));
        int count = values.size() == 0 ? 0 : db.update("audio", values, where, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
                return "vnd.android.cursor.dir/audio";
            case MEDIA_ID:
                String mime = null;
                Cursor c = db.query("audio", new String[]{"mime_type"}, "_id=" + ContentUris.parseId(uri),
                        null, null, null, null);
                try {
                    if (c.moveToFirst()) mime = c.getString(0);
                } finally {
                    c.close();
                }
                return mime;
            case ARTISTS:
                return "vnd.android.cursor.dir/artists";
            case ARTISTS_ID:
                return "vnd.android.cursor.item/artist";
            case ALBUMS:
                return "vnd.android.cursor.dir/albums";
            case ALBUMS_ID:
                return "vnd.android.cursor.item/album";
            default:
                return null;
        }
    }

    /**
     * Completes an audio row as the media scanner would: display name and title from the file
     * name, "<unknown>" artist/album, ids shared by rows of the same artist / album name, and the
     * lower-case sort keys.
     */
    private void fillAudioValues(ContentValues values) {
        String data = values.getAsString("_data");
        if (data != null) {
            String fileName = new File(data).getName();
            if (!values.containsKey("_display_name")) {
                values.put("_display_name", fileName);
            }
            if (!values.containsKey("title")) {
                int dot = fileName.lastIndexOf('.');
                values.put("title", dot > 0 ? fileName.substring(0, dot) : fileName);
            }
        }
        if (!values.containsKey("artist")) values.put("artist", UNKNOWN);
        if (!values.containsKey("album")) values.put("album", UNKNOWN);
        if (!values.containsKey("duration")) values.put("duration", 0);
        if (!values.containsKey("date_added")) values.put("date_added", System.currentTimeMillis() / 1000);
        if (values.getAsLong("artist_id") == null) {
            values.put("artist_id", idFor("artist_id", "artist", values.getAsString("artist")));
        }
        if (values.getAsLong("album_id") == null) {
            values.put("album_id", idFor("album_id", "album", values.getAsString("album")));
        }
        if (!values.containsKey("title_key")) values.put("title_key", keyOf(values.getAsString("title")));
        if (!values.containsKey("artist_key")) values.put("artist_key", keyOf(values.getAsString("artist")));
        if (!values.containsKey("album_key")) values.put("album_key", keyOf(values.getAsString("album")));
    }

    /** The id already given to rows with this name, else one past the largest id in use. */
    private long idFor(String idColumn, String nameColumn, String name) {
        if (name == null) {
            Cursor c = db.rawQuery("SELECT " + idColumn + " FROM audio WHERE " + nameColumn
                    + " IS NULL LIMIT 1", null);
            try {
                if (c.moveToFirst()) return c.getLong(0);
            } finally {
                c.close();
            }
        } else {
            Cursor c = db.rawQuery("SELECT " + idColumn + " FROM audio WHERE " + nameColumn
                    + " = ? LIMIT 1", new String[]{name});
            try {
                if (c.moveToFirst()) return c.getLong(0);
            } finally {
                c.close();
            }
        }
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM audio", null);
    }

    private void setAlbumArt(Long albumId, String path) {
        if (albumId == null) {
            return;
        }
        ContentValues art = new ContentValues();
        art.put("album_id", albumId);
        art.put("_data", path);
        db.insertWithOnConflict("album_art", null, art, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Sort key of a name: trimmed and lower-cased, so sorting ignores case. */
    private static String keyOf(String name) {
        return name == null ? null : name.trim().toLowerCase(Locale.ROOT);
    }

    private static String withId(String column, Uri uri, String selection) {
        String byId = column + "=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    /** content://media/<volume>/audio/<table> for the volume named in uri. */
    private static Uri volumeUri(Uri uri, String table) {
        List<String> segments = uri.getPathSegments();
        String volume = segments.isEmpty() ? "external" : segments.get(0);
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(volume).appendPath("audio").appendPath(table).build();
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
