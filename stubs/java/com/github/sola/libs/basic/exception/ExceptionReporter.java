// Stand-in for the maker's sola basic library (com.github.sola.libs.basic.exception): caught exceptions, written to logcat (the crash service is a host).
package com.github.sola.libs.basic.exception;

import android.util.Log;

public class ExceptionReporter {
    private static final String TAG = "ExceptionReporter";
    private static final ExceptionReporter INSTANCE = new ExceptionReporter();

    public static ExceptionReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable throwable) {
        Log.e(TAG, "caught exception", throwable);
    }
}
