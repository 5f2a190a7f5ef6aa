/*
 * Feeds file paths to the platform media scanner through a MediaScannerConnection, scanning them
 * strictly one after another. scanFiles builds a ScanConnection and connects. The connected
 * callback scans the first path. Each completed scan notifies the optional listener and scans the
 * next path, until the paths run out and the connection is closed.
 */
package com.dralevio.offline.music.player.free.util.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanner {

    private static MediaScanner instance;

    private MediaScanner() {
    }

    public synchronized static MediaScanner getInstance() {
        if (instance == null) {
            instance = new MediaScanner();
        }
        return instance;
    }

    public void scanFiles(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        ScanConnection scan = new ScanConnection(paths, mimeTypes, callback);
        try {
            // The application context keeps the connection from holding a shorter-lived context.
            // connection is assigned before connect, so the callbacks find it set.
            scan.connection = new MediaScannerConnection(context.getApplicationContext(), scan);
            scan.connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ScanConnection implements MediaScannerConnection.MediaScannerConnectionClient {
        final String[] paths;
        final String[] mimeTypes;
        final MediaScannerConnection.OnScanCompletedListener callback;
        MediaScannerConnection connection;
        int index;

        ScanConnection(String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            this.paths = paths;
            this.mimeTypes = mimeTypes;
            this.callback = callback;
        }

        @Override
        public void onMediaScannerConnected() {
            scanNext();
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
            scanNext();
        }

        void scanNext() {
            // With two paths, the calls scan index 0, then index 1, and the third call
            // disconnects; an empty array disconnects right after connecting.
            if (index >= paths.length) {
                connection.disconnect();
                return;
            }
            String mimeType = null;
            // A non-null mimeTypes must have an entry for each path, matched by index.
            if (mimeTypes != null) {
                mimeType = mimeTypes[index];
            }
            // Without a given type the scanner infers the MIME type from the file
            connection.scanFile(paths[index], mimeType);
            index++;
        }
    }
}
