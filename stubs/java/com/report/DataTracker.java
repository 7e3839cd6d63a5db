// Stand-in for the maker's event-tracking library (com.report): DataTracker keeps every tracked event on the device (see EventStore).
package com.report;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class DataTracker {

    // Params set by the app that every stored event carries, unless the event has its own value.
    private static final Map<String, String> sCommonParams = new HashMap<>();
    private static volatile boolean sTrackClosed = false;

    public static void init(Context context) {
        EventStore.attach(context);
    }

    public static void onForeground(Context context) {
        EventStore.attach(context);
    }

    public static void setUserInfo(Context context, String openId, String appKey, String channel, String isNew) {
        EventStore.attach(context);
        synchronized (sCommonParams) {
            putIfNotNull("open_id", openId);
            putIfNotNull("app_key", appKey);
            putIfNotNull("channel", channel);
            putIfNotNull("is_new", isNew);
        }
    }

    public static void setUserId(String userId) {
        synchronized (sCommonParams) {
            putIfNotNull("user_id", userId);
        }
    }

    public static void setCommonParams(Map<String, ?> params) {
        if (params == null) {
            return;
        }
        synchronized (sCommonParams) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                putIfNotNull(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * While closed, sent and tracked events are dropped.
     */
    public static void setTrackClosed(boolean closed) {
        sTrackClosed = closed;
    }

    public static void send(Map<String, String> event) {
        if (sTrackClosed || event == null) {
            return;
        }
        EventStore.append(withCommon(event));
    }

    /**
     * An event from a web page: a JSON object whose fields become the event's params.
     */
    public static void track(String json) {
        if (sTrackClosed || TextUtils.isEmpty(json)) {
            return;
        }
        Map<String, String> event = new HashMap<>();
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return;
            }
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                if (value == null || value.isJsonNull()) {
                    continue;
                }
                event.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : new Gson().toJson(value));
            }
        } catch (RuntimeException e) {
            return;
        }
        EventStore.append(withCommon(event));
    }

    private static Map<String, String> withCommon(Map<String, String> event) {
        Map<String, String> stored = new HashMap<>();
        synchronized (sCommonParams) {
            stored.putAll(sCommonParams);
        }
        stored.putAll(event);
        return stored;
    }

    private static void putIfNotNull(String key, String value) {
        if (key != null && value != null) {
            sCommonParams.put(key, value);
        }
    }
}
