/*
 * Static string get and put over the private SharedPreferences file web_sp, fetched from the
 * application context on each call.
 */
package com.brimevex.mall.webview;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimevex.mall.app.MainApp;

/**
 * Key-value store of the H5 pages (bridge getData / putData), kept in its own SharedPreferences.
 */
public class WebSPUtil {
    private static final String SP_NAME = "web_sp";

    private static SharedPreferences sp() {
        return MainApp.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but a later getString already sees the new
        // value.
        sp().edit().putString(key, value).apply();
    }
}
