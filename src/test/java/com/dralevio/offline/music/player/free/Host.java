package com.dralevio.offline.music.player.free;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.dralevio.offline.music.player.free.player.e_player.ERemotePlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, shared by the start runner and the tests: the media store stand-in with one row per audio
 * file, media info for Robolectric's MediaPlayer, the launcher activity and the services the app starts and binds.
 */
public final class Host {
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    public Host() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes a short mono 8 kHz WAV file of the given seconds. */
    public static File wav(File dir, String name, int seconds) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        int samples = 8000 * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples));
            for (int i = 0; i < samples; i++) out.write(128 + (int) (60 * Math.sin(i * 0.1)));
        }
        return file;
    }

    /** Inserts one audio row into the media store stand-in. */
    public static void addSong(File file, String title, String artist, String album) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, 5000);
        app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Three songs by two artists on two albums, in two folders. */
    public static void addThreeSongs() throws IOException {
        File music = new File(app().getFilesDir(), "Music");
        addSong(wav(music, "a.wav", 1), "Alpha Song", "Ann", "First");
        addSong(wav(music, "b.wav", 1), "Beta Tune", "Bob", "Second");
        addSong(wav(new File(app().getFilesDir(), "Rock"), "c.wav", 1), "Gamma Rock", "Ann", "First");
    }

    /** Creates and shows an activity as Android would, then runs the services it starts and binds. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.add(controller);
        runServices();
        return controller.get();
    }

    public <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    /** Creates each service that was started (bound ones are created by Robolectric itself), then idles. */
    public void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(ERemotePlayerService.class.getName())) continue;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle(0);
        }
        idle(0);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Ends what this host started, so no listener or binding outlives the test. */
    public void stop() {
        for (ActivityController<?> controller : activities) controller.pause().stop().destroy();
        for (int i = services.size() - 1; i >= 0; i--) services.get(i).destroy();
        idle(0);
    }
}
