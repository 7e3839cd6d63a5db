/*
 * Wraps the app-wide SharedPreferences from MainApp with typed getters and setters, a put that
 * picks the type from the value, and JSON object storage through JsonUtils. Every write uses
 * apply, so reads see the new value at once while the disk write happens in the background.
 */
package com.solrato.base.utils;

import android.content.SharedPreferences;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.utils.JsonUtils;

import java.lang.reflect.Type;

/**
 * Key-value storage on the app's SharedPreferences. Objects are kept as Gson JSON.
 */
public class SpUtils {

    private static SharedPreferences sp() {
        // Fetched on every call, so no preferences instance is held here.
        return MainApp.getSharePrefer();
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    /**
     * Stores the value under the preference type that matches its class.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        // The types are checked in this order. A Double or any other object falls through to
        // toString, so 1.5d is stored as the string "1.5" and must be read with getString.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            // Null removes the key rather than storing anything.
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void putObject(String key, Object value) {
        // A null value passes null to putString, which SharedPreferences treats as removing the
        // key.
        putString(key, value == null ? null : JsonUtils.toJson(value));
    }

    public static <T> T getObject(String key, Type type) {
        String json = getString(key, null);
        // A missing entry and an empty entry both read back as null; anything else is parsed as
        // JSON into the given type.
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JsonUtils.fromJson(json, type);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
