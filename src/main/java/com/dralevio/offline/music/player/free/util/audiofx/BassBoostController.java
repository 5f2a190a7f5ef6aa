/*
 * Singleton holding one BassBoost effect on an audio session, with its strength taken from an
 * EqualizerConfig. Until init creates the effect, every other method does nothing because the
 * effect is null.
 */
package com.dralevio.offline.music.player.free.util.audiofx;

import android.media.audiofx.BassBoost;

public class BassBoostController {
    private static BassBoostController instance = null;
    protected BassBoost bassBoost = null;

    private EqualizerConfig settings = null;

    private BassBoostController() {}

    public static BassBoostController getInstance() {
        if (instance == null) {
            synchronized (BassBoostController.class) {
                if (instance == null) {
                    instance = new BassBoostController();
                }
            }
        }
        return instance;
    }

    public void init(EqualizerConfig settings, int audioSessionId) {
        this.settings = settings;
        // Priority 0 on the given session; each call builds a new effect and replaces the
        // reference.
        bassBoost = new BassBoost(0, audioSessionId);
    }

    public void setEnabled(boolean enabled) {
        try {
            if (enabled) {
                if (bassBoost != null) {
                    bassBoost.setEnabled(true);
                    // The config value is scaled by ten, so 50 becomes strength 500. A null config
                    // throws here after the effect is enabled, and the catch leaves it enabled.
                    bassBoost.setStrength((short)(settings.getBassBoost() * 10.0F));
                }
            } else {
                if (bassBoost != null) {
                    bassBoost.setEnabled(false);
                }
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public void setStrength(short strength) {
        if (bassBoost != null) {
            bassBoost.setStrength(strength);
        }
    }

    public void release() {
        if (bassBoost != null) {
            bassBoost.release();
        }
    }
}
