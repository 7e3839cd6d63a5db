package com.brimevex.mall.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times in milliseconds. Server times may come in seconds; they are told apart by size.
 */
public class TimeUtils {

    // Below this a timestamp is taken to be in seconds (1e12 ms is in 2001).
    private static final long SECONDS_LIMIT = 1000000000000L;

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long secondsToMillis(long seconds) {
        return seconds * 1000L;
    }

    /**
     * A server timestamp in seconds or milliseconds, as milliseconds.
     */
    public static long normalizeTime(long time) {
        return time > 0 && time < SECONDS_LIMIT ? secondsToMillis(time) : time;
    }

    public static long toLinuxTime(long time) {
        return normalizeTime(time);
    }

    public static long parse(long time) {
        return normalizeTime(time);
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
