/*
 * Stand-in for com.b.a.f, a caching HTTP proxy server library in the original build (not served by the registry).
 * A proxy server is not rebuilt here: this plain stand-in, written from its callers (player/simple/CacheHolder and
 * player/core/MusicPlayer), keeps the builder and hands back the address MediaPlayer opens for a url: the cached copy
 * in the cache directory when one is there, otherwise the url itself.
 */
package com.b.a;

import android.content.Context;

import java.io.File;

public final class f {

    private final File cacheDir;

    private f(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** The cached copy of url (a file named as the url's last segment) when there is one, else url unchanged. */
    public String a(String url) {
        File cached = new File(cacheDir, url.substring(url.lastIndexOf('/') + 1));
        return cached.isFile() ? cached.getAbsolutePath() : url;
    }

    /** Builder: a(long) takes the size limit, a(File) the directory, a() builds. */
    public static final class a {
        private File cacheDir;

        public a(Context context) {
            cacheDir = context.getCacheDir();
        }

        public a a(long maxBytes) {
            return this;
        }

        public a a(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public f a() {
            return new f(cacheDir);
        }
    }
}
