package com.dralevio.offline.music.player.free.view.shader.surface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;

import com.dralevio.offline.music.player.free.view.shader.FftData;
import com.dralevio.offline.music.player.free.view.shader.WaveformData;
import com.dralevio.offline.music.player.free.view.shader.core.ShaderRenderer;

import java.nio.ByteBuffer;

/**
 * Owns the EGL context for a TextureView on its own HandlerThread. Once the surface exists the
 * callback is told on that thread, and from then on the shader it set is drawn again whenever new
 * data or a new size arrives.
 * <p>
 * The data is kept as a dataSize x 2 texture of unsigned bytes: row 0 the spectrum levels (each
 * FFT bin's magnitude in decibels, scaled to 0..255), row 1 the waveform samples. Both rows are
 * resampled to dataSize texels whatever length arrives.
 */
public class VisualizerSurfaceHandler implements TextureView.SurfaceTextureListener {
    /**
     * Decibels of the largest magnitude a bin can have: 20 * log10(1 + 128 * sqrt(2)).
     */
    private static final double MAX_DB = 45.2;

    private Context context;
    private int dataSize;
    private final byte[] levels;

    private SurfaceCallback callback = null;

    private volatile int width = 0;
    private volatile int height = 0;

    private HandlerThread thread = null;
    private Handler handler = null;

    // Touched only on the GL thread.
    private EGLDisplay eglDisplay = null;
    private EGLContext eglContext = null;
    private EGLSurface eglSurface = null;
    private int texture = 0;

    private Runnable drawFrame = new Runnable() {
        @Override
        public void run() {
            drawFrame();
        }
    };

    public VisualizerSurfaceHandler(Context context, int dataSize) {
        this.context = context;
        this.dataSize = dataSize;
        this.levels = new byte[dataSize * 2];
    }

    public void setCallback(SurfaceCallback callback) {
        this.callback = callback;
    }

    public void updateData(FftData fftData) {
        synchronized (levels) {
            for (int i = 0; i < dataSize; i++) {
                // Texel i shows the bin that sits at the same fraction of the data; bin b is the
                // pair of bytes 2b (real) and 2b + 1 (imaginary).
                int bin = i * fftData.length / dataSize / 2;
                byte re = fftData.data[fftData.offset + 2 * bin];
                byte im = fftData.data[fftData.offset + 2 * bin + 1];
                double db = 20 * Math.log10(1 + Math.hypot(re, im));
                levels[i] = (byte) (db * 255 / MAX_DB);
            }
        }
        requestFrame();
    }

    public void updateData(WaveformData waveformData) {
        synchronized (levels) {
            for (int i = 0; i < dataSize; i++) {
                levels[dataSize + i] = waveformData.data[waveformData.offset + i * waveformData.length / dataSize];
            }
        }
        requestFrame();
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
        this.width = width;
        this.height = height;
        thread = new HandlerThread("visualizer-gl");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                createContext(surface);
                if (callback != null) {
                    callback.onSurfaceCreated(context, VisualizerSurfaceHandler.this.width, VisualizerSurfaceHandler.this.height);
                }
                drawFrame();
            }
        });
    }

    /**
     * Also called directly with a null surface when the view's layout changes; only the size is
     * used.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.width = width;
        this.height = height;
        requestFrame();
    }

    /**
     * Returns false: the GL thread releases the SurfaceTexture itself once its EGL surface is gone.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        if (handler == null) {
            return true;
        }
        final HandlerThread oldThread = thread;
        handler.removeCallbacks(drawFrame);
        handler.post(new Runnable() {
            @Override
            public void run() {
                destroyContext();
                surface.release();
                oldThread.quit();
            }
        });
        handler = null;
        thread = null;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void requestFrame() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(drawFrame);
            handler.post(drawFrame);
        }
    }

    private void createContext(SurfaceTexture surface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);

        int[] configAttributes = new int[]{
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, configCount, 0);

        int[] contextAttributes = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Rows are dataSize bytes, which need not be a multiple of 4; a texture of any size
        // needs clamped edges and no mipmaps under GLES 2.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private void drawFrame() {
        ShaderRenderer shader = callback == null ? null : callback.shader;
        if (eglSurface == null || shader == null) {
            return;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        synchronized (levels) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, dataSize, 2, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(levels));
        }

        shader.render(width, height);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    private void destroyContext() {
        if (eglDisplay == null) {
            return;
        }
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglTerminate(eglDisplay);
        eglDisplay = null;
        eglContext = null;
        eglSurface = null;
    }
}
