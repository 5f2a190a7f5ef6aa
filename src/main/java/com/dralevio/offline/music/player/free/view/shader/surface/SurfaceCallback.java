package com.dralevio.offline.music.player.free.view.shader.surface;

import android.content.Context;

import com.dralevio.offline.music.player.free.view.shader.core.ShaderRenderer;

/**
 * Told by VisualizerSurfaceHandler, on its GL thread, that the surface and its GL context exist.
 * The shader set here is the one the handler draws.
 */
public abstract class SurfaceCallback {
    volatile ShaderRenderer shader = null;

    public abstract void onSurfaceCreated(Context context, int width, int height);

    public void setShader(ShaderRenderer shader) {
        this.shader = shader;
    }
}
