/*
 * Lets the user pick a music fade length from seven choices and saves it. findViews wires each
 * choice layout to selectTimer and preselects the choice that matches the saved duration.
 * selectTimer keeps one layout selected and records its index, and onSure turns that index into
 * milliseconds, stores it and passes it to PlayerBridgeClient before closing. A text watcher,
 * attached in onStart and removed in onStop, clamps the edit field to whole numbers from 1 to 20.
 */
package com.dralevio.offline.music.player.free;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dralevio.offline.music.player.free.base.BaseActivity;
import com.dralevio.offline.music.player.free.player.PlayerBridgeClient;
import com.dralevio.offline.music.player.free.util.Prefs;

public class FadeActivity extends BaseActivity {

    private EditText timeEditText;
    private int[] timerLayoutIds = new int[]{R.id.layoutNotOpen, R.id.layoutTimer_1, R.id.layoutTimer_2,
            R.id.layoutTimer_3, R.id.layoutTimer_4, R.id.layoutTimer_5, R.id.layoutTimer_6};
    private View[] timerLayouts = new View[7];
    /**
     * An index into timerLayouts; when applied, index i stands for a fade of i seconds.
     */
    private int selectedIndex = 0;

    public void onSure(View view) {
        applySelectedFade();
        finish();
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fade);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Added here and removed in onStop, so returning to the activity does not stack a second
        // copy of the watcher.
        timeEditText.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timeEditText != null) {
            timeEditText.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    protected void onDestroy() {
        // onStop has already detached the watcher by this point, so the reference can be dropped.
        textWatcher = null;
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        super.findViews();
        timeEditText = findViewById(R.id.editText);
        for (int i = 0; i < timerLayoutIds.length; i++) {
            timerLayouts[i] = findViewById(timerLayoutIds[i]);
            final int index = i;
            timerLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTimer(index);
                    if (timeEditText != null) {
                        timeEditText.clearFocus();
                    }
                }
            });
        }
        // Gives every layout a definite selected state first; the saved value below then picks the
        // real choice.
        selectTimer(0);
        // The duration is stored in milliseconds. Whole seconds 0 to 5 select the same index, and
        // anything else selects index 6, so 6000 and 7500 both pick the last choice.
        final int fadeDuration = Prefs.getInt(this, "_key_music_fade_duration_", 0) / 1000;
        if (fadeDuration == 0) {
            selectTimer(0);
        } else if (fadeDuration == 1) {
            selectTimer(1);
        } else if (fadeDuration == 2) {
            selectTimer(2);
        } else if (fadeDuration == 3) {
            selectTimer(3);
        } else if (fadeDuration == 4) {
            selectTimer(4);
        } else if (fadeDuration == 5) {
            selectTimer(5);
        } else {
            selectTimer(6);
        }
    }

    private void selectTimer(int index) {
        selectedIndex = index;
        for (int i = 0; i < timerLayouts.length; i++) {
            if (index == i) {
                timerLayouts[i].setSelected(true);
            } else {
                timerLayouts[i].setSelected(false);
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                int hours = Integer.valueOf(s.toString());
                if (hours < 1) {
                    timeEditText.setText("1");
                } else if (hours > 20) {
                    timeEditText.setText("20");
                }
            } catch (Exception e) {
                timeEditText.setText("1");
            }
        }
    };

    private void applySelectedFade() {
        // Index i is saved and sent as i * 1000 milliseconds, the same unit that the preselection
        // in findViews divides back to seconds.
        switch (selectedIndex) {
            case 0:
                Prefs.putValue(this, "_key_music_fade_duration_", 0);
                PlayerBridgeClient.getInstance().setFadeDuration(0);
                break;
            case 1:
                Prefs.putValue(this, "_key_music_fade_duration_", 1000);
                PlayerBridgeClient.getInstance().setFadeDuration(1000);
                break;
            case 2:
                Prefs.putValue(this, "_key_music_fade_duration_", 2000);
                PlayerBridgeClient.getInstance().setFadeDuration(2000);
                break;
            case 3:
                Prefs.putValue(this, "_key_music_fade_duration_", 3000);
                PlayerBridgeClient.getInstance().setFadeDuration(3000);
                break;
            case 4:
                Prefs.putValue(this, "_key_music_fade_duration_", 4000);
                PlayerBridgeClient.getInstance().setFadeDuration(4000);
                break;
            case 5:
                Prefs.putValue(this, "_key_music_fade_duration_", 5000);
                PlayerBridgeClient.getInstance().setFadeDuration(5000);
                break;
            case 6:
                Prefs.putValue(this, "_key_music_fade_duration_", 6000);
                PlayerBridgeClient.getInstance().setFadeDuration(6000);
                break;
        }
    }
}
