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

    private int virtual = 0;

    private String scene;

    private String scene2;

    private int present = 0;

    private Map<String, EqualizerBrand> brands = new LinkedHashMap<>();

    /**
     * Reads the JSON stored under "_key_equalizer_data_". Any failure, including absent data, is
     * rethrown as one generic Exception. Fields set before the failure keep their new values.
     */
    public void load(Context context) throws Exception {
        String data = Prefs.getString(context, "_key_equalizer_data_", null);
        JSONObject object;
        try {
            object = new JSONObject(data);
            setBassBoost(object.optInt("bass_boost"));
            setVirtual(object.optInt("virtual"));
            this.setScene(object.optString("scene"));
            this.setScene2(object.optString("scene2"));
            this.setPresent(object.optInt("present"));

            // A missing "brand" array makes array null, so load fails after the scalar fields are
            // already set.
            JSONArray array = object.optJSONArray("brand");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jb = array.optJSONObject(i);
                EqualizerBrand brand = new EqualizerBrand();
                String tag = jb.optString("tag");
                brand.setTag(tag);

                brand.setMax(jb.optInt("max"));
                brand.setProgress(jb.optInt("progress"));

                brand.setMinEqualizer(jb.optInt("minEqualizer"));
                brand.setMaxEqualizer(jb.optInt("maxEqualizer"));
                // Adds to existing entries. A duplicate tag overwrites the value but keeps its
                // first insertion position.
                this.brands.put(tag, brand);
            }
        } catch (Exception e) {
            throw new Exception("error to parse pre equalizer data");
        }
    }

    public int getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }

    public int getVirtual() {
        return virtual;
    }

    public void setVirtual(int virtual) {
        this.virtual = virtual;
    }

    public String getScene() {
        // null and empty both come back as "", so save never writes null.
        if (this.scene == null) return "";
        return this.scene.length() == 0 ? "" : this.scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getScene2() {
        if (this.scene2 == null) return "";
        return this.scene2.length() == 0 ? "" : this.scene2;
    }

    public void setScene2(String scene2) {
        this.scene2 = scene2;
    }

    /**
     * i indexes insertion order. An out-of-range i returns null after logging.
     */
    public EqualizerBrand getBrand(int i) {
        EqualizerBrand brand = null;
        try {
            Object[] objs = this.brands.keySet().toArray();
            brand = this.brands.get(objs[i]);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return brand;
    }

    public void addBrand(EqualizerBrand brand) {
        this.brands.put(brand.getTag(), brand);
    }

    public int getPresent() {
        return present;
    }

    public void setPresent(int present) {
        this.present = present;
    }

    public void save(Context context) {
        try {
            JSONObject main = new JSONObject();
            main.put("bass_boost", getBassBoost());
            main.put("virtual", getVirtual());
            main.put("scene", getScene());
            main.put("scene2", getScene2());
            main.put("present", getPresent());

            JSONArray array = new JSONArray();

            // The array follows map insertion order, so getBrand(i) indices survive a save/load
            // round trip.
            Object[] keys = this.brands.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                JSONObject object = new JSONObject();
                EqualizerBrand brand = this.brands.get(keys[i]);

                object.put("tag", brand.getTag());
                object.put("max", brand.getMax());
                object.put("progress", brand.getProgress());

                object.put("minEqualizer", brand.getMinEqualizer());
                object.put("maxEqualizer", brand.getMaxEqualizer());
                array.put(i, object);
            }

            main.put("brand", array);
            // Stored as a String under the same key load reads.
            Prefs.putValue(context, "_key_equalizer_data_", main.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
