/*
 * Stand-in for BarVisualizer of the gauravk audio-visualizer library, which the registry does not
 * serve. Written from its only caller, MainActivity (layout view R.id.visualizerview_id), with just
 * the members it calls:
 *  - setVisualizer(Visualizer): take the waveform captured from that audio session;
 *  - b(): show the view and start capturing (MainActivity.onStart);
 *  - c(): hide the view and stop capturing (MainActivity.onStop);
 *  - a(): release the Visualizer (MainActivity.onDestroy).
 * It draws one vertical bar per slice of the latest captured waveform.
 */
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class BarVisualizer extends View implements Visualizer.OnDataCaptureListener {

    /** Number of bars drawn across the width. */
    private static final int BAR_COUNT = 50;
    /** Horizontal gap between two bars, as a share of one bar's slot. */
    private static final float GAP = 0.2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer visualizer;
    private volatile byte[] bytes;
    /** True between b() and c(): the view is shown and the Visualizer should capture. */
    private boolean capturing;

    public BarVisualizer(Context context) {
        this(context, null);
    }

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    /**
     * Takes the data captured by visualizer from now on: registers this view as its waveform
     * listener and, while shown, enables it. The same instance passed again keeps its set-up.
     */
    public void setVisualizer(Visualizer visualizer) {
        if (visualizer == null || visualizer == this.visualizer) {
            if (visualizer != null) {
                setCaptureEnabled(capturing);
            }
            return;
        }
        // The previous session's Visualizer stops sending here; it stays owned by whoever made it.
        if (this.visualizer != null) {
            setCaptureEnabled(false);
            try {
                this.visualizer.setDataCaptureListener(null, 0, false, false);
            } catch (RuntimeException ignored) {
                // already released
            }
        }
        this.visualizer = visualizer;
        this.bytes = null;
        try {
            // Capture size and listener can only change while the Visualizer is disabled.
            visualizer.setEnabled(false);
            int[] range = Visualizer.getCaptureSizeRange();
            if (range != null && range.length > 1) {
                visualizer.setCaptureSize(range[1]);
            }
            int maxRate = Visualizer.getMaxCaptureRate();
            visualizer.setDataCaptureListener(this, maxRate > 1 ? maxRate / 2 : maxRate, true, false);
        } catch (RuntimeException e) {
            // An unusable Visualizer (released, or in a bad state) just leaves the view empty.
            e.printStackTrace();
        }
        setCaptureEnabled(capturing);
        redraw();
    }

    /** Shows the view and starts capturing (onStart). */
    public void b() {
        capturing = true;
        setVisibility(View.VISIBLE);
        setCaptureEnabled(true);
    }

    /** Hides the view and stops capturing (onStop). */
    public void c() {
        capturing = false;
        setVisibility(View.INVISIBLE);
        setCaptureEnabled(false);
    }

    /** Releases the Visualizer and forgets its data (onDestroy). */
    public void a() {
        capturing = false;
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
            } catch (RuntimeException ignored) {
                // already released
            }
            visualizer.release();
            visualizer = null;
        }
        bytes = null;
        redraw();
    }

    private void setCaptureEnabled(boolean enabled) {
        if (visualizer == null) {
            return;
        }
        try {
            if (visualizer.getEnabled() != enabled) {
                visualizer.setEnabled(enabled);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        if (waveform == null) {
            return;
        }
        bytes = waveform.clone();
        redraw();
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // Only the waveform is requested.
    }

    private void redraw() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] data = bytes;
        int width = getWidth();
        int height = getHeight();
        if (data == null || data.length == 0 || width <= 0 || height <= 0) {
            return;
        }
        int bars = Math.min(BAR_COUNT, data.length);
        float slot = (float) width / bars;
        float barWidth = slot * (1f - GAP);
        for (int i = 0; i < bars; i++) {
            // Waveform samples are unsigned 8-bit values centred on 128: the bar is the distance
            // from silence of the sample at the start of this bar's slice.
            int sample = data[i * data.length / bars] & 0xff;
            float amplitude = Math.abs(sample - 128) / 128f;
            float top = height - amplitude * height;
            float left = i * slot + (slot - barWidth) / 2f;
            canvas.drawRect(left, top, left + barWidth, height, paint);
        }
    }
}
