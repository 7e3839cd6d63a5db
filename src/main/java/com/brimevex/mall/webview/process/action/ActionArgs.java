/*
 * Static helpers turn the loosely typed bridge arguments into strings, ints and booleans with
 * fixed fallbacks, and wrap a value in a mutable answer map that callers extend with more keys.
 */
package com.brimevex.mall.webview.process.action;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Reads the {@code data} of a doAction call (parsed by Gson: numbers arrive as Double) and builds
 * the {@code {"result": ...}} answers, the same form getData answers with.
 */
final class ActionArgs {

    private ActionArgs() {
    }

    static String string(Map<String, Object> data, String key) {
        Object value = data == null ? null : data.get(key);
        // A whole double loses its fraction, so an id sent as 12 reads "12" and not "12.0"; 12.5
        // fails the test and stays "12.5".
        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue()) {
            return String.valueOf(((Number) value).longValue());
        }
        return value == null ? null : String.valueOf(value);
    }

    static int integer(Map<String, Object> data, String key, int def) {
        Object value = data == null ? null : data.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // A numeric string is read as a double and then truncated, so "7.9" gives 7; any other
            // text falls back to def.
            return value == null ? def : (int) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(Map<String, Object> data, String key) {
        Object value = data == null ? null : data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        // Only the exact strings "1" and "true" count; "TRUE", "yes" and a missing key all read
        // false.
        return "1".equals(value) || "true".equals(value);
    }

    static Map<String, Object> result(Object value) {
        Map<String, Object> result = new ArrayMap<>();
        result.put("result", value);
        return result;
    }
}
