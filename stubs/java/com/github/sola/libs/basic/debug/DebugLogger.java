// Stand-in for the maker's sola basic library (com.github.sola.libs.basic.debug): the debug log, written to logcat.
package com.github.sola.libs.basic.debug;

import android.util.Log;

public class DebugLogger {
    private static final String TAG = "DebugLogger";
    private static final DebugLogger INSTANCE = new DebugLogger();

    public static DebugLogger getInstance() {
        return INSTANCE;
    }

    public void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
