/*
 * Reads the device audio library from MediaStore into Music, Artist and Album lists. The four song
 * queries (all, by album, by artist, by keyword) filter each row the same way: they skip audio of
 * 1000 ms or less and files that no longer exist on disk. For each song they also look up album
 * art with a separate query per row, and they replace a title or artist that is empty or
 * "<unknown>" with R.string.unknown. Only getAllMusic reports progress, calling DataNotifier every
 * 20 songs and once more when it finishes. Every method catches exceptions, closes its cursor in
 * finally and returns the songs collected up to that point.
 */
package com.dralevio.offline.music.player.free.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Media;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.bean.Album;
import com.dralevio.offline.music.player.free.bean.Artist;
import com.dralevio.offline.music.player.free.bean.Music;

import java.io.File;
import java.util.ArrayList;

public final class MediaQuery {
	
	/**
	 * 通过 MediaStore 读取本地音频文件，每读到 20 首通知一次监听者
	 *
	 * @return 返回歌曲信息列表
	 */
	public static ArrayList<Music> getAllMusic(Context context) {
		// Counts songs added since the last progress notification and is reset at 20; the running
		// total is the size of mp3Infos.
		int batchCount = 0;
		ArrayList<Music> mp3Infos = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Sorted by TITLE, unlike the other song queries, which sort by TITLE_KEY.
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, Media.TITLE);
			// If query returns null, moveToNext throws a NullPointerException; the catch below
			// turns that into an empty list, and listeners still get the finished call.
			while (cursor.moveToNext()) {
				// 只查询大于 1s 的音频
				if (cursor.getInt(cursor
						.getColumnIndexOrThrow(Media.DURATION)) > 1000) {
					String url = cursor.getString(cursor
							.getColumnIndex(Media.DATA));
					// 音频文件可能已经被移除
					File file = new File(url);
					if (!file.exists()) {
						continue;
					}
					Music mp3Info = new Music();
					mp3Info.id = cursor.getString(cursor
							.getColumnIndex(Media._ID));
					mp3Info.author = cursor.getString(cursor
							.getColumnIndex(Media.ARTIST));
					mp3Info.title = cursor.getString(cursor
							.getColumnIndex(Media.TITLE));
					mp3Info.lrc = null;
					int albumId = cursor.getInt(cursor
							.getColumnIndex(Media.ALBUM_ID));
					ContentResolver resolver = context.getContentResolver();
					// Each kept song costs one extra album query, so a library of 500 songs runs
					// 500 album art lookups.
					mp3Info.pic = getAlbumArt(resolver, albumId);
					mp3Info.url = url;
					// "<unknown>" is the text MediaStore stores for a missing tag; it and an empty
					// value both become the localized unknown string.
					if (mp3Info.title.equals("<unknown>") || mp3Info.title.equals("")) {
						mp3Info.title = context.getString(R.string.unknown);
					}
					if ("<unknown>".equals(mp3Info.author) || "".equals(mp3Info.author)) {
						mp3Info.author = context.getString(R.string.unknown);
					}
					batchCount++;
					mp3Infos.add(mp3Info);
					// With 45 kept songs, listeners get notifyLoaded at 20 and at 40 (the same
					// list, then holding 40 items), and the last 5 arrive only with
					// notifyFinished.
					if (batchCount == 20) {
						DataNotifier.getInstance().notifyLoaded(mp3Infos);
						batchCount = 0;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Sent from finally, so listeners get the finished event with the partial list even
			// after an exception or when nothing matched.
			DataNotifier.getInstance().notifyFinished(mp3Infos);
		}
		return mp3Infos;
	}
	
	/**
	 * 通过albumid获取专辑封面
	 * 当无专辑封面时 path 为空
	 */
    private static String getAlbumArt(ContentResolver resolver, int albumId) {
		String path = "";
        Cursor cursor = null;
        try {
            // The album id is appended as a path segment, so id 7 queries the albums content URI
            // followed by "/7".
            Uri uri = Uri.parse(Albums.EXTERNAL_CONTENT_URI.toString() + File.separator + albumId);
            cursor = resolver.query(uri,
                    new String[]{Albums.ALBUM_ART},
                    null, null, null);
            // Only column 0 of the first row is read; with no row, or on an exception, the
            // starting value is returned, and a null ALBUM_ART column gives null from getString.
            if (cursor.moveToNext()) {
				path = cursor.getString(0);
            }
        } catch (Exception e) {
            // The failure is logged with the album id and not rethrown, so the song is still
            // added, just without the album art path.
            LogUtil.logError(albumId + " has no cover e=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
		}
        return path;
    }
	
	// 获取所有歌手
    public static ArrayList<Artist> getAllArtists(Context context) {
		ArrayList<Artist> artists = new ArrayList<Artist>();
        Cursor cursor = null;
        try {
            // Rows come back ordered by ARTIST_KEY.
            cursor = context.getContentResolver().query(
                    Artists.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    Artists.ARTIST_KEY);
            while (cursor.moveToNext()) {
				Artist artist = new Artist();
                artist.id = cursor.getString(cursor.getColumnIndex(Artists._ID));
                artist.name = cursor.getString(cursor.getColumnIndex(Artists.ARTIST));
                // An empty artist name becomes the literal "<unknown>", not the localized string
                // that the song queries use.
                if (artist.name.equals("")) {
					artist.name = "<unknown>";
                }
				artists.add(artist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
				cursor.close();
            }
        }
        return artists;
    }
	
	// 获取所有专辑
    public static ArrayList<Album> getAllAlbums(Context context) {
		ArrayList<Album> albums = new ArrayList<Album>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
					Albums.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
					Albums.ALBUM_KEY);
            while (cursor.moveToNext()) {
				Album album = new Album();
                album.id = cursor.getString(cursor.getColumnIndex(Albums._ID));
                album.name = cursor.getString(cursor.getColumnIndex(Albums.ALBUM));
                album.author = cursor.getString(cursor.getColumnIndex(Albums.ARTIST));
				// Album art is read straight from the album row here, without the per-row lookup
				// the song queries make.
				album.pic = cursor.getString(cursor.getColumnIndex(Albums.ALBUM_ART));
                if (album.name.equals("")) {
					album.name = "<unknown>";
                }
				albums.add(album);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
				cursor.close();
            }
        }
        return albums;
    }
	
	/**
	 * 当指定专辑时，寻找专辑下的歌曲
	 *
	 * @return 返回歌曲信息列表
	 */
	public static ArrayList<Music> getMusicByAlbum(Context context, String albumId) {
		ArrayList<Music> mp3Infos = new ArrayList<>();
		Cursor cursor = null;
		try {
			// albumId is pasted into the selection text, so it has to be a plain numeric id: "12"
			// gives the selection "album_id=12".
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, Media.ALBUM_ID + "=" + albumId,
					null, Media.TITLE_KEY);
			while (cursor.moveToNext()) {
				// 只查询大于 1s 的音频
				if (cursor.getInt(cursor
						.getColumnIndexOrThrow(Media.DURATION)) > 1000) {
					String url = cursor.getString(cursor
							.getColumnIndex(Media.DATA));
					// 音频文件可能已经被移除
					File file = new File(url);
					if (!file.exists()) {
						continue;
					}
					Music mp3Info = new Music();
					mp3Info.id = cursor.getString(cursor
							.getColumnIndex(Media._ID));
					mp3Info.author = cursor.getString(cursor
							.getColumnIndex(Media.ARTIST));
					mp3Info.title = cursor.getString(cursor
							.getColumnIndex(Media.TITLE));
					mp3Info.lrc = null;
					int albumIdInt = cursor.getInt(cursor
							.getColumnIndex(Media.ALBUM_ID));
					ContentResolver resolver = context.getContentResolver();
					mp3Info.pic = getAlbumArt(resolver, albumIdInt);
					mp3Info.url = url;
					if (mp3Info.title.equals("<unknown>") || mp3Info.title.equals("")) {
						mp3Info.title = context.getString(R.string.unknown);
					}
					if ("<unknown>".equals(mp3Info.author) || "".equals(mp3Info.author)) {
						mp3Info.author = context.getString(R.string.unknown);
					}
					// No DataNotifier calls here; the caller gets the full list only when the
					// method returns.
					mp3Infos.add(mp3Info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mp3Infos;
	}
	
	/**
	 * 当指定歌手时，寻找歌手下的歌曲
	 *
	 * @return 返回歌曲信息列表
	 */
	public static ArrayList<Music> getMusicByArtist(Context context, String artistId) {
		ArrayList<Music> mp3Infos = new ArrayList<>();
		Cursor cursor = null;
		try {
			// artistId is pasted into the selection the same way, so "3" gives "artist_id=3".
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, Media.ARTIST_ID + "=" + artistId,
					null, Media.TITLE_KEY);
			while (cursor.moveToNext()) {
				// 只查询大于 1s 的音频
				if (cursor.getInt(cursor
						.getColumnIndexOrThrow(Media.DURATION)) > 1000) {
					String url = cursor.getString(cursor
							.getColumnIndex(Media.DATA));
					// 音频文件可能已经被移除
					File file = new File(url);
					if (!file.exists()) {
						continue;
					}
					Music mp3Info = new Music();
					mp3Info.id = cursor.getString(cursor
							.getColumnIndex(Media._ID));
					mp3Info.author = cursor.getString(cursor
							.getColumnIndex(Media.ARTIST));
					mp3Info.title = cursor.getString(cursor
							.getColumnIndex(Media.TITLE));
					mp3Info.lrc = null;
					int albumIdInt = cursor.getInt(cursor
							.getColumnIndex(Media.ALBUM_ID));
					ContentResolver resolver = context.getContentResolver();
					mp3Info.pic = getAlbumArt(resolver, albumIdInt);
					mp3Info.url = url;
					if (mp3Info.title.equals("<unknown>") || mp3Info.title.equals("")) {
						mp3Info.title = context.getString(R.string.unknown);
					}
					if ("<unknown>".equals(mp3Info.author) || "".equals(mp3Info.author)) {
						mp3Info.author = context.getString(R.string.unknown);
					}
					mp3Infos.add(mp3Info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mp3Infos;
	}
	
	public static ArrayList<Music> searchMusic(Context context, String keyword) {
		ArrayList<Music> mp3Infos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The keyword is bound as two arguments wrapped in % on both sides, so "love" matches
            // any artist or title containing "love"; SQLite LIKE ignores ASCII case.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null,
					Media.ARTIST + " like ? OR " +  Media.TITLE + " like ?",
                        new String[]{"%" + keyword + "%", "%" + keyword + "%"},
                        Media.TITLE_KEY);
            while (cursor.moveToNext()) {
                // 只查询大于 1s 的音频
				if (cursor.getInt(cursor
						.getColumnIndexOrThrow(Media.DURATION)) > 1000) {
					String url = cursor.getString(cursor
							.getColumnIndex(Media.DATA));
					// 音频文件可能已经被移除
					File file = new File(url);
                if (!file.exists()) {
                        continue;
                    }
					Music mp3Info = new Music();
					mp3Info.id = cursor.getString(cursor
							.getColumnIndex(Media._ID));
					mp3Info.author = cursor.getString(cursor
							.getColumnIndex(Media.ARTIST));
					mp3Info.title = cursor.getString(cursor
							.getColumnIndex(Media.TITLE));
					mp3Info.lrc = null;
					int albumId = cursor.getInt(cursor
							.getColumnIndex(Media.ALBUM_ID));
					ContentResolver resolver = context.getContentResolver();
					mp3Info.pic = getAlbumArt(resolver, albumId);
					mp3Info.url = url;
					if (mp3Info.title.equals("<unknown>") || mp3Info.title.equals("")) {
						mp3Info.title = context.getString(R.string.unknown);
					}
					if ("<unknown>".equals(mp3Info.author) || "".equals(mp3Info.author)) {
						mp3Info.author = context.getString(R.string.unknown);
					}
					mp3Infos.add(mp3Info);
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mp3Infos;
    }
}
