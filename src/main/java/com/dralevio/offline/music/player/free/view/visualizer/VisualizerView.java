package com.dralevio.offline.music.player.free.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dralevio.offline.music.player.free.view.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws every added renderer, in the order added, over the latest waveform and FFT bytes handed
 * to updateWaveform and updateFft. While stopped, new data is kept but nothing is drawn.
 */
public class VisualizerView extends View {
    private Visualizer visualizer = null;
    private List<Renderer> renderers = new ArrayList<>();

    private byte[] waveform = null;
    private byte[] fft = null;
    private Rect rect = new Rect();

    private boolean stopped = false;

    public VisualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the Visualizer so release can free it. The data comes from whoever listens to it.
     */
    public void setVisualizer(Visualizer visualizer) {
        this.visualizer = visualizer;
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
        postInvalidate();
    }

    public void clearRenderers() {
        renderers.clear();
        postInvalidate();
    }

    public void updateWaveform(byte[] bytes) {
        waveform = bytes;
        postInvalidate();
    }

    public void updateFft(byte[] bytes) {
        fft = bytes;
        postInvalidate();
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        postInvalidate();
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        waveform = null;
        fft = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stopped) {
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            renderer.render(canvas, waveform, fft, rect);
        }
    }
}
