package com.dralevio.offline.music.player.free.view.shader;

/**
 * length bytes of Visualizer waveform output starting at offset: unsigned 8-bit samples.
 */
public class WaveformData {
    public final byte[] data;
    public final int offset;
    public final int length;

    public WaveformData(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
