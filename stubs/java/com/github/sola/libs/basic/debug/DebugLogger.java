// Stand-in for the maker's sola basic library (com.github.sola.libs.basic.debug): the debug log, written to logcat.
package com.github.sola.libs.basic.debug;

import android.util.Log;

public class DebugLogger {
    private static final String TAG = "DebugLogger";
    private static final DebugLogger INSTANCE = new DebugLogger();

    public static DebugLogger getInstance() {
        return INSTANCE;
    }

    private volatile long mMaxSize = Long.MAX_VALUE;

    // Lines longer than this many characters are cut to it.
    public void setMaxSize(long maxSize) {
        mMaxSize = maxSize;
    }

    // A line of the given type.
    public void log(int type, String message) {
        String text = String.valueOf(message);
        Log.d(TAG, type + " " + (text.length() > mMaxSize ? text.substring(0, (int) mMaxSize) : text));
    }

    public void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
