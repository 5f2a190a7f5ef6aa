/*
 * A preset name and index pair whose toString gives just the name, null when unset.
 */
package com.dralevio.offline.music.player.free.util.audiofx;

/*
 * 音效预设
 */
public final class EqualizerPreset {
    public String presetName;
    public short presetIndex;

    @Override
    public String toString() {
        return presetName;
    }
}
