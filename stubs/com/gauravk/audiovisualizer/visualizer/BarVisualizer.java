/*
 * Stand-in for BarVisualizer of the gauravk audio-visualizer library, which the registry does not serve. Written from
 * its only caller, MainActivity (layout view R.id.visualizerview_id), with just the members it calls:
 * setVisualizer(Visualizer) takes the waveform captured from that audio session and stops the capture of the one it
 * held before; show() shows the view and starts capturing (onStart); hide() hides it and stops capturing (onStop);
 * release() releases the Visualizer (onDestroy).
 * It draws one vertical bar per slice of the latest captured waveform.
 */
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public class BarVisualizer extends View implements Visualizer.OnDataCaptureListener {
    private static final int BAR_COUNT = 50;

    private final Paint paint = new Paint();
    private Visualizer visualizer;
    private byte[] bytes;
    private boolean capturing;

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setVisualizer(Visualizer visualizer) {
        if (this.visualizer != null && this.visualizer != visualizer) this.visualizer.setEnabled(false);
        this.visualizer = visualizer;
        visualizer.setEnabled(false);
        visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(capturing);
    }

    public void show() {
        capturing = true;
        setVisibility(View.VISIBLE);
        if (visualizer != null) visualizer.setEnabled(true);
    }

    public void hide() {
        capturing = false;
        setVisibility(View.INVISIBLE);
        if (visualizer != null) visualizer.setEnabled(false);
    }

    public void release() {
        if (visualizer != null) visualizer.release();
        visualizer = null;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        bytes = waveform.clone();
        postInvalidate();
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        byte[] data = bytes;
        if (data == null || data.length == 0) return;
        int bars = Math.min(BAR_COUNT, data.length);
        float slot = (float) getWidth() / bars;
        for (int i = 0; i < bars; i++) {
            // Waveform samples are unsigned 8-bit values centred on 128: a bar is its slice's distance from silence.
            float amplitude = Math.abs((data[i * data.length / bars] & 0xff) - 128) / 128f;
            canvas.drawRect(i * slot, getHeight() * (1 - amplitude), (i + 1) * slot - 2, getHeight(), paint);
        }
    }
}
