/*
 * Mutable holder for one band's saved values, read and written only through plain getters and
 * setters that do no checks. Every field starts at its Java default (null tag, zero numbers) until
 * set, so a progress outside 0..max or a minEqualizer above maxEqualizer is kept exactly as given.
 */
package com.dralevio.offline.music.player.free.util.audiofx;

/**
 * Saved state of one equalizer band, keyed by tag. progress is an offset above minEqualizer. The
 * applied level is progress + minEqualizer, so min -1500 and progress 1500 give 0.
 */
public final class EqualizerBand {
    private String tag;
    private int max;
    private int progress;
    private int minEqualizer;
    private int maxEqualizer;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMinEqualizer() {
        return minEqualizer;
    }

    public void setMinEqualizer(int minEqualizer) {
        this.minEqualizer = minEqualizer;
    }

    public int getMaxEqualizer() {
        return maxEqualizer;
    }

    public void setMaxEqualizer(int maxEqualizer) {
        this.maxEqualizer = maxEqualizer;
    }

    @Override
    public String toString() {
        // Prints all five fields, with the tag in quotes, under the name Band.
        return "Band{" +
                "tag='" + tag + '\'' +
                ", max=" + max +
                ", progress=" + progress +
                ", minEqualizer=" + minEqualizer +
                ", maxEqualizer=" + maxEqualizer +
                '}';
    }
}
