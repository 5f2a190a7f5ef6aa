/*
 * Singleton wrapping one Equalizer effect on an audio session and applying the band levels stored
 * in an EqualizerConfig. init attaches both the effect and the config. Until then every method
 * does nothing, getNumberOfPresets returns 0 and getPresetName returns "".
 */
package com.dralevio.offline.music.player.free.util.audiofx;

import android.media.audiofx.Equalizer;

/*
 * 均衡器控制器
 */
public final class EqualizerController {
    private static EqualizerController instance = null;
    protected Equalizer equalizer = null;

    private EqualizerConfig config = null;

    private EqualizerController() {}

    public static EqualizerController getInstance() {
        if (instance == null) {
            synchronized (EqualizerController.class) {
                if (instance == null) {
                    instance = new EqualizerController();
                }
            }
        }
        return instance;
    }

    public void init(EqualizerConfig config, int audioSessionId) {
        this.config = config;
        this.equalizer = new Equalizer(0, audioSessionId);
    }

    public void setEnabled(boolean enabled) {
        try {
            if (enabled) {
                if (this.equalizer != null) {
                    this.equalizer.setEnabled(true);
                    // Bands 0–4 are always written. Fewer than 5 stored bands ends in a caught
                    // NPE, leaving the remaining bands unchanged while the equalizer stays
                    // enabled.
                    for (int i = 0; i < 5; i++) {
                        EqualizerBand band = config.getBand(i);
                        // Level is stored progress plus the band's minimum, narrowed to short. For
                        // example, progress 1500 with minEqualizer -1500 gives level 0.
                        this.equalizer.setBandLevel((short) i, (short)(band.getProgress() + band.getMinEqualizer()));
                    }
                }
            } else {
                if (this.equalizer != null) {
                    this.equalizer.setEnabled(false);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null before init, and callers using it directly skip the null checks this class makes.
     */
    public Equalizer getEqualizer() {
        return equalizer;
    }

    public short getNumberOfPresets() {
        if (this.equalizer != null) {
            return this.equalizer.getNumberOfPresets();
        }
        return 0;
    }

    public String getPresetName(short preset) {
        if (this.equalizer != null) {
            return this.equalizer.getPresetName(preset);
        }
        return "";
    }

    public void usePreset(short preset) {
        if (this.equalizer != null) {
            this.equalizer.usePreset(preset);
        }
    }

    public void setBandLevel(short band, short level) {
        if (this.equalizer != null) {
            this.equalizer.setBandLevel(band, level);
        }
    }

    public void release() {
        if (this.equalizer != null) {
            this.equalizer.release();
        }
    }
}
