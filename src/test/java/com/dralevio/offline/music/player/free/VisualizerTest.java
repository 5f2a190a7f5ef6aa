/*
 * Tests the visualizer screen and MainActivity's bar visualizer against two shadows:
 * DeviceVisualizer records every Visualizer made with its audio session and capture listener and
 * feeds it a fixed waveform and FFT, and DeviceGles keeps the bytes of the last texture uploaded
 * before a draw. A test finds a screen's Visualizer with DeviceVisualizer.of or capturing by
 * matching the listener object, triggers captures, then counts lines drawn on a Lines canvas or
 * reads the drawn texture. A release shows as getEnabled throwing IllegalStateException.
 */
package com.dralevio.offline.music.player.free;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.audiofx.Visualizer;
import android.opengl.GLES20;
import android.os.Parcel;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.util.MediaQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The visualizer screen, and the bar visualizer on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VisualizerTest.DeviceVisualizer.class, VisualizerTest.DeviceGles.class})
public class VisualizerTest {

    /**
     * Host set-up: a device's Visualizer (capture sizes 128..1024, default 1024) that keeps its session and listener;
     * captured bytes come from a source, as Robolectric's does.
     */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        /**
         * Every Visualizer set up, in creation order; it is static, so setUp clears it, and of and
         * capturing search it by listener.
         */
        static final List<Visualizer> made = new ArrayList<>();
        @RealObject Visualizer real;
        int session;
        Visualizer.OnDataCaptureListener listener;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }

        @Implementation
        protected int native_setup(Object self, int audioSession, int[] id, Parcel attribution) {
            // The session kept here is what the tests compare with the player's getAudioSessionId.
            session = audioSession;
            made.add(real);
            // A fixed source makes captures repeatable, so a test can read the same bytes again
            // with getWaveForm.
            setSource(new VisualizerSource() {
                @Override
                public int getWaveForm(byte[] waveform) {
                    // A sine around 128 with amplitude 100, e.g. i = 0 gives 128 and i = 13 about
                    // 228; the value is narrowed to a byte, so anything above 127 is stored
                    // negative.
                    for (int i = 0; i < waveform.length; i++) waveform[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
                    return Visualizer.SUCCESS;
                }

                @Override
                public int getFft(byte[] fft) {
                    // The FFT bins repeat 0, 10, 20 … 60 every seven entries.
                    for (int i = 0; i < fft.length; i++) fft[i] = (byte) (i % 7 * 10);
                    return Visualizer.SUCCESS;
                }
            });
            // The capture size starts at the top of the range, 1024, and that call's status
            // becomes setup's result.
            return native_setCaptureSize(1024);
        }

        @Override
        @Implementation
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener l, int rate, boolean wave, boolean fft) {
            // Kept so of can match a Visualizer to its listener; super still gets the listener, so
            // triggerDataCapture delivers to it.
            listener = l;
            return super.setDataCaptureListener(l, rate, wave, fft);
        }

        static DeviceVisualizer of(Object listener) {
            for (Visualizer v : made) {
                DeviceVisualizer shadow = Shadow.extract(v);
                // Matched by identity; null when no Visualizer was given this listener, which the
                // permission test relies on.
                if (shadow.listener == listener) return shadow;
            }
            return null;
        }
    }

    /** Host set-up: GL does nothing under Robolectric; this keeps the texture of the last frame drawn. */
    @Implements(GLES20.class)
    public static class DeviceGles extends ShadowGLES20 {
        /**
         * Written by the GL calls and read by awaitTexture's polling loop, so volatile makes each
         * new array visible to the polling thread.
         */
        static volatile byte[] texture;
        static volatile byte[] drawn;

        @Implementation
        protected static void glTexImage2D(int target, int level, int internal, int width, int height, int border,
                                           int format, int type, Buffer pixels) {
            // duplicate reads from its own position and leaves the caller's buffer as it was; one
            // byte per texel is copied, so a 256×2 texture gives 512 bytes.
            ByteBuffer data = ((ByteBuffer) pixels).duplicate();
            byte[] copy = new byte[width * height];
            data.get(copy);
            texture = copy;
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            // The frame drawn is the texture last uploaded before the draw call.
            drawn = texture;
        }
    }

    /** Counts the lines a view draws. */
    private static class Lines extends Canvas {
        int count;

        /**
         * The 720×400 bitmap only gives the canvas a size; nothing is read back from it.
         */
        Lines() {
            super(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
            // Only this drawLine overload adds to the count.
            count++;
        }
    }

    private Host host;

    @Before
    public void setUp() throws Exception {
        // made, texture and drawn are static, so each test starts with none.
        DeviceVisualizer.made.clear();
        DeviceGles.texture = DeviceGles.drawn = null;
        host = new Host();
        Host.addThreeSongs();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static void playFirstSong() {
        // Queues all the library's music and plays its first song; the idle lets the player start
        // and its session become known.
        PlayerBridgeClient.getInstance().setPlaylist(MediaQuery.getAllMusic(Host.app()));
        PlayerBridgeClient.getInstance().playAt(0);
        Host.idle(100);
    }

    @Test
    public void visualizerScreenCapturesTheSessionAndDrawsInBothModes() throws Exception {
        host.start(MainActivity.class);
        playFirstSong();
        // Granted before the screen starts: without RECORD_AUDIO no Visualizer is made, as the
        // permission test shows.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VisualizerActivity screen = host.start(VisualizerActivity.class);
        Host.idle(100);
        assertEquals(PlayerBridgeClient.getInstance().getCurrentMusic().title,
                ((TextView) screen.findViewById(R.id.title)).getText().toString());

        // The screen itself is the capture listener.
        DeviceVisualizer capture = DeviceVisualizer.of(screen);
        assertNotNull(capture);
        assertEquals(PlayerBridgeClient.getInstance().getAudioSessionId(), capture.session);
        assertTrue(capture.real.getEnabled());

        View waves = screen.findViewById(R.id.visualizerView);
        assertEquals(0, linesOf(waves));
        capture.triggerDataCapture();
        // One capture of 1024 samples is expected to draw 1023 + 32 lines; 1023 is one segment per
        // pair of neighbouring samples.
        assertEquals(1023 + 32, linesOf(waves));

        // onLeft switches to GL mode: the line view is gone and the TextureView is visible.
        screen.onLeft(null);
        TextureView texture = screen.findViewById(R.id.textureView);
        assertEquals(View.GONE, waves.getVisibility());
        assertEquals(View.VISIBLE, texture.getVisibility());
        // The host's TextureView part: Robolectric has no surface, so its listener is told of one here.
        TextureView.SurfaceTextureListener surface = texture.getSurfaceTextureListener();
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        surface.onSurfaceTextureAvailable(surfaceTexture, 720, 400);
        byte[] waveform = new byte[1024];
        capture.triggerDataCapture();
        // The source is fixed, so this reads back the bytes the capture just delivered.
        capture.real.getWaveForm(waveform);
        byte[] uploaded = awaitTexture();
        assertEquals(2 * 256, uploaded.length);
        // Byte 100 of the texture's second 256-byte row must equal waveform sample 200, that is 2
        // × 100.
        assertEquals(waveform[2 * 100], uploaded[256 + 100]);
        surface.onSurfaceTextureDestroyed(surfaceTexture);

        screen.onRight(null);
        assertEquals(View.VISIBLE, waves.getVisibility());
        assertEquals(View.GONE, texture.getVisibility());
        // Back in line mode, a new capture draws the same count again.
        capture.triggerDataCapture();
        assertEquals(1023 + 32, linesOf(waves));
    }

    @Test
    public void onlyThePlayingSessionsVisualizerCaptures() {
        host.start(MainActivity.class);
        playFirstSong();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VisualizerActivity screen = host.start(VisualizerActivity.class);
        Host.idle(100);
        int first = PlayerBridgeClient.getInstance().getAudioSessionId();
        // Exactly one Visualizer of this screen is enabled, and it is on the playing session.
        assertEquals(Collections.singletonList(first), capturing(screen));

        PlayerBridgeClient.getInstance().playAt(1);
        Host.idle(100);
        int second = PlayerBridgeClient.getInstance().getAudioSessionId();
        // Another song moves to a new session, and the screen's capture follows it, leaving only
        // that one enabled.
        assertNotEquals(first, second);
        assertEquals(Collections.singletonList(second), capturing(screen));

        PlayerBridgeClient.getInstance().playAt(2);
        Host.idle(100);
        // The third song gets the first session back, and capture returns to it.
        assertEquals(first, PlayerBridgeClient.getInstance().getAudioSessionId());
        assertEquals(Collections.singletonList(first), capturing(screen));
    }

    @Test
    public void everySessionsVisualizerIsReleasedWithItsScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        host.runServices();
        playFirstSong();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<VisualizerActivity> screen = Robolectric.buildActivity(VisualizerActivity.class).setup();
        PlayerBridgeClient.getInstance().playAt(1);
        Host.idle(100);
        // After playAt(1) two sessions have had Visualizers; each whose listener is the screen or
        // the bar view must be released.
        List<Object> own = Arrays.asList(screen.get(), main.get().findViewById(R.id.visualizerview_id));
        screen.pause().stop().destroy();
        main.pause().stop().destroy();
        for (Visualizer v : DeviceVisualizer.made) {
            DeviceVisualizer shadow = Shadow.extract(v);
            if (!own.contains(shadow.listener)) continue; // a screen an earlier test left listening
            try {
                // getEnabled throws IllegalStateException on a released Visualizer, so returning
                // normally means it was kept.
                v.getEnabled();
                fail(shadow.listener + " kept the Visualizer of session " + shadow.session);
            } catch (IllegalStateException released) {
                // released on destroy
            }
        }
    }

    /** The sessions whose Visualizer captures for the given listener. */
    private static List<Integer> capturing(Object listener) {
        // Enabled Visualizers whose listener is this very object, listed by session; disabled ones
        // are left out.
        List<Integer> sessions = new ArrayList<>();
        for (Visualizer v : DeviceVisualizer.made) {
            DeviceVisualizer shadow = Shadow.extract(v);
            if (shadow.listener == listener && v.getEnabled()) sessions.add(shadow.session);
        }
        return sessions;
    }

    @Test
    public void withoutRecordPermissionNothingCapturesAndADenialIsToasted() {
        host.start(MainActivity.class);
        playFirstSong();
        VisualizerActivity screen = host.start(VisualizerActivity.class);
        // Without the grant no Visualizer has the screen as listener, and the screen asked for
        // RECORD_AUDIO instead.
        assertNull(DeviceVisualizer.of(screen));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // A denial arrives with request code 1; the screen must toast the permission_not_allowed
        // text.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.permission_not_allowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barVisualizerFollowsThePlayingSessionAndTheMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        host.runServices();
        View bars = main.get().findViewById(R.id.visualizerview_id);
        // Nothing is made while nothing plays.
        assertTrue(DeviceVisualizer.made.isEmpty());

        playFirstSong();
        DeviceVisualizer capture = DeviceVisualizer.of(bars);
        assertNotNull(capture);
        assertEquals(PlayerBridgeClient.getInstance().getAudioSessionId(), capture.session);
        assertTrue(capture.real.getEnabled());
        assertEquals(View.VISIBLE, bars.getVisibility());

        // Stopping MainActivity disables capture and hides the bars; start and resume undo both.
        main.pause().stop();
        assertFalse(capture.real.getEnabled());
        assertEquals(View.INVISIBLE, bars.getVisibility());
        main.start().resume();
        assertTrue(capture.real.getEnabled());
        assertEquals(View.VISIBLE, bars.getVisibility());

        // destroy must release the Visualizer, after which getEnabled throws.
        main.pause().stop().destroy();
        try {
            capture.real.getEnabled();
            fail("the Visualizer outlived the screen");
        } catch (IllegalStateException released) {
            // released on destroy
        }
    }

    private static int linesOf(View view) {
        // Draws the view into a Lines canvas and returns how many lines went through drawLine.
        Lines canvas = new Lines();
        view.draw(canvas);
        return canvas.count;
    }

    private static byte[] awaitTexture() throws InterruptedException {
        // Polls up to 500 times 10 ms, about 5 s, with plain sleeps rather than Host.idle; a frame
        // counts once byte 5 of the first row and byte 100 of the second are non-zero.
        for (int i = 0; i < 500; i++) {
            byte[] uploaded = DeviceGles.drawn;
            if (uploaded != null && uploaded[5] != 0 && uploaded[256 + 100] != 0) return uploaded;
            Thread.sleep(10);
        }
        throw new AssertionError("no frame was drawn");
    }
}
