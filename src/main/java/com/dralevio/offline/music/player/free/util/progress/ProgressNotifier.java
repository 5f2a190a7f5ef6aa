/*
 * Process-wide hub that fans progress values and a completion signal out to registered listeners.
 */
package com.dralevio.offline.music.player.free.util.progress;

import java.util.ArrayList;

public class ProgressNotifier {
    /**
     * volatile together with the double-checked lock in getInstance, so a thread never sees a
     * half-built instance.
     */
    private static volatile ProgressNotifier instance;

    private ArrayList<Listener> listeners;

    private ProgressNotifier() {
        listeners = new ArrayList<>();
    }

    public static ProgressNotifier getInstance() {
        if (instance == null) {
            synchronized (ProgressNotifier.class) {
                if (instance == null) {
                    instance = new ProgressNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (listener == null) return;
        // Null and duplicates by equals are ignored, so a listener added twice is notified once.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (listener == null) return;
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }

    /**
     * Both notify methods walk a copy, so a listener may remove itself from inside its callback.
     */
    public void notifyProgress(long progress) {
        // Listeners are called in the order they were added.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onProgress(progress);
        }
    }

    public void notifyComplete() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onComplete();
        }
    }

    public interface Listener {
        void onProgress(long progress);

        void onComplete();
    }
}
