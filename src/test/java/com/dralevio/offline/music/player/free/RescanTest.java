/*
 * Checks RescanActivity's storage scan against a file tree built in setUp. Scanned replaces the
 * media content provider and records the name of each file passed to its scan_file call. Tests
 * read the screen's count, progress, path and state views. stopEndsScan and
 * leavingEndsTheAnimation take over the AsyncTask executor so the test decides when the scan task
 * runs, or that it never runs.
 */
package com.dralevio.offline.music.player.free;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.media.MediaStoreProvider;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RescanActivity walks external storage and hands each non-empty audio file to the media scanner. */
@RunWith(RobolectricTestRunner.class)
public class RescanTest {
    /** The media store stand-in, noting the name of each file the media scanner is asked to scan. */
    public static class Scanned extends MediaStoreProvider {
        /**
         * Static, so the provider instance Robolectric creates and the test share it; concurrent
         * because scan calls may arrive from another thread.
         */
        static final Set<String> names = ConcurrentHashMap.newKeySet();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only the bare file name is kept, not the path.
            if ("scan_file".equals(method)) names.add(new File(arg).getName());
            return super.call(method, arg, extras);
        }
    }

    private Host host;
    private RescanActivity screen;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Robolectric.setupContentProvider(Scanned.class, "media");
        // The static set outlives each test, so it is emptied here.
        Scanned.names.clear();
        // Storage permissions are granted up front.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        // Of the eight files created here, only a.wav and B.FLAC are expected to count: the rest
        // are a .part file, a dot-file, a file in a hidden folder, files under Android folders in
        // either case, and an empty file.
        Host.wav(new File(root, "Music"), "a.wav", 1);
        Host.wav(new File(root, "Music/Live"), "B.FLAC", 1);
        Host.wav(new File(root, "Music"), "c.mp3.part", 1);
        Host.wav(new File(root, "Music"), ".d.mp3", 1);
        Host.wav(new File(root, ".hidden"), "e.mp3", 1);
        Host.wav(new File(root, "Android/media"), "f.ogg", 1);
        Host.wav(new File(root, "ANDROID"), "g.m4a", 1);
        new File(root, "Music/empty.mp3").createNewFile();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opening the screen scans: two files counted and scanned, the last path shown under "...", 100 at the end. */
    @Test
    public void scanCountsAudioFiles() throws Exception {
        screen = host.start(RescanActivity.class);
        // The state view's tag turns "off" when the scan ends.
        Views.await(() -> "off".equals(state().getTag()));
        assertEquals("2", text(R.id.resultNum));
        assertEquals("100", text(R.id.scanProgress));
        // The storage root is replaced by "...", and either counted file may be the last one
        // shown.
        assertTrue(text(R.id.scanPath), text(R.id.scanPath).matches("Scanning \\.\\.\\./Music/(a\\.wav|Live/B\\.FLAC)"));
        // Scanner calls may arrive after the count is shown, so this waits for both names.
        Views.await(() -> Scanned.names.size() == 2);
        assertEquals(new HashSet<>(asList("a.wav", "B.FLAC")), Scanned.names);
    }

    /** Stop cancels the scan before it hands anything over; start runs a new one. */
    @Test
    public void stopEndsScan() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are queued in this list instead of run, so the test chooses when they run.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        screen = host.start(RescanActivity.class);
        assertEquals(screen.getString(R.string.stop_scan), state().getText().toString());
        // Stop flips the button text back to the start label before the task has run.
        state().performClick();
        assertEquals(screen.getString(R.string.start_scan), state().getText().toString());
        assertEquals("0", text(R.id.resultNum));
        // Running the cancelled task afterwards hands nothing over and leaves the count at 0.
        tasks.get(0).run();
        Host.idle(100);
        assertTrue(Scanned.names.isEmpty());
        assertEquals("0", text(R.id.resultNum));

        state().performClick();
        assertEquals("on", state().getTag());
        // The second click queued a new task at index 1, which runs a full scan.
        tasks.get(1).run();
        Views.await(() -> "off".equals(state().getTag()));
        assertEquals("2", text(R.id.resultNum));
        assertFalse(Scanned.names.isEmpty());
    }

    /** Leaving the screen during a scan ends its circle animation: the line is no longer driven. */
    @Test
    public void leavingEndsTheAnimation() {
        // The executor drops every task, so the scan never runs.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        ActivityController<RescanActivity> c = Robolectric.buildActivity(RescanActivity.class).setup();
        c.pause().stop().destroy();
        View line = c.get().findViewById(R.id.circlr_line);
        // After destruction, a value set by hand stays in place, so no animation is still driving
        // the line.
        line.setScaleX(3f);
        Host.idle(100);
        assertEquals(3f, line.getScaleX(), 0f);
    }

    private TextView state() {
        return screen.findViewById(R.id.scanState);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
