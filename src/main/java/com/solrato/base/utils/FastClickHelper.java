/*
 * All callers share one timestamp, and the method is synchronized so that concurrent checks update
 * it one at a time.
 */
package com.solrato.base.utils;

import android.os.SystemClock;

/**
 * Drops repeated taps: a call within MIN_INTERVAL of the last one that passed is a fast click.
 */
public class FastClickHelper {
    private static final long MIN_INTERVAL = 500;
    /**
     * Starting at -MIN_INTERVAL lets the first call pass, even at uptime 0.
     */
    private static long sLastClickTime = -MIN_INTERVAL;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // If the last pass was at 1000 ms, a call at 1300 is fast and leaves the time unchanged,
        // while one at 1500 passes.
        if (now - sLastClickTime < MIN_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
