package com.dralevio.offline.music.player.free.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, so binder threads and background tasks can post view work to
 * the main thread.
 */
public final class MainHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    public static Handler getInstance() {
        return handler;
    }
}
