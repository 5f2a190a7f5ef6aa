/*
 * Fills a music folder, either the one named by the music.dir property or a fresh temp folder of
 * three generated WAV files, and registers each audio file in it through Host before MainActivity
 * starts. After idling, run prints the page title, the five tab titles with the selected one
 * starred, and each row's title and subtitle in the current page's list, found by findList. It
 * then lays the window out at 720×1280 pixels, draws it into a bitmap, saves it as a PNG and stops
 * the host.
 */
package com.dralevio.offline.music.player.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric with the songs of the folder given by -Dmusic.dir (default: three short
 * WAV files it writes), prints MainActivity's screen and writes target/main-screen.png. A runner, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        String dir = System.getProperty("music.dir");
        // Without music.dir the nanoTime suffix gives each run its own new folder, so files of an
        // earlier run never mix in.
        File folder = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "music-" + System.nanoTime());
        if (dir == null) {
            for (int i = 1; i <= 3; i++) Host.wav(folder, "Song " + i + ".wav", 3);
        }
        // listFiles returns null when the folder is missing or not a directory; then no songs are
        // added.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase();
                // The lower-cased name is matched, so "A.MP3" counts; the title drops only the
                // last extension ("Song 1.wav" gives "Song 1"), and the folder's name is passed as
                // the last argument.
                if (name.matches(".*\\.(mp3|wav|ogg|flac|m4a|aac|wma|amr)$")) {
                    Host.addSong(f, f.getName().replaceAll("\\.[^.]*$", ""), "Unknown artist", folder.getName());
                }
            }
        }
        MainActivity activity = host.start(MainActivity.class);
        Host.idle(500);
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + ((TextView) activity.findViewById(R.id.pageTitle)).getText() + " ==");
        StringBuilder tabs = new StringBuilder("tabs:");
        for (int id : new int[]{R.id.title_1, R.id.title_2, R.id.title_3, R.id.title_4, R.id.title_5}) {
            TextView title = activity.findViewById(id);
            tabs.append(" [").append(title.getText()).append(title.isSelected() ? "*" : "").append(']');
        }
        System.out.println(tabs);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Only the pager child at the current item's index is searched; if it holds no
        // RecyclerView, list stays null and no rows are printed.
        RecyclerView list = findList(pager.getChildAt(pager.getCurrentItem()));
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText() + " — "
                    + ((TextView) row.findViewById(R.id.subtitle)).getText());
        }
        // 720×1280 pixels is the 360×640 dp screen of the @Config qualifiers at xhdpi's factor of
        // 2; measuring and laying out again fixes that size before drawing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        host.stop();
    }

    /**
     * Depth-first in child order: the view itself if it is a RecyclerView, else the first one
     * among its descendants, else null.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
