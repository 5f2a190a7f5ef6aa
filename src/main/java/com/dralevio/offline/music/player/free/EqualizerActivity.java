/*
 * Lets the user switch audio effects on or off and tune them, keeping the switch in Prefs and the
 * tuned values in an EqualizerConfig. onCreate reads the saved switch and passes it to
 * setEqualizerEnabled, which pushes that state to the views and the four effect controllers. When
 * the switch is on, enableEqualizer loads the config once, then sets up the dials, the preset and
 * reverb spinners, the band seekbars and the reverb preset, in that order. Seekbar, dial and
 * spinner listeners write each change both to the device effect and to the shared settings object,
 * which onDestroy saves. When the switch is off, the spinners are replaced by one-entry
 * placeholders that change no effect.
 */
package com.dralevio.offline.music.player.free;

import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralevio.offline.music.player.free.base.BaseActivity;
import com.dralevio.offline.music.player.free.util.Prefs;
import com.dralevio.offline.music.player.free.util.audiofx.BassBoostController;
import com.dralevio.offline.music.player.free.util.audiofx.EqualizerBand;
import com.dralevio.offline.music.player.free.util.audiofx.EqualizerConfig;
import com.dralevio.offline.music.player.free.util.audiofx.EqualizerController;
import com.dralevio.offline.music.player.free.util.audiofx.EqualizerPreset;
import com.dralevio.offline.music.player.free.util.audiofx.ReverbController;
import com.dralevio.offline.music.player.free.util.audiofx.VirtualizerController;
import com.dralevio.offline.music.player.free.view.croller.CrollerListener;
import com.dralevio.offline.music.player.free.view.croller.CrollerView;
import com.dralevio.offline.music.player.free.view.vertical.VerticalSeekbar;
import com.dralevio.offline.music.player.free.view.vertical.VerticalSeekbarListener;

import java.util.ArrayList;

/**
 * Screen for a five-band equalizer, bass and virtualizer dials, and preset and reverb spinners.
 * Controls drive the EqualizerController, BassBoostController, VirtualizerController and
 * ReverbController singletons, and their values are kept in an EqualizerConfig saved on destroy.
 */
public class EqualizerActivity extends BaseActivity {

    /**
     * The id, seekbar and tag arrays are parallel by band: entry i of each belongs to band i.
     * setupBands indexes them by the device band index, so it stops at five bands whatever the
     * device reports.
     */
    private int[] bandSeekbarIds = new int[]{R.id.vseek_1, R.id.vseek_2, R.id.vseek_3, R.id.vseek_4, R.id.vseek_5};
    private VerticalSeekbar[] bandSeekbars = new VerticalSeekbar[5];
    private int[] bandTagIds = new int[]{R.id.tag_1, R.id.tag_2, R.id.tag_3, R.id.tag_4, R.id.tag_5};
    private ImageView[] bandTagViews = new ImageView[5];

    private TextView virtualizerValueText;
    private TextView bassValueText;
    private ImageView switchView;
    private Spinner presetSpinner;
    private Spinner reverbSpinner;
    private CrollerView bassCroller;
    private CrollerView virtualizerCroller;
    /**
     * The first enableEqualizer call creates and loads this, and it is kept for the activity's
     * life. Switching off and on again reuses it instead of reloading it.
     */
    private EqualizerConfig settings = null;
    /**
     * A one-shot flag. It is set just before a programmatic preset selection, so the preset
     * listener from setupSpinners skips that one callback and clears the flag, instead of calling
     * usePreset and overwriting the band levels restored from settings.
     */
    private boolean ignoreSelection = false;

