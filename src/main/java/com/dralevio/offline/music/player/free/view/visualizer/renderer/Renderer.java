package com.dralevio.offline.music.player.free.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * One layer drawn by VisualizerView. Each frame gets the latest waveform and FFT bytes, either of
 * which is null until its first capture; a renderer draws from the one it uses.
 */
public abstract class Renderer {

    public abstract void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect);
}
