package com.dralevio.offline.music.player.free;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.bean.Music;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the library tests read and tap on the screens: rows of a list, the top window (dialog or popup menu). */
final class Views {
    private Views() {
    }

    /** Idles the main looper until the condition holds: Rx results come from io threads, so the bound is real time (20 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            Host.idle(20);
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The list of the tab page showing a fragment of this class. */
    static RecyclerView page(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The given text view of every row shown. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static List<String> titles(RecyclerView list) {
        return texts(list, R.id.title);
    }

    /** The row whose title is the given one. */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /** Taps a row (or its overflow), then lets the results arrive. */
    static void tap(RecyclerView list, String title, int id) {
        row(list, title).findViewById(id).performClick();
        Host.idle(100);
    }

    /** A view of the topmost window that holds it: the dialog or popup menu just shown. */
    static View top(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) return view;
        }
        throw new AssertionError("no window holds the view");
    }

    /** Types a name into the open name dialog and confirms it. */
    static void enterName(String name) {
        ((TextView) top(R.id.edittext)).setText(name);
        top(R.id.positive).performClick();
        Host.idle(100);
    }

    /** Taps the row of this title and checks the player took the whole list and plays that row. */
    static void playsFromRow(RecyclerView list, String title) throws InterruptedException {
        tap(list, title, R.id.rootView);
        await(() -> PlayerBridgeClient.getInstance().getCurrentMusic() != null);
        assertEquals(title, PlayerBridgeClient.getInstance().getCurrentMusic().title);
        List<String> queue = new ArrayList<>();
        for (Music m : PlayerBridgeClient.getInstance().getPlaylist()) queue.add(m.title);
        assertEquals(titles(list), queue);
    }
}
