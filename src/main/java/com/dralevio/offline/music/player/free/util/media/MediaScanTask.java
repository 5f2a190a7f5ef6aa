/*
 * Walks external storage on an AsyncTask worker thread and hands each non-empty audio file to
 * MediaScanner one file at a time. Progress goes to a MediaScanCallback. onStart comes from
 * onPreExecute on the main thread. onFileScanned comes from the worker thread as each file is
 * found. onFinish comes from onPostExecute or onCancelled.
 */
package com.dralevio.offline.music.player.free.util.media;

import android.os.AsyncTask;
import android.os.Environment;

import com.dralevio.offline.music.player.free.base.App;

import java.io.File;
import java.io.FilenameFilter;

public final class MediaScanTask extends AsyncTask<Void, Integer, Void> {
    private MediaScanCallback callback;
    /**
     * Running total of files handed to the scanner; onFileScanned receives it, so the third file
     * found reports 3.
     */
    private int scannedCount;

    public MediaScanTask(MediaScanCallback callback) {
        this.callback = callback;
        this.scannedCount = 0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onStart is sent only to an active callback. An inactive one gets onFinish here instead,
        // and the scan still runs.
        if (this.callback != null && this.callback.isActive()) {
            this.callback.onStart();
        } else if (this.callback != null) {
            this.callback.onFinish();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return scanStorage(params);
    }

    protected Void scanStorage(Void... params) {
        try {
            // Any exception during the walk is printed, and the task still completes normally.
            scanDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        finish(aVoid);
    }

    protected void finish(Void aVoid) {
        super.onPostExecute(aVoid);
        if (this.callback != null) {
            this.callback.onFinish();
        }
    }

    @Override
    protected void onCancelled() {
        // After a cancel, AsyncTask calls this instead of onPostExecute, so onFinish is sent on
        // both paths.
        super.onCancelled();
        if (this.callback != null) {
            this.callback.onFinish();
        }
    }

    private void scanDirectory(File directory) {
        if (directory.isDirectory()) {
            // list is used only as a visitor. accept recurses into subdirectories and scans audio
            // files itself, then always returns false, so the returned array is empty and ignored.
            directory.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Once the task is cancelled, each remaining entry is skipped without touching
                    // the file system.
                    if (isCancelled()) return false;
                    // Hidden entries, and any entry named android in any letter case, are skipped
                    // along with their whole subtree.
                    if (name.startsWith(".") || name.toLowerCase().equals("android") || name.toLowerCase().equals(".nomedia")) {
                        return false;
                    }

                    File file = new File(dir.getAbsolutePath(), name);
                    if (file.isDirectory()) {
                        scanDirectory(file);
                    } else if (isAudioFile(file.getAbsolutePath())) {
                        // Empty files are neither scanned nor counted.
                        if (file.length() > 0) {
                            MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{file.getAbsolutePath()},
                                    null, null);
                            scannedCount = scannedCount + 1;

                            if (callback != null) {
                                callback.onFileScanned(file.getAbsolutePath(), scannedCount);
                            }
                        }
                    }
                    return false;
                }
            });
        } else if (!isCancelled() && isAudioFile(directory.getAbsolutePath())) {
            if (directory.length() > 0) {
                MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{directory.getAbsolutePath()},
                        null, null);
                scannedCount = scannedCount + 1;

                if (callback != null) {
                    callback.onFileScanned(directory.getAbsolutePath(), scannedCount);
                }
            }
        }
    }

    private boolean isAudioFile(String path) {
        boolean rtn = false;
        try {
            // The match ignores case, so Track.MP3 counts; a null path throws inside the try and
            // gives false.
            String lowerPath = path.toLowerCase();
            rtn = lowerPath.endsWith(".mp3")
                    || lowerPath.endsWith(".wav")
                    || lowerPath.endsWith(".ogg")
                    || lowerPath.endsWith(".aac")
                    || lowerPath.endsWith(".ape")
                    || lowerPath.endsWith(".flac")
                    || lowerPath.endsWith(".m4a");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }
}
