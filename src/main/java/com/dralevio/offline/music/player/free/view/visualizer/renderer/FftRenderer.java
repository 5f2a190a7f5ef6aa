package com.dralevio.offline.music.player.free.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws FFT magnitudes as bars, one per division. The bins are split into divisions equal runs,
 * and each bar shows the loudest bin of its run in decibels.
 */
public class FftRenderer extends Renderer {
    /**
     * Decibels of the largest magnitude a bin can have: 20 * log10(1 + 128 * sqrt(2)).
     */
    private static final float MAX_DB = 45.2f;

    private Paint paint;
    private int divisions;
    /**
     * true grows the bars up from the bottom edge, false hangs them from the top edge.
     */
    private boolean upward;

    public FftRenderer(Paint paint, int divisions, boolean upward) {
        this.paint = paint;
        this.divisions = divisions;
        this.upward = upward;
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        if (fft == null || fft.length < 4) {
            return;
        }
        // Bytes 0 and 1 hold the real parts of the DC and Nyquist bins. Bin k (1 <= k < n / 2)
        // is the pair fft[2k], fft[2k + 1]: real and imaginary parts.
        int bins = fft.length / 2 - 1;
        for (int i = 0; i < divisions; i++) {
            int start = 1 + i * bins / divisions;
            int end = 1 + (i + 1) * bins / divisions;
            double magnitude = 0;
            for (int k = start; k < end; k++) {
                magnitude = Math.max(magnitude, Math.hypot(fft[2 * k], fft[2 * k + 1]));
            }
            float db = (float) (20 * Math.log10(1 + magnitude));
            float height = rect.height() * db / MAX_DB;
            float x = rect.left + rect.width() * (i + 0.5f) / divisions;
            if (upward) {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - height, paint);
            } else {
                canvas.drawLine(x, rect.top, x, rect.top + height, paint);
            }
        }
    }
}
