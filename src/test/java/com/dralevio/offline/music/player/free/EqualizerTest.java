/*
 * Runs the app's equalizer screen under Robolectric against a shadow Equalizer that acts like a
 * device, with a song already playing. Each test opens EqualizerActivity, drives its switch, band
 * sliders, preset and reverb spinners and the two knobs by clicks and synthetic touches, and then
 * reads the effect objects from the controller singletons by reflection. A second screen built
 * after the first is destroyed shows whether the settings were saved. Skipping to the next song
 * checks that the saved settings reach the effects of the new session.
 */
package com.dralevio.offline.music.player.free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.util.MediaQuery;
import com.dralevio.offline.music.player.free.util.Prefs;
import com.dralevio.offline.music.player.free.util.audiofx.BassBoostController;
import com.dralevio.offline.music.player.free.util.audiofx.EqualizerController;
import com.dralevio.offline.music.player.free.util.audiofx.ReverbController;
import com.dralevio.offline.music.player.free.util.audiofx.VirtualizerController;
import com.dralevio.offline.music.player.free.view.croller.CrollerView;
import com.dralevio.offline.music.player.free.view.vertical.VerticalSeekbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The equalizer screen over a playing session, and the player service applying the saved settings to each new
 * audio session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EqualizerTest.DeviceEqualizer.class, EqualizerTest.DeviceSpinner.class})
public class EqualizerTest {

