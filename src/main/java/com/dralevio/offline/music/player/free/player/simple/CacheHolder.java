/*
 * Builds one shared HttpProxyCacheServer on the first getCache call and returns that same instance
 * afterwards. The size cap and a folder on external storage are fixed when it is built, and the
 * context passed on later calls goes unused.
 */
package com.dralevio.offline.music.player.free.player.simple;

import android.content.Context;
import android.os.Environment;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public final class CacheHolder {

    private static HttpProxyCacheServer cache;

    public static HttpProxyCacheServer getCache(Context context){

        if (null == cache){
            cache = createCache(context);
        }

        return cache;

    }

    private static HttpProxyCacheServer createCache(Context context){

        HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context);

        // 缓存大小：300MB
        builder.maxCacheSize(314572800L);
        // 缓存目录
        builder.cacheDirectory(new File(Environment.getExternalStorageDirectory(), "freeOnLineMusic/cache/"));

        return builder.build();

    }

}
