/*
 * Base for the app's dialogs. Subclasses supply a layout id and an initViews hook. onCreate
 * inflates the layout through the overridden setContentView, which drops the title, sizes and
 * centres the window, and then calls initViews. A shared listener is attached by chaining
 * setListener and is cleared on dismiss.
 */
package com.dralevio.offline.music.player.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dralevio.offline.music.player.free.util.DisplayUtil;

public abstract class BaseDialog extends Dialog {
    /**
     * Raw DialogCallback, so each subclass decides what onConfirm receives, such as the typed
     * String in RenameDialog.
     */
    protected DialogCallback listener = null;

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    abstract int getLayoutId();

    abstract void initViews();

    @Override
    public void setContentView(int layoutResID) {
        // Android requires the no-title feature to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is 90% of the screen width, so 1080 becomes 972.
        lp.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.9f);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Runs last, so subclasses look up views only after the layout is in place.
        initViews();
    }

    public BaseDialog setListener(DialogCallback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        this.listener = null;
        super.dismiss();
    }
}
