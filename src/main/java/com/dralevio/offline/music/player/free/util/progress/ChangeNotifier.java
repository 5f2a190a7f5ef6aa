package com.dralevio.offline.music.player.free.util.progress;

import java.util.ArrayList;

/**
 * Process-wide registry that tells every listener the stored playlists changed, in the order they
 * were added. Listeners stay referenced until removeListener is called.
 */
public class ChangeNotifier {
    private static ChangeNotifier instance;

    private ArrayList<Refreshable> listeners;

    private ChangeNotifier() {
        listeners = new ArrayList<>();
    }

    public static ChangeNotifier getInstance() {
        if (instance == null) {
            synchronized (ChangeNotifier.class) {
                if (instance == null) {
                    instance = new ChangeNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(Refreshable listener) {
        if (listener == null) return;
        // Duplicates are ignored, so a listener added twice is still refreshed once per change.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(Refreshable listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (Refreshable listener : listeners) {
            listener.refresh();
        }
    }

    public interface Refreshable {
        void refresh();
    }
}
