/*
 * Keeps one Virtualizer for the process behind a lazily created instance. init stores the config
 * and attaches a new effect to the audio session; before that, setEnabled, setStrength and release
 * find a null effect and do nothing. Enabling takes its strength from the stored config, while
 * setStrength passes a raw value through.
 */
package com.dralevio.offline.music.player.free.util.audiofx;

import android.media.audiofx.Virtualizer;

/**
 * Single instance. Effects apply only after init, and each init creates a new Virtualizer on the
 * given session at priority 0.
 */
public class VirtualizerController {
    private static VirtualizerController instance = null;
    protected Virtualizer virtualizer = null;

    private EqualizerConfig settings = null;

    private VirtualizerController() {}

    public static VirtualizerController getInstance() {
        if (instance == null) {
            synchronized (VirtualizerController.class) {
                if (instance == null) {
                    instance = new VirtualizerController();
                }
            }
        }
        return instance;
    }

    /**
     * A second init replaces the field without calling release on the earlier effect, so release
     * later frees only the newest one.
     */
    public void init(EqualizerConfig settings, int audioSessionId) {
        this.settings = settings;
        virtualizer = new Virtualizer(0, audioSessionId);
    }

    public void setEnabled(boolean enabled) {
        try {
            if (enabled) {
                if (virtualizer != null) {
                    virtualizer.setEnabled(true);
                    // The stored percent is scaled by 10 into Virtualizer's 0–1000 strength range.
                    virtualizer.setStrength((short)(settings.getVirtualizerStrength() * 10.0F));
                }
            } else {
                if (virtualizer != null) {
                    virtualizer.setEnabled(false);
                }
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * The value goes to the effect unscaled, so callers pass 0–1000 rather than the config's
     * percent.
     */
    public void setStrength(short strength) {
        if (virtualizer != null) {
            virtualizer.setStrength(strength);
        }
    }

    public void release() {
        if (virtualizer != null) {
            virtualizer.release();
        }
    }
}
