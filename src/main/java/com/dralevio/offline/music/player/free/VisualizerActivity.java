/*
 * Shows the current song and a live picture of the player's audio, taken from
 * android.media.audiofx.Visualizer on the player's audio session. Capture callbacks route waveform
 * and FFT bytes by viewMode: 0 sends them to VisualizerView's wave and FFT renderers, and 1 sends
 * them to a VisualizerSurfaceHandler that draws on the TextureView with an EnhancedSpectrumShader.
 * While resumed, the activity listens to PlaybackDispatcher: a song change updates the titles, and
 * a session change moves capture to that session. Each session id gets one Visualizer in
 * visualizerMap; setupVisualizer enables the current one and disables the previous one, and all
 * are released in onDestroy. Capture needs RECORD_AUDIO, which onResume requests when it is
 * missing.
 */
package com.dralevio.offline.music.player.free;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.base.BaseActivity;
import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.player.PlaybackDispatcher;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.util.DisplayUtil;
import com.dralevio.offline.music.player.free.util.MainHandler;
import com.dralevio.offline.music.player.free.view.shader.FftData;
import com.dralevio.offline.music.player.free.view.shader.WaveformData;
import com.dralevio.offline.music.player.free.view.shader.surface.SurfaceCallback;
import com.dralevio.offline.music.player.free.view.shader.surface.VisualizerSurfaceHandler;
import com.dralevio.offline.music.player.free.view.shader.spectrum.EnhancedSpectrumShader;
import com.dralevio.offline.music.player.free.view.visualizer.VisualizerView;
import com.dralevio.offline.music.player.free.view.visualizer.renderer.FftRenderer;
import com.dralevio.offline.music.player.free.view.visualizer.renderer.WaveRenderer;

import java.util.HashMap;
import java.util.Map;

public class VisualizerActivity extends BaseActivity implements Visualizer.OnDataCaptureListener, PlaybackDispatcher.PlaybackListener {

    private VisualizerView visualizerView;
    private TextureView textureView;
    private TextView titleView, subtitleView;

    private VisualizerSurfaceHandler surfaceHandler;
    private SurfaceCallback rendererCallback;

    /**
     * Cache of Visualizers by audio session id, set to null in onDestroy after all are released.
     */
    private Map<Integer, Visualizer> visualizerMap = new HashMap<>();
    private Visualizer currentVisualizer = null;

    /**
     * Set on the first texture setup, so later switches to mode 1 reuse the same surface handler
     * and listeners.
     */
    private boolean surfaceInitialized = false;

    /**
     * 0 draws with visualizerView and 1 with textureView. onDestroy sets -1, so capture callbacks
     * arriving afterwards match neither branch and are dropped.
     */
    private int viewMode = 0;

