/*
 * Thin logcat wrappers. Every method passes the message through String.valueOf, so a null message
 * logs as "null" instead of throwing, and the forms without a tag use "MT". The aliases debug,
 * warn, error, logError and log reach the same Log.d, Log.w or Log.e calls as the short names.
 */
package com.brimevex.mall.utils;

import android.util.Log;

/**
 * Logcat logging under one default tag when the caller gives none.
 */
public class LogUtils {

    private static final String TAG = "MT";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Unlike e(tag, msg), this takes its first argument as the message and logs under "MT" with
     * the stack trace.
     */
    public static void e(String msg, Throwable tr) {
        error(msg, tr);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void logError(String msg) {
        error(msg);
    }
}
