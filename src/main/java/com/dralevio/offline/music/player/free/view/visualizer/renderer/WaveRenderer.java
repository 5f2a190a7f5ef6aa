package com.dralevio.offline.music.player.free.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the waveform as a line across the full width, centred on the middle of the view.
 */
public class WaveRenderer extends Renderer {
    private Paint paint;
    /**
     * true draws positive samples above the middle line, false below it.
     */
    private boolean upward;

    public WaveRenderer(Paint paint, boolean upward) {
        this.paint = paint;
        this.upward = upward;
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        if (waveform == null || waveform.length < 2) {
            return;
        }
        float middle = rect.top + rect.height() / 2f;
        float scale = (upward ? -1f : 1f) * (rect.height() / 2f) / 128f;
        // Waveform bytes are unsigned 8-bit with 128 as silence. Adding 128 and narrowing to byte
        // gives the signed sample, so 255 becomes 127 and 0 becomes -128.
        float lastX = rect.left;
        float lastY = middle + (byte) (waveform[0] + 128) * scale;
        for (int i = 1; i < waveform.length; i++) {
            float x = rect.left + rect.width() * i / (float) (waveform.length - 1);
            float y = middle + (byte) (waveform[i] + 128) * scale;
            canvas.drawLine(lastX, lastY, x, y, paint);
            lastX = x;
            lastY = y;
        }
    }
}
