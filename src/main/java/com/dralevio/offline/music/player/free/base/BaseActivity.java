package com.dralevio.offline.music.player.free.base;

import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Base of every screen. Subclasses find and wire their views in findViews, which runs
 * right after the layout is set.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected boolean adEnabled;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findViews();
    }

    /**
     * Called after setContentView(int), so the views of the layout can be found here.
     */
    protected void findViews() {
    }

    protected void showToast(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
