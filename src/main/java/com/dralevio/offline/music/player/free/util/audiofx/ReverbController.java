/*
 * Singleton holding one PresetReverb effect on an audio session, with its preset taken from the
 * config's reverb preset index. setEnabled(true) turns the effect on and applies that stored
 * index. setPreset applies a preset directly without changing the config. Every call does nothing
 * until init creates the effect.
 */
package com.dralevio.offline.music.player.free.util.audiofx;

import android.media.audiofx.PresetReverb;

public final class ReverbController {
    private static ReverbController instance = null;
    protected PresetReverb reverb = null;

    private EqualizerConfig config = null;

    private ReverbController() {}

    public static ReverbController getInstance() {
        if (instance == null) {
            synchronized (ReverbController.class) {
                if (instance == null) {
                    instance = new ReverbController();
                }
            }
        }
        return instance;
    }

    public void init(EqualizerConfig settings, int audioSessionId) {
        this.config = settings;
        // Priority 0 on the given session; each call builds a new effect and replaces the
        // reference.
        this.reverb = new PresetReverb(0, audioSessionId);
    }

    public void setEnabled(boolean enabled) {
        try {
            if (enabled) {
                if (this.reverb != null) {
                    this.reverb.setEnabled(true);
                    // The preset index comes from the config's reverbPresetIndex, narrowed to short,
                    // and is applied after enabling.
                    this.reverb.setPreset((short) this.config.getReverbPresetIndex());
                }
            } else {
                if (this.reverb != null) {
                    this.reverb.setEnabled(false);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setPreset(short preset) {
        if (this.reverb != null) {
            this.reverb.setPreset(preset);
        }
    }

    public void release() {
        if (this.reverb != null) {
            this.reverb.release();
        }
    }
}