    /**
     * Toggles between the two modes. Renderers are cleared when leaving mode 0 and cleared again
     * before being rebuilt on return, so they are never added twice.
     */
    public void onLeft(View view) {
        if (viewMode == 0) {
            viewMode = 1;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.GONE);
                visualizerView.clearRenderers();
            }
            if (textureView != null){
                textureView.setVisibility(View.VISIBLE);
            }
            setupTextureSurface();
        } else if (viewMode == 1) {
            viewMode = 0;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.VISIBLE);
                visualizerView.clearRenderers();
            }
            if (textureView != null){
                textureView.setVisibility(View.GONE);
            }
            setupRenderers(visualizerView);
        }
    }

    /**
     * Behaves exactly like onLeft.
     */
    public void onRight(View view) {
        if (viewMode == 0) {
            viewMode = 1;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.GONE);
                visualizerView.clearRenderers();
            }
            if (textureView != null){
                textureView.setVisibility(View.VISIBLE);
            }
            setupTextureSurface();
        } else if (viewMode == 1) {
            viewMode = 0;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.VISIBLE);
                visualizerView.clearRenderers();
            }
            if (textureView != null){
                textureView.setVisibility(View.GONE);
            }
            setupRenderers(visualizerView);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualize);
    }

    @Override
    protected void findViews() {
        super.findViews();
        visualizerView = findViewById(R.id.visualizerView);
        textureView = findViewById(R.id.textureView);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);

        // Renderers are added as soon as the views are found, so the screen starts in mode 0.
        setupRenderers(visualizerView);
        viewMode = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // A null song makes showMusicInfo throw. The exception is caught, and the titles stay
            // unchanged.
            showMusicInfo(PlayerBridgeClient.getInstance().getCurrentMusic());
        } catch (NullPointerException e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so playback events arrive only
        // while the activity is resumed.
        PlaybackDispatcher.getInstance().addListener(this);
        // Without RECORD_AUDIO, the permission is requested with code 1. Once it is granted, the
        // next onResume takes this branch and sets up capture.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            try {
                setupVisualizer(PlayerBridgeClient.getInstance().getAudioSessionId());
                visualizerView.setStopped(false);
            } catch (RuntimeException e) {
                // A RuntimeException escaping these calls closes the screen.
                finish();
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlaybackDispatcher.getInstance().removeListener(this);
        // The view stops while paused; currentVisualizer is left enabled.
        visualizerView.setStopped(true);
    }

    @Override
    protected void onDestroy() {
        viewMode = -1;

        if (visualizerView != null) {
            visualizerView.clearRenderers();
            visualizerView.release();
        }

        if (visualizerMap != null) {
            // Every cached Visualizer is released, not only the current one.
            for (Visualizer visualizer : visualizerMap.values()) visualizer.release();
            visualizerMap.clear();
            visualizerMap = null;
        }
        super.onDestroy();
    }

    // ==================================================
    // Permission
    // ==================================================

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 is the RECORD_AUDIO request from onResume. An unexpected result shape and a
        // denial show the same toast; a grant needs no action here.
        if (requestCode == 1) {
            if (permissions.length != 1 || grantResults.length != 1) {
                showToast(R.string.permission_not_allowed);
                return;
            }

            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.permission_not_allowed);
            }
        }
    }

    // ======================================================
    // PRIVATE METHOD
    // ======================================================

    private void setupRenderers(VisualizerView visualizerView) {
        try {
            // Adds a 1 dp waveform line and a 3 dp FFT renderer in the same colour, with the FFT
            // paint blending by LIGHTEN. A null view throws here, which is caught and leaves no
            // renderers.
            Paint linePaint = new Paint();
            linePaint.setStrokeWidth(DisplayUtil.dp2px(this, 1));
            linePaint.setAntiAlias(true);
            linePaint.setColor(Color.argb(255, 222, 92, 143));
            visualizerView.addRenderer(new WaveRenderer(linePaint, true));

            Paint paint = new Paint();
            paint.setStrokeWidth(DisplayUtil.dp2px(this, 3));
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            paint.setColor(Color.argb(255, 222, 92, 143));

            visualizerView.addRenderer(new FftRenderer(paint, 32, true));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setupTextureSurface() {
        try {
            if (surfaceInitialized) {
                return;
            }

            surfaceInitialized = true;

            // Takes the largest supported capture size, capped at 512, and hands half of it to the
            // handler. A maximum of 1024 gives 512 and then 256.
            int captureSize = Visualizer.getCaptureSizeRange()[1];
            if (captureSize > 512) {
                captureSize = 512;
            }

            surfaceHandler = new VisualizerSurfaceHandler(this, captureSize / 2);
            textureView.setSurfaceTextureListener(surfaceHandler);

            // pass every new layout size on to the surface handler
            textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    surfaceHandler.onSurfaceTextureSizeChanged(null, v.getWidth(), v.getHeight());
                }
            });
            // Asks for a layout so the listener above reports the view's current size.
            textureView.requestLayout();

            rendererCallback = new SurfaceCallback() {
                @Override
                public void onSurfaceCreated(Context context, int width, int height) {
                    // Once the surface exists, an EnhancedSpectrumShader sized to it is set and
                    // the options menu is rebuilt.
                    setShader(new EnhancedSpectrumShader(context, width, height));
                    invalidateOptionsMenu();
                }
            };
            surfaceHandler.setCallback(rendererCallback);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setupVisualizer(int id) {
        try {
            // Each id gets one Visualizer, passed to it as the audio session. It is kept in the
            // map and reused when the same id returns; only the current one captures. All of them
            // are released on destroy.
            if (currentVisualizer != null && currentVisualizer != visualizerMap.get(id)) currentVisualizer.setEnabled(false);
            if (visualizerMap.containsKey(id)) {
                currentVisualizer = visualizerMap.get(id);
                currentVisualizer.setEnabled(true);
                visualizerView.setVisualizer(currentVisualizer);
            } else {
                currentVisualizer = new Visualizer(id);
                // Capture runs at half the maximum rate, with both waveform and FFT callbacks
                // switched on.
                currentVisualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, true);
                currentVisualizer.setEnabled(true);
                visualizerView.setVisualizer(currentVisualizer);
                visualizerMap.put(id, currentVisualizer);
            }

            // The renderers or the texture are set up again for the current mode after every
            // session switch.
            switchMode(viewMode);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any mode other than 0 or 1, such as -1 after onDestroy, only clears the renderers.
     */
    private void switchMode(int mode) {
        visualizerView.clearRenderers();
        if (mode == 0) {
            visualizerView.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);
            setupRenderers(visualizerView);
        } else if (mode == 1) {
            visualizerView.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
            setupTextureSurface();
        }
    }

    @Override
    public void onMusicChanged(final Music music) {
        // Posted to the main handler because the titles are views. A null song is caught.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    showMusicInfo(music);
                } catch (NullPointerException e) {

                }
            }
        });
    }

    @Override
    public void onAudioSessionChanged(final int audioSessionId) {
        // Posted so setupVisualizer runs on the main handler's thread rather than the dispatcher's
        // calling thread.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setupVisualizer(audioSessionId);
            }
        });
    }

    /**
     * Throws NullPointerException for a null song or missing views, which every caller catches.
     */
    private void showMusicInfo(Music music) throws NullPointerException {
        titleView.setText(music.title);
        subtitleView.setText(music.author);
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        // Mode 0 passes the whole waveform to the view. Mode 1 wraps it with offset 0 and half its
        // length for the surface handler, and FFT data below is handled the same way.
        if (viewMode == 0) {
            if (visualizerView != null) {
                visualizerView.updateWaveform(waveform);
            }
        } else if (viewMode == 1) {
            if (surfaceHandler != null) {
                surfaceHandler.updateData(new WaveformData(waveform, 0, waveform.length / 2));
            }
        }
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        if (viewMode == 0) {
            if (visualizerView != null) {
                visualizerView.updateFft(fft);
            }
        } else if (viewMode == 1) {
            if (surfaceHandler != null) {
                surfaceHandler.updateData(new FftData(fft, 0, fft.length / 2));
            }
        }
    }

    /**
     * Required by PlaybackListener; this screen does not show progress or state changes.
     */
    @Override
    public void onProgress(int progress, int max) {
    }

    @Override
    public void onStateChanged(String state) {
    }
}
