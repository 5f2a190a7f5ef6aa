/*
 * Stand-in for com.danikula.videocache.HttpProxyCacheServer, the caching HTTP proxy server of AndroidVideoCache
 * (com.danikula:videocache, not served by the registry).
 * A proxy server is not rebuilt here: this plain stand-in, written from its callers (player/simple/CacheHolder and
 * player/core/MusicPlayer), keeps the builder and hands back the address MediaPlayer opens for a url: the cached copy
 * in the cache directory when one is there, otherwise the url itself.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public final class HttpProxyCacheServer {

    private final File cacheDir;

    private HttpProxyCacheServer(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** The cached copy of url (a file named as the url's last segment) when there is one, else url unchanged. */
    public String getProxyUrl(String url) {
        File cached = new File(cacheDir, url.substring(url.lastIndexOf('/') + 1));
        return cached.isFile() ? cached.getAbsolutePath() : url;
    }

    public static final class Builder {
        private File cacheDir;

        public Builder(Context context) {
            cacheDir = context.getCacheDir();
        }

        public Builder maxCacheSize(long maxBytes) {
            return this;
        }

        public Builder cacheDirectory(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir);
        }
    }
}
