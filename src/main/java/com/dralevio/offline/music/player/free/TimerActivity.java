/*
 * Lets the user pick a sleep timer: off, 10, 20, 30 or 60 minutes, or a custom number of minutes.
 * The choice is applied to SleepTimer when confirmed. findViews wires each preset layout and the
 * custom field to selectPreset, then marks the preset that matches SleepTimer's current duration.
 * selectedPreset holds the choice until onSure runs applySelectedPreset and closes the screen;
 * onCancel closes without touching the timer. A TextWatcher, attached between onStart and onStop,
 * caps the custom minutes at 720.
 */
package com.dralevio.offline.music.player.free;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dralevio.offline.music.player.free.base.BaseActivity;
import com.dralevio.offline.music.player.free.util.SleepTimer;

public class TimerActivity extends BaseActivity {

    private EditText timerInput;
    /**
     * Order matters: index 0 is off, 1 to 4 are 10, 20, 30 and 60 minutes, and 5 is the custom
     * field. Both the switch in applySelectedPreset and the minute mapping in findViews
     * rely on these positions.
     */
    private int presetLayoutIds[] = {
            R.id.layoutNotOpen,
            R.id.layoutTimer_10,
            R.id.layoutTimer_20,
            R.id.layoutTimer_30,
            R.id.layoutTimer_60,
            R.id.tagCustom
    };
    /**
     * Filled in findViews in the same order as presetLayoutIds; selectPreset walks it to leave
     * exactly one view selected.
     */
    private View presetLayouts[] = new View[presetLayoutIds.length];
    /**
     * Index into presetLayoutIds, starting at 0 (off).
     */
    private int selectedPreset = 0;
    public void onSure(View view){
        // The choice is applied before the screen finishes. onCancel skips this step, so the timer
        // keeps its previous state.
        applySelectedPreset();
        finish();
    }
    public void onCancel(View view){
        finish();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The watcher is active only while the screen is started; onStop detaches it.
        timerInput.addTextChangedListener(timerInputWatcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timerInput != null) {
            timerInput.removeTextChangedListener(timerInputWatcher);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropped after onStop has already detached it from timerInput.
        timerInputWatcher = null;
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        super.findViews();
        timerInput = findViewById(R.id.editText);

        for (int i = 0; i < presetLayoutIds.length; i++) {
            presetLayouts[i] = findViewById(presetLayoutIds[i]);
            // Copied to a final local so each listener keeps its own index.
            final int preset = i;
            presetLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPreset(preset);
                    if (timerInput != null) {
                        // Clearing focus lets a later tap on the custom field gain focus again,
                        // which selects preset 5 through the focus listener.
                        timerInput.clearFocus();
                    }
                }
            });
        }

        timerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPreset(5);
            }
        });
        // An unfocused field takes the first tap as focus, with no click, so gaining focus also
        // chooses it.
        timerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectPreset(5);
                }
            }
        });

        // Clears any selection left in the layouts before the current duration picks the real one.
        selectPreset(0);

        // Milliseconds become whole minutes by integer division. For example, 1,800,000 gives 30
        // and preset 3, while 2,700,000 gives 45, which is written into the custom field.
        int minutes = (int) (SleepTimer.getInstance().getDuration() / 60 / 1000);
        if (minutes == 0){
            selectPreset(0);
        } else if (minutes == 10) {
            selectPreset(1);
        } else if (minutes == 20){
            selectPreset(2);
        } else if (minutes == 30){
            selectPreset(3);
        } else if (minutes == 60){
            selectPreset(4);
        } else {
            timerInput.setText("" + minutes);
            selectPreset(5);
        }

    }

    /**
     * Highlights the layout at the given index and clears every other one. For 5 that is the
     * custom tag view, not the EditText.
     */
    private void selectPreset(int preset) {
        selectedPreset = preset;
        for (int i = 0; i < presetLayouts.length; i++) {
            if (preset == i) {
                presetLayouts[i].setSelected(true);
            } else {
                presetLayouts[i].setSelected(false);
            }
        }
    }

    private void applySelectedPreset() {
        // Each timed case cancels first, so a running countdown is replaced. It then sets the
        // length in milliseconds (for example 30*60*1000 = 1,800,000) and starts.
        switch (selectedPreset) {
            case 0:
                SleepTimer.getInstance().cancel();
                break;
            case 1:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setDuration(10*60*1000);
                SleepTimer.getInstance().start();
                break;
            case 2:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setDuration(20*60*1000);
                SleepTimer.getInstance().start();
                break;
            case 3:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setDuration(30*60*1000);
                SleepTimer.getInstance().start();
                break;
            case 4:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setDuration(60*60*1000);
                SleepTimer.getInstance().start();
                break;
            case 5:
                try {
                    // An empty or non-numeric field throws NumberFormatException, which leaves the
                    // timer as it was. A value of 0 only cancels, and 45 sets 2,700,000 ms.
                    int minutes = Integer.valueOf(timerInput.getText().toString());
                    if (minutes == 0) {
                        SleepTimer.getInstance().cancel();
                    } else {
                        SleepTimer.getInstance().cancel();
                        SleepTimer.getInstance().setDuration(minutes*60*1000);
                        SleepTimer.getInstance().start();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private TextWatcher timerInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Both of these callbacks only log the start offset.
            Log.e("TimerActivity", "" + start);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TimerActivity", "" + start);
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Values below 1 are left as typed, and text that fails to parse is ignored. Above
                // 720, for example 800, the text is replaced by "720", which fires this method
                // once more and then passes.
                int minutes = Integer.valueOf(s.toString());
                if (minutes < 1) {
                    return;
                } else if (minutes > 720) {
                    timerInput.setText("720");
                }
            } catch (Exception e) {
            }
        }
    };
}
