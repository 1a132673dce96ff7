/*
 * Reads and writes one private SharedPreferences file named after the package plus "_preferences",
 * choosing the typed getter or setter by the runtime type of the default or value. get and put
 * agree only when a key keeps one type: a value stored as an Integer but read with a String
 * default hits the ClassCastException path and returns the default.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. A value is stored and read with the type of the given object.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** Returns the stored value in the type of def (String, Integer, Boolean, Float or Long), or def. */
    public static Object get(Context context, String key, Object def) {
        try {
            SharedPreferences sp = prefs(context);
            if (def instanceof Integer) {
                return sp.getInt(key, (Integer) def);
            } else if (def instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) def);
            } else if (def instanceof Float) {
                return sp.getFloat(key, (Float) def);
            } else if (def instanceof Long) {
                return sp.getLong(key, (Long) def);
            } else {
                // A null default, and any default type not matched above, reads as a String; a
                // non-String default such as a Double is passed as its toString text.
                return sp.getString(key, def == null ? null : def.toString());
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            return def;
        }
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Types with no typed setter, such as Double, are stored as their toString text and
            // come back only as a String.
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background, while a get right after still sees the new
        // value.
        editor.apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
