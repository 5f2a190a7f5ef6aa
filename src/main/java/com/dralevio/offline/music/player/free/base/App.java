package com.dralevio.offline.music.player.free.base;

import android.app.Application;

/**
 * The application object. Callers use it only as a Context that outlives every screen.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Null until onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }
}
