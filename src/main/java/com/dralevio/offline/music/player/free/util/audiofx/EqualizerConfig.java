/*
 * Holds sound-effect settings and persists them as one JSON string under a single Prefs key. The
 * settings are bass boost, virtualizer strength, equalizer and reverb preset names, a reverb
 * preset index, and an ordered set of equalizer bands. load parses the stored string into this
 * object and save rebuilds and writes it. The controllers read bands by position through getBand.
 */
package com.dralevio.offline.music.player.free.util.audiofx;

import android.content.Context;

import com.dralevio.offline.music.player.free.util.Prefs;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 音效配置
 */
public final class EqualizerConfig {
    private int bassBoost = 0;

    private int virtualizerStrength = 0;

    private String equalizerPresetName;

    private String reverbPresetName;

    private int reverbPresetIndex = 0;

    /**
     * Keyed by band tag. Insertion order is kept, and putting an existing tag replaces that band
     * without moving it.
     */
    private Map<String, EqualizerBand> bands = new LinkedHashMap<>();

    public void load(Context context) throws Exception {
        // When nothing is stored, data is null, the JSONObject constructor throws, and the generic
        // exception below results.
        String data = Prefs.getString(context, "_key_equalizer_data_", null);
        JSONObject object;
        try {
            object = new JSONObject(data);
            // The opt* calls read missing keys as 0 or "" instead of failing.
            setBassBoost(object.optInt("bass_boost"));
            setVirtualizerStrength(object.optInt("virtual"));
            this.setEqualizerPresetName(object.optString("scene"));
            this.setReverbPresetName(object.optString("scene2"));
            this.setReverbPresetIndex(object.optInt("present"));

            // A missing "brand" array yields null and fails at array.length(). Fields set above
            // stay set after a later failure, and bands are added to the existing map without
            // clearing it.
            JSONArray array = object.optJSONArray("brand");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jb = array.optJSONObject(i);
                EqualizerBand band = new EqualizerBand();
                String tag = jb.optString("tag");
                band.setTag(tag);

                band.setMax(jb.optInt("max"));
                band.setProgress(jb.optInt("progress"));

                band.setMinEqualizer(jb.optInt("minEqualizer"));
                band.setMaxEqualizer(jb.optInt("maxEqualizer"));
                this.bands.put(tag, band);
            }
        } catch (Exception e) {
            // Every failure, malformed JSON included, becomes this one message and the cause is
            // dropped.
            throw new Exception("error to parse pre equalizer data");
        }
    }

    public int getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }

    public int getVirtualizerStrength() {
        return virtualizerStrength;
    }

    public void setVirtualizerStrength(int virtualizerStrength) {
        this.virtualizerStrength = virtualizerStrength;
    }

    public String getEqualizerPresetName() {
        // Null and empty both return "", so callers never get null.
        if (this.equalizerPresetName == null) return "";
        return this.equalizerPresetName.length() == 0 ? "" : this.equalizerPresetName;
    }

    public void setEqualizerPresetName(String equalizerPresetName) {
        this.equalizerPresetName = equalizerPresetName;
    }

    public String getReverbPresetName() {
        if (this.reverbPresetName == null) return "";
        return this.reverbPresetName.length() == 0 ? "" : this.reverbPresetName;
    }

    public void setReverbPresetName(String reverbPresetName) {
        this.reverbPresetName = reverbPresetName;
    }

    public EqualizerBand getBand(int i) {
        EqualizerBand band = null;
        try {
            // Index i follows insertion order. An index out of range throws
            // ArrayIndexOutOfBoundsException, a subclass of the caught IndexOutOfBoundsException,
            // so the method returns null.
            Object[] objs = this.bands.keySet().toArray();
            band = this.bands.get(objs[i]);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return band;
    }

    public void addBand(EqualizerBand band) {
        this.bands.put(band.getTag(), band);
    }

    public int getReverbPresetIndex() {
        return reverbPresetIndex;
    }

    public void setReverbPresetIndex(int reverbPresetIndex) {
        this.reverbPresetIndex = reverbPresetIndex;
    }

    /**
     * Going through the getters writes null preset names as "". A JSONException aborts the whole
     * save and nothing is written.
     */
    public void save(Context context) {
        try {
            JSONObject main = new JSONObject();
            main.put("bass_boost", getBassBoost());
            main.put("virtual", getVirtualizerStrength());
            main.put("scene", getEqualizerPresetName());
            main.put("scene2", getReverbPresetName());
            main.put("present", getReverbPresetIndex());

            JSONArray array = new JSONArray();

            // The array follows map insertion order, so getBand(i) indices survive a save/load
            // round trip.
            Object[] keys = this.bands.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                JSONObject object = new JSONObject();
                EqualizerBand band = this.bands.get(keys[i]);

                object.put("tag", band.getTag());
                object.put("max", band.getMax());
                object.put("progress", band.getProgress());

                object.put("minEqualizer", band.getMinEqualizer());
                object.put("maxEqualizer", band.getMaxEqualizer());
                array.put(i, object);
            }

            main.put("brand", array);
            Prefs.putValue(context, "_key_equalizer_data_", main.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