    private float[] presetGainsA = new float[]{0.318f, 0.815f, 0.259f, 0.395f, 0.847f};
    private float[] presetGainsB = new float[]{0.79f, 0.425f, 0.832f, 0.489f, 0.5f};
    private float[] presetGainsC = new float[]{0.487f, 0.608f, 0.862f, 0.569f, 0.359f};
    private float[] presetGainsD = new float[]{0.432f, 0.261f, 0.675f, 0.629f, 0.345f};
    private float[] presetGainsE = new float[]{0.521f, 0.603f, 0.7f, 0.558f, 0.4f};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        // Applies the saved on/off state to the views and the effect controllers before
        // setupClickHandlers attaches the click handlers.
        loadEqualizerState();
        setupClickHandlers();
    }

    @Override
    protected void onDestroy() {
        // settings is still null if the equalizer was never switched on in this activity; the save
        // then throws, and the exception is only logged.
        try {
            settings.save(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            if (bassCroller != null) {
                bassCroller.release();
            }
            if (virtualizerCroller != null) {
                virtualizerCroller.release();
            }

            for (int i = 0; i < bandSeekbars.length; i++) {
                bandSeekbars[i].release();
            }

            if (presetSpinner != null) {
                presetSpinner.setAdapter(null);
            }

            if (reverbSpinner != null) {
                reverbSpinner.setAdapter(null);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        super.findViews();
        switchView = findViewById(R.id.switchState);

        presetSpinner = findViewById(R.id.spinner);
        reverbSpinner = findViewById(R.id.spinner2);

        bassCroller = findViewById(R.id.croller);
        virtualizerCroller = findViewById(R.id.croller1);

        bassValueText = findViewById(R.id.progressBassBoot);
        virtualizerValueText = findViewById(R.id.progressVirtualizer);

        for (int i = 0; i < bandSeekbarIds.length; i++) {
            bandSeekbars[i] = findViewById(bandSeekbarIds[i]);
        }

        for (int i = 0; i < bandTagIds.length; i++) {
            bandTagViews[i] = findViewById(bandTagIds[i]);
        }
    }

    private void setupClickHandlers() {
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected state is the current switch state. A click flips it, saves
                // the new value under the key loadEqualizerState reads, and reapplies it to every
                // control.
                if (v.isSelected()) {
                    Prefs.putValue(EqualizerActivity.this, "_key_equalizer_", false);
                    switchView.setSelected(false);
                    setEqualizerEnabled(false);
                } else {
                    Prefs.putValue(EqualizerActivity.this, "_key_equalizer_", true);
                    switchView.setSelected(true);
                    setEqualizerEnabled(true);
                }
            }
        });

        findViewById(R.id.spinnerAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dropdowns open only while the equalizer is on, so this action never opens
                // the placeholder spinners.
                if (switchView.isSelected()) {
                    if (presetSpinner != null) {
                        presetSpinner.performClick();
                    }
                    if (reverbSpinner != null) {
                        reverbSpinner.performClick();
                    }
                }
            }
        });
    }

    private void loadEqualizerState() {
        // Defaults to off when nothing has been saved under the key.
        setEqualizerEnabled(Prefs.getBoolean(this, "_key_equalizer_", false));
    }

    /**
     * Applies one switch state to all controls. Seekbars and dials are marked active or not and
     * each effect controller is enabled or disabled. The on branch then restores the saved values,
     * and the off branch swaps in placeholder spinners.
     */
    private void setEqualizerEnabled(boolean enabled) {
        switchView.setSelected(enabled);
        for (int i = 0; i < bandSeekbars.length; i++) {
            bandSeekbars[i].setActive(enabled);
        }
        bassCroller.setIsSelectedStatus(enabled);
        virtualizerCroller.setIsSelectedStatus(enabled);
        EqualizerController.getInstance().setEnabled(enabled);
        BassBoostController.getInstance().setEnabled(enabled);
        ReverbController.getInstance().setEnabled(enabled);
        VirtualizerController.getInstance().setEnabled(enabled);
        if (enabled) {
            enableEqualizer();
        } else {
            setupDefaultSpinners();
        }
    }

    private void enableEqualizer() {
        // Loading happens once per activity. If load throws, setupBands fills settings with the
        // bands the device equalizer currently reports, so applyBandLevels still has bands to
        // bind.
        if (settings == null) {
            settings = new EqualizerConfig();
            try {
                settings.load(this);
            } catch (Exception e) {
                setupBands();
                e.printStackTrace();
            }
        }
        // The dials and spinners read the loaded values first. Then the seekbars are bound to the
        // stored bands, and the stored reverb preset is sent to the device.
        setupCrollers();
        setupSpinners();
        applyBandLevels();
        applyReverb();
    }

    private void applyReverb() {
        try {
            // On any failure, reverb preset PRESET_NONE is used instead.
            setReverbPreset(settings.getReverbPresetIndex());
        } catch (Exception e) {
            try {
                setReverbPreset(PresetReverb.PRESET_NONE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    private void setReverbPreset(int reverbPreset) throws Exception {
        // The int index is narrowed to short for the controller; the reverb positions used here
        // run from 0 to 6, so nothing is lost.
        ReverbController.getInstance().setPreset((short) reverbPreset);
    }

    private void setupBands() {
        // Returns without touching the seekbars or settings when the controller has no Equalizer.
        Equalizer equalizer = EqualizerController.getInstance().getEqualizer();
        if (equalizer == null) {
            return;
        }
        short minEqualizer = equalizer.getBandLevelRange()[0];
        short maxEqualizer = equalizer.getBandLevelRange()[1];
        short numberOfBands = equalizer.getNumberOfBands();
        // The loop stops at the smaller of the device band count and five. Extra device bands get
        // no seekbar, and on a device with fewer bands the remaining seekbars stay unbound.
        for (short bandIndex = 0; bandIndex < numberOfBands && bandIndex < bandSeekbars.length; bandIndex = (short) (bandIndex + 1)) {
            // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz: 60000 becomes 60,
            // and 14000000 becomes 14000.
            int centerFreq = equalizer.getCenterFreq(bandIndex) / 1000;
            addBand(bandIndex, minEqualizer, maxEqualizer, equalizer.getBandLevel(bandIndex), formatFrequency(centerFreq), bandTagViews[bandIndex], bandSeekbars[bandIndex]);
        }
    }

    private void addBand(final int index, short minEqualizer, short maxEqualizer, int bandLevel, String tag, ImageView tagImage, VerticalSeekbar seekbar) {
        // Builds one band from device values, binds it to its seekbar and, when settings exists,
        // records it there. The setupBands fallback in enableEqualizer relies on this to fill a
        // config that failed to load.
        final EqualizerBand band = new EqualizerBand();

        band.setMinEqualizer(minEqualizer);
        band.setMaxEqualizer(maxEqualizer);
        band.setMax(maxEqualizer - minEqualizer);
        // Maps a millibel level to seekbar progress from 0 to max - min. For the range
        // -1500..1500, max is 3000. A level of 300 gives 300 - (-1500) = 1800, and -300 gives 1200.
        band.setProgress(bandLevel - minEqualizer);
        band.setTag(tag);
        bindBand(band, index, tagImage, seekbar);
        if (settings != null) {
            settings.addBand(band);
        }
    }

    /**
     * addBand uses this for fresh device values and applyBandLevels for saved ones. The seekbar
     * takes the band's range and position, and its listener keeps the band, settings and the
     * device level in step.
     */
    private void bindBand(final EqualizerBand band, final int index, final ImageView tagImage, VerticalSeekbar seekbar) {
        if (band == null) {
            return;
        }
        seekbar.setMax(band.getMax());
        seekbar.setProgress(band.getProgress());
        seekbar.setListener(new VerticalSeekbarListener() {
            @Override
            public void onProgressChanged(int progress) {
                if (settings != null) {
                    band.setProgress(progress);
                    settings.addBand(band);
                }
                // Progress is mapped back to millibels: with a minimum of -1500, progress 1800
                // sends level 300 to this band. The device is updated even when settings is null.
                EqualizerController.getInstance().setBandLevel((short) index, (short) (band.getMinEqualizer() + progress));
            }
        });
    }

    private String formatFrequency(float centerFreq) {
        // The int Hz value arrives as a float, so the text keeps a decimal: 60 gives "60.0Hz" and
        // 14000 gives "14.0KHz".
        return centerFreq >= 1000.0f ? (centerFreq / 1000.0f) + "KHz" : centerFreq + "Hz";
    }

    private void setupCrollers() {
        // Labels and dials start from the saved percentages before the listeners are attached, so
        // this initial setup applies nothing to the controllers.
        bassValueText.setText(settings.getBassBoost() + "%");
        virtualizerValueText.setText(settings.getVirtualizerStrength() + "%");
        bassCroller.setProgress(settings.getBassBoost());
        virtualizerCroller.setProgress(settings.getVirtualizerStrength());

        bassCroller.setListener(new CrollerListener() {
            @Override
            public void onStartTracking(int progress) {
            }

            @Override
            public void onStopTracking(int progress) {
                // Only the end of a drag is applied. The dial value is scaled by ten for the
                // controller, so 50 becomes strength 500.
                bassValueText.setText(progress + "%");
                settings.setBassBoost(progress);
                BassBoostController.getInstance().setStrength((short) (progress * 10f));
            }

            @Override
            public void onProgressChanged(int progress) {
            }
        });

        virtualizerCroller.setListener(new CrollerListener() {
            @Override
            public void onStartTracking(int progress) {
            }

            @Override
            public void onStopTracking(int progress) {
                // Uses the same end-of-drag rule and tenfold scaling as the bass dial, so 35
                // becomes strength 350.
                virtualizerValueText.setText(progress + "%");
                settings.setVirtualizerStrength(progress);
                VirtualizerController.getInstance().setStrength((short) (progress * 10f));
            }

            @Override
            public void onProgressChanged(int progress) {
            }
        });
    }

    /**
     * Placeholder spinners shown while the equalizer is off: one NORMAL preset entry and one None
     * reverb entry. Their listeners only recolor the selected text and call no controller, so
     * picking them changes no effect.
     */
    private void setupDefaultSpinners() {
        final ArrayList<EqualizerPreset> presets = new ArrayList<>();
        EqualizerPreset preset = new EqualizerPreset();
        preset.presetIndex = 0;
        preset.presetName = "NORMAL";
        presets.add(preset);
        ArrayAdapter<EqualizerPreset> adapter = new ArrayAdapter<EqualizerPreset>(this, R.layout.spinner_item, presets) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                TextView item = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.spinner_item_item, parent, false);
                item.setText(presets.get(position).presetName);
                return item;
            }
        };
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        presetSpinner.setAdapter(adapter);
        ignoreSelection = true;
        presetSpinner.setSelection(0, false);

        final ArrayList<EqualizerPreset> reverbPresets = new ArrayList<>();
        EqualizerPreset reverbPreset = new EqualizerPreset();
        reverbPreset.presetIndex = PresetReverb.PRESET_NONE;
        reverbPreset.presetName = "None";
        reverbPresets.add(reverbPreset);
        ArrayAdapter<EqualizerPreset> reverbAdapter = new ArrayAdapter<EqualizerPreset>(this, R.layout.spinner_item, reverbPresets) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                TextView item = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.spinner_item_item, parent, false);
                item.setText(reverbPresets.get(position).presetName);
                return item;
            }
        };
        reverbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        reverbSpinner.setAdapter(reverbAdapter);
        reverbSpinner.setSelection(0, false);
    }

    private void setupSpinners() {
        // Starts empty, so a missing saved name matches no device preset and position 0 is
        // selected.
        String presetName = "";
        try {
            presetName = settings.getEqualizerPresetName();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        final ArrayList<EqualizerPreset> presets = new ArrayList<>();
        // The list is rebuilt from the device presets on each call. Position i holds device preset
        // i, which is the value usePreset receives later.
        short numberOfPresets = EqualizerController.getInstance().getNumberOfPresets();
        short selectedIdx = 0;
        try {
            for (short i = 0; i < numberOfPresets; i = (short) (i + 1)) {
                String equalizerPresetName = EqualizerController.getInstance().getPresetName(i);
                // Device preset names are upper-cased before matching. setEqualizerPresetName
                // stores the upper-cased name, so a saved preset name matches on the next load.
                equalizerPresetName = equalizerPresetName.toUpperCase();
                EqualizerPreset preset = new EqualizerPreset();
                preset.presetIndex = i;
                preset.presetName = equalizerPresetName;
                if (equalizerPresetName.equals(presetName)) {
                    selectedIdx = i;
                }
                presets.add(preset);
            }
            // The prompt shows the saved name, which is empty when none was stored.
            presetSpinner.setPrompt(presetName);
            ArrayAdapter<EqualizerPreset> adapter = new ArrayAdapter<EqualizerPreset>(this, R.layout.spinner_item, presets) {
                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                    TextView item = (TextView) LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.spinner_item_item, parent, false);
                    item.setText(presets.get(position).presetName);
                    return item;
                }
            };
            presetSpinner.setAdapter(adapter);
            presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TextView) view).setTextColor(Color.WHITE);
                    if (ignoreSelection) {
                        ignoreSelection = false;
                        return;
                    }
                    // A user pick applies the device preset. setupBands then rereads the resulting
                    // levels into the seekbars and settings, and the name is stored so
                    // setupSpinners can reselect it next time.
                    final EqualizerPreset preset = presets.get(position);
                    EqualizerController.getInstance().usePreset(preset.presetIndex);
                    setupBands();
                    settings.setEqualizerPresetName(preset.presetName);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Set right before the restore, so the callback it triggers is skipped rather than
            // reapplying the preset over the saved band levels.
            ignoreSelection = true;
            presetSpinner.setSelection(selectedIdx, true);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        String reverbPresetName = "";
        try {
            reverbPresetName = settings.getReverbPresetName();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        final ArrayList<EqualizerPreset> reverbPresets = new ArrayList<>();
        // The order matches the PresetReverb constants PRESET_NONE through PRESET_PLATE, 0 to 6,
        // so a list position doubles as the preset value that applyReverb sends.
        String[] reverbPresetNames = new String[]{
                "None", "S Room", "M Room", "L Room", "M Hall", "L Hall", "Plate"};
        selectedIdx = 0;
        try {
            for (short i = 0; i < reverbPresetNames.length; i = (short) (i + 1)) {
                String name = reverbPresetNames[i];
                EqualizerPreset preset = new EqualizerPreset();
                preset.presetIndex = i;
                preset.presetName = name;
                // Matching is by the stored display name; an unknown or empty name falls back to
                // position 0, None.
                if (name.equals(reverbPresetName)) {
                    selectedIdx = i;
                }
                reverbPresets.add(preset);
            }
            reverbSpinner.setPrompt(reverbPresetName);
            ArrayAdapter<EqualizerPreset> reverbAdapter = new ArrayAdapter<EqualizerPreset>(this, R.layout.spinner_item, reverbPresets) {
                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                    TextView item = (TextView) LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.spinner_item_item, parent, false);
                    item.setText(reverbPresets.get(position).presetName);
                    return item;
                }
            };
            reverbSpinner.setAdapter(reverbAdapter);
            reverbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TextView) view).setTextColor(Color.WHITE);
                    final EqualizerPreset preset = reverbPresets.get(position);
                    // Both values are saved: the name reselects the spinner entry, and the index
                    // is what applyReverb sends to the device.
                    settings.setReverbPresetName(preset.presetName);
                    settings.setReverbPresetIndex(preset.presetIndex);
                    applyReverb();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // There is no skip flag here. The restore callback only writes the same name and
            // index back and applies that preset again.
            reverbSpinner.setSelection(selectedIdx, true);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void applyBandLevels() {
        // Fixed at five to match the seekbar and tag arrays. bindBand returns early if getBand(i)
        // is null, which leaves that seekbar as it was.
        int frequencies = 5;
        for (int i = 0; i < frequencies; i++) {
            bindBand(settings.getBand(i), i, bandTagViews[i], bandSeekbars[i]);
        }
    }
}