    /** Host set-up: a device's equalizer, five (or {@link #bands}) bands of -1500..1500 mB and three presets (Robolectric's has none). */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        private static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
        /**
         * The band count the shadow reports; a test must set it before the Equalizer it should
         * affect is created, which is why setUp sets 5 and the six-band test sets 6 before calling
         * next().
         */
        static short bands;

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Reads the request in the same native byte order the framework packs it in, so the
            // ints below come out right.
            param.order(ByteOrder.nativeOrder());
            // The parameter id is at offset 0, and a band or preset index follows at offset 4 when
            // the request is at least 8 bytes long; shorter requests take index 0.
            int arg = param.limit() >= 8 ? param.getInt(4) : 0;
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            switch (param.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    // The minimum then the maximum level, a span of 3000, which is why every band
                    // slider's maximum is 3000.
                    value.putShort((short) -1500).putShort((short) 1500);
                    break;
                case Equalizer.PARAM_CENTER_FREQ:
                    // The band index picks an entry; the six entries cover both the five-band and
                    // the six-band set-ups.
                    value.putInt(new int[]{60000, 230000, 910000, 3600000, 14000000, 16000000}[arg]);
                    break;
                case Equalizer.PARAM_NUM_BANDS:
                    value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(bands);
                    break;
                case Equalizer.PARAM_BAND_LEVEL:
                case Equalizer.PARAM_CURRENT_PRESET:
                    // A zeroed two-byte buffer, so band levels and the current preset read as zero
                    // until they are set.
                    value = ByteBuffer.allocate(2);
                    break;
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) PRESETS.length);
                    break;
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // The preset name ends in a NUL terminator, and the preset index picks from
                    // PRESETS.
                    value = ByteBuffer.wrap((PRESETS[arg] + "\0").getBytes());
                    break;
                default:
                    // Any other parameter falls back to Robolectric's shadow.
                    return super.getDefaultParameter(param);
            }
            // The puts moved the position to the end, so it is reset to let the caller read from
            // the start.
            value.rewind();
            return Optional.of(value);
        }
    }

    /** Host set-up: Robolectric's spinner shadow skips setSelection; with this one the framework's own runs. */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAdapterView<SpinnerAdapter> {
    }

    private Host host;

    @Before
    public void setUp() throws Exception {
        DeviceEqualizer.bands = 5;
        host = new Host();
        Host.addThreeSongs();
        host.start(MainActivity.class);
        PlayerBridgeClient.getInstance().setPlaylist(MediaQuery.getAllMusic(Host.app()));
        // Plays the first song so that a playing session exists before any screen opens.
        PlayerBridgeClient.getInstance().playAt(0);
        // Idling runs the main-looper work that playback queued.
        Host.idle(100);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void bandsPresetsReverbAndBassApplySaveAndReachEachNewSession() {
        ActivityController<EqualizerActivity> first = Robolectric.buildActivity(EqualizerActivity.class).setup();
        EqualizerActivity screen = first.get();
        screen.findViewById(R.id.switchState).performClick();
        Host.idle(100);
        assertTrue(Prefs.getBoolean(screen, "_key_equalizer_", false));
        Equalizer equalizer = EqualizerController.getInstance().getEqualizer();
        assertTrue(equalizer.getEnabled());

        VerticalSeekbar fourth = screen.findViewById(R.id.vseek_4);
        assertEquals(3000, fourth.getMax());
        // A touch at a quarter of the height on the vertical bar gives 3000 × 3/4 = 2250, and the
        // band level is progress − 1500 = 750.
        touch(fourth, fourth.getWidth() / 2f, fourth.getHeight() / 4f);
        frame(screen);
        assertEquals(2250, fourth.getProgress());
        assertEquals(750, equalizer.getBandLevel((short) 3));
        // Band 0 was never touched, so it stays at the zeroed default.
        assertEquals(0, equalizer.getBandLevel((short) 0));

        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(3);
        Host.idle(100);
        // Spinner position 2 maps to preset 2, which is "Jazz" in PRESETS and appears as "JAZZ" on
        // the next screen.
        assertEquals(2, equalizer.getCurrentPreset());
        assertEquals(3, reverb().getPreset());

        CrollerView bass = screen.findViewById(R.id.croller);
        touch(bass, bass.getWidth() / 4f, bass.getHeight() / 4f);
        int percent = bass.getProgress();
        assertTrue(percent > 0);
        assertEquals(percent + "%", ((TextView) screen.findViewById(R.id.progressBassBoot)).getText().toString());
        // Strength is the knob's percent × 10; for example, 40% gives 400.
        assertEquals(percent * 10, bassBoost().getRoundedStrength());
        CrollerView virtual = screen.findViewById(R.id.croller1);
        touch(virtual, virtual.getWidth() / 4f, virtual.getHeight() / 4f);
        int virtualPercent = virtual.getProgress();
        assertEquals(virtualPercent * 10, virtualizer().getRoundedStrength());
        // Checked again after the virtualizer touch, to show that the second knob leaves the bass
        // strength alone.
        assertEquals(percent * 10, bassBoost().getRoundedStrength());
        first.pause().stop().destroy();

        // A fresh screen must rebuild every control from the saved values alone.
        ActivityController<EqualizerActivity> second = Robolectric.buildActivity(EqualizerActivity.class).setup();
        screen = second.get();
        assertTrue(screen.findViewById(R.id.switchState).isSelected());
        assertEquals(2250, ((VerticalSeekbar) screen.findViewById(R.id.vseek_4)).getProgress());
        // The untouched band sits at the middle of the 3000 span, which is level 0.
        assertEquals(1500, ((VerticalSeekbar) screen.findViewById(R.id.vseek_1)).getProgress());
        assertEquals("JAZZ", ((Spinner) screen.findViewById(R.id.spinner)).getSelectedItem().toString());
        assertEquals("L Room", ((Spinner) screen.findViewById(R.id.spinner2)).getSelectedItem().toString());
        assertEquals(percent, ((CrollerView) screen.findViewById(R.id.croller)).getProgress());
        second.pause().stop().destroy();

        // Skipping to the next song creates a new Equalizer, which must still carry the saved
        // values.
        PlayerBridgeClient.getInstance().next();
        Host.idle(100);
        Equalizer renewed = EqualizerController.getInstance().getEqualizer();
        assertNotSame(equalizer, renewed);
        assertTrue(renewed.getEnabled());
        assertEquals(750, renewed.getBandLevel((short) 3));
        assertEquals(0, renewed.getBandLevel((short) 0));
        assertEquals(3, reverb().getPreset());
        assertEquals(percent * 10, bassBoost().getRoundedStrength());
        assertEquals(virtualPercent * 10, virtualizer().getRoundedStrength());
    }

    /** A device with six bands: switching on (nothing saved yet) fills the screen's five bands. */
    @Test
    public void moreBandsThanTheScreenShows() {
        DeviceEqualizer.bands = 6;
        PlayerBridgeClient.getInstance().next();
        Host.idle(100);
        // Switching on with nothing saved must still fill the screen's five sliders, even though
        // the device has six bands.
        ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class).setup();
        screen.get().findViewById(R.id.switchState).performClick();
        assertTrue(EqualizerController.getInstance().getEqualizer().getEnabled());
        assertEquals(3000, ((VerticalSeekbar) screen.get().findViewById(R.id.vseek_5)).getMax());
        screen.pause().stop().destroy();
    }

    @Test
    public void switchOffIsSavedAndKeepsTheEffectsOffOnNewSessions() {
        ActivityController<EqualizerActivity> first = Robolectric.buildActivity(EqualizerActivity.class).setup();
        View switchView = first.get().findViewById(R.id.switchState);
        assertFalse(switchView.isSelected());
        // The two clicks turn the effects on and then off again.
        switchView.performClick();
        switchView.performClick();
        // The default here is true, so this assertion holds only if false was actually stored.
        assertFalse(Prefs.getBoolean(Host.app(), "_key_equalizer_", true));
        assertFalse(EqualizerController.getInstance().getEqualizer().getEnabled());
        assertFalse(bassBoost().getEnabled());
        assertFalse(reverb().getEnabled());
        first.pause().stop().destroy();

        PlayerBridgeClient.getInstance().next();
        Host.idle(100);
        assertFalse(EqualizerController.getInstance().getEqualizer().getEnabled());
        assertFalse(bassBoost().getEnabled());
        ActivityController<EqualizerActivity> second = Robolectric.buildActivity(EqualizerActivity.class).setup();
        assertFalse(second.get().findViewById(R.id.switchState).isSelected());
        // With the effects off, the preset spinner holds a single entry.
        assertEquals(1, ((Spinner) second.get().findViewById(R.id.spinner)).getCount());
        second.pause().stop().destroy();
    }

    private static BassBoost bassBoost() {
        // Reads the controller's private field, so this string must match the field's name.
        return ReflectionHelpers.getField(BassBoostController.getInstance(), "bassBoost");
    }

    private static Virtualizer virtualizer() {
        return ReflectionHelpers.getField(VirtualizerController.getInstance(), "virtualizer");
    }

    private static PresetReverb reverb() {
        return ReflectionHelpers.getField(ReverbController.getInstance(), "reverb");
    }

    /** The display's part: draws the window once, as a device does after an invalidate. */
    private static void frame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share one timestamp and one point: a tap that also passes through a
            // move.
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            view.dispatchTouchEvent(event);
            // Each event goes back to the pool once it has been dispatched.
            event.recycle();
        }
    }
}
