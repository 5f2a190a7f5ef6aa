package com.dralevio.offline.music.player.free.view.shader;

/**
 * length bytes of Visualizer FFT output starting at offset: pairs of real and imaginary parts.
 */
public class FftData {
    public final byte[] data;
    public final int offset;
    public final int length;

    public FftData(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
