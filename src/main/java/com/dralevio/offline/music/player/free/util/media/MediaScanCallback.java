/*
 * Receives a storage scan's start, each audio file found with the running count, and the scan's
 * finish.
 */
package com.dralevio.offline.music.player.free.util.media;

public interface MediaScanCallback {

    void onFileScanned(String file, int scanned);

    boolean isActive();

    void onStart();

    void onFinish();
}
