/*
 * Builds and shows a song's popup menu with six items, each mapped to one MusicMenuListener
 * method. create inflates the view and popup and wires each item to call its listener method and
 * then dismiss. show places the popup beside an anchor view. Dismissal clears both the listener
 * and the popup, so each showing needs its own create call, followed by setListener and show.
 */
package com.dralevio.offline.music.player.free.util.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.util.DisplayUtil;

public final class MusicMenu {
    private MusicMenuListener listener;
    private PopupWindow popupWindow;
    private View menuView;

    public MusicMenu() {
        listener = null;
        popupWindow = null;
    }

    public MusicMenu create(Context context) {
        menuView = LayoutInflater.from(context).inflate(R.layout.music_menu, null, false);
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a touch outside the popup closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pup_window_background));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Cleared here so that no item call reaches the listener after the menu is gone.
                listener = null;
                popupWindow = null;
            }
        });

        this.menuView.findViewById(R.id.menu_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, because the dismiss handler nulls it.
                if (listener != null) listener.onPlay();
                popupWindow.dismiss();
            }
        });

        this.menuView.findViewById(R.id.menu_next_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPlayNext();
                popupWindow.dismiss();
            }
        });

        this.menuView.findViewById(R.id.menu_add_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAddToPlayList();
                popupWindow.dismiss();
            }
        });

        this.menuView.findViewById(R.id.menu_add_songlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAddToSongList();
                popupWindow.dismiss();
            }
        });

        this.menuView.findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onShare();
                popupWindow.dismiss();
            }
        });

        this.menuView.findViewById(R.id.menu_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDelete();
                popupWindow.dismiss();
            }
        });

        return this;
    }

    public MusicMenu show(View view) {
        int[] pos = computePosition(view, menuView);
        // START|TOP makes the offsets from computePosition count from the screen's top-left
        // corner.
        popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, pos[0], pos[1]);
        return this;
    }

    public MusicMenu setListener(MusicMenuListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Places the menu flush with the right screen edge. It goes below the anchor if the space
     * under the anchor fits the menu, and above otherwise. Example: screen height 1920, anchor top
     * 1700 and height 150 leave 70 below, so a 400-tall menu goes above at y = 1700 - 400 + 30 =
     * 1330. With room below, y = top + height - 30, so either way the menu overlaps the anchor by
     * 30.
     */
    private int[] computePosition(View parent, View popMenu) {
        int position[] = new int[2];
        int location[] = new int[2];
        parent.getLocationOnScreen(location);
        int parentHeight = parent.getHeight();

        int screenHeight = DisplayUtil.getScreenHeight(parent.getContext());
        int screenWidth = DisplayUtil.getScreenWidth(parent.getContext());

        // 测量弹出窗体的尺寸
        popMenu.measure(0, 0);
        // measure(0, 0) passes unspecified specs, so the popup's natural size is known before it
        // is shown.
        int menuHeight = popMenu.getMeasuredHeight();
        int menuWidth = popMenu.getMeasuredWidth();

        boolean isShowUp = screenHeight - location[1] - parentHeight < menuHeight;
        if (isShowUp) {
            position[0] = screenWidth - menuWidth;
            position[1] = location[1] - menuHeight + 30;
        } else {
            position[0] = screenWidth - menuWidth;
            position[1] = location[1] + parentHeight - 30;
        }
        return position;
    }

    public interface MusicMenuListener {
        void onPlay();

        void onPlayNext();

        void onAddToPlayList();

        void onAddToSongList();

        void onShare();

        void onDelete();
    }
}
