/*
 * Stand-in for com.b.a.f, which in the original build is a caching HTTP proxy server library (not
 * served by the registry). A proxy server is not something to reproduce here, so this is a plain
 * stand-in written from its callers, player/simple/CacheHolder and player/simple/MusicPlayer:
 *  - builder f.a: new f.a(Context), a(long maxBytes), a(File cacheDir), a() -> f;
 *  - f.a(String url): the address MediaPlayer should open for that url, which is the cached copy
 *    in the cache directory when one is there, otherwise the url itself.
 * Names stay the short ones the callers use.
 */
package com.b.a;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public final class f {

    private final File cacheDir;
    private final long maxBytes;

    private f(File cacheDir, long maxBytes) {
        this.cacheDir = cacheDir;
        this.maxBytes = maxBytes;
    }

    /**
     * Returns the local path of the cached copy of url when the cache directory holds one (a
     * non-empty file named after the url), else url unchanged.
     */
    public String a(String url) {
        if (url == null) {
            return null;
        }
        File cached = new File(cacheDir, fileNameFor(url));
        if (cached.isFile() && cached.length() > 0) {
            // Most recently used last: trimming removes the least recently used files first.
            cached.setLastModified(System.currentTimeMillis());
            return cached.getAbsolutePath();
        }
        return url;
    }

    /** The cache file name of a url: the MD5 of the url, plus its extension when it has one. */
    static String fileNameFor(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            name = hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            name = Integer.toHexString(url.hashCode());
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash && dot < path.length() - 1 && path.length() - dot <= 6) {
            name += path.substring(dot);
        }
        return name;
    }

    /** Deletes the least recently used files until the directory holds at most maxBytes. */
    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            if (file.isFile()) {
                total += file.length();
            }
        }
        if (total <= maxBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File x, File y) {
                return Long.compare(x.lastModified(), y.lastModified());
            }
        });
        for (File file : files) {
            if (total <= maxBytes) {
                break;
            }
            if (file.isFile()) {
                long length = file.length();
                if (file.delete()) {
                    total -= length;
                }
            }
        }
    }

    /** Builder: a(long) sets the size limit, a(File) the directory, a() builds. */
    public static final class a {

        private final Context context;
        private long maxBytes = 512L * 1024 * 1024;
        private File cacheDir;

        public a(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public a a(long maxBytes) {
            if (maxBytes <= 0) {
                throw new IllegalArgumentException("Max size must be positive.");
            }
            this.maxBytes = maxBytes;
            return this;
        }

        public a a(File cacheDir) {
            if (cacheDir == null) {
                throw new NullPointerException("cacheDir");
            }
            this.cacheDir = cacheDir;
            return this;
        }

        public f a() {
            File dir = cacheDir != null ? cacheDir : new File(context.getCacheDir(), "audio-cache");
            // A directory that cannot be made just means nothing is cached: every url is returned as is.
            dir.mkdirs();
            f cache = new f(dir, maxBytes);
            cache.trim();
            return cache;
        }
    }
}
