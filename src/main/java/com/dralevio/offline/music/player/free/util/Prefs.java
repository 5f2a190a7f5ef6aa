/*
 * Thin wrappers over one private SharedPreferences file named "SHARE_FILE". putValue writes a
 * typed value, and each getter reads one back or returns the caller's default; every call reopens
 * the file by name.
 */
package com.dralevio.offline.music.player.free.util;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 应用配置管理
 */
public final class Prefs {
    public static void putValue(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only String, Boolean, Float and Integer are stored, and any other type, including null
        // or Long, is silently ignored. apply() writes to disk asynchronously, but later reads see
        // the new value at once.
        if (object instanceof String) {
            editor.putString(key, (String) object).apply();
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object).apply();
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object).apply();
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object).apply();
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * The result is boxed but never null, because the primitive default fills in for a missing
     * key.
     */
    public static Boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("SHARE_FILE", Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }
}
