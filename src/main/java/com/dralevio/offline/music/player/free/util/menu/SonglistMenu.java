/*
 * Popup menu for a song list with rename and delete items. Each item calls the matching
 * SonglistMenuListener method and then dismisses. It follows the same sequence as MusicMenu:
 * create builds the popup, setListener attaches the receiver and show places the popup next to an
 * anchor. Dismissal drops both the listener and the popup, so each showing needs a fresh create.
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

public class SonglistMenu {
    private SonglistMenuListener listener;
    private PopupWindow popupWindow;
    private View menuView;

    public SonglistMenu() {
        listener = null;
        popupWindow = null;
    }

    public SonglistMenu create(Context context) {
        menuView = LayoutInflater.from(context).inflate(R.layout.songlist_menu, null, false);
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pup_window_background));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener = null;
                // With the popup nulled, show needs create to run again first.
                popupWindow = null;
            }
        });

        this.menuView.findViewById(R.id.menu_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called before dismiss, which would otherwise clear the listener first.
                if (listener != null) listener.onRename();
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

    public SonglistMenu show(View view) {
        int[] pos = computePosition(view, menuView);
        popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, pos[0], pos[1]);
        return this;
    }

    public SonglistMenu setListener(SonglistMenuListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Right-aligns the menu to the screen. It opens upward only when the space below the anchor,
     * screenHeight - top - height, is smaller than the menu's measured height. For example, 1920 -
     * 1000 - 150 = 770 fits a 400-tall menu, which goes at y = 1000 + 150 - 30 = 1120.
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
        // The popup view is measured with unspecified specs so its size is known before showing.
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

    public interface SonglistMenuListener {
        void onRename();

        void onDelete();
    }
}
