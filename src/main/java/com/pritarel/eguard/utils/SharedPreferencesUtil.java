/*
 * Wraps one private preferences file with a save method and a read method, each choosing the typed
 * SharedPreferences method from the runtime type of the value passed. A key must be read with a
 * default of the type it was saved with: saving 5 under "count" and then reading with defValue ""
 * makes getString meet an int, which throws ClassCastException.
 */
package com.pritarel.eguard.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the account and device values (token, password, deviceMac, ...) in one preferences file.
 * Each value is stored and read by its type: String, Integer, Boolean, Float or Long.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "eguard_share";

    /**
     * Stores data under key with the editor method of data's type. A null is stored as a String,
     * which removes the key.
     */
    public static void saveData(Context context, String key, Object data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            // Any other non-null type, such as a Double, fails this cast with ClassCastException.
            editor.putString(key, (String) data);
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // getData right afterwards already sees the new value.
        editor.apply();
    }

    /**
     * Reads key with the getter of defValue's type and returns defValue when the key is absent. A
     * null defValue reads a String.
     */
    public static Object getData(Context context, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        // The caller casts the returned Object back; for example, (String) getData(ctx, "token",
        // null) gives null when no token was ever saved.
        return sp.getString(key, (String) defValue);
    }
}
