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
import java.util.concurrent.ConcurrentHashMap;

public class DataTracker {

    private static volatile boolean sTrackClosed = false;

    // Starts the tracker: the store writes to the app's files from now on.
    public static void init(Context context) {
        EventStore.attach(context);
    }

    /**
     * The device's open id, the app's key, its channel and whether the device is new, sent with
     * every later event.
     */
    public static void setUserInfo(Context context, String openId, String appKey, String channel, String isNew) {
        Map<String, String> info = new HashMap<>();
        info.put("open_id", openId);
        info.put("app_key", appKey);
        info.put("channel", channel);
        info.put("is_new", isNew);
        setCommonParams(info);
    }

    public static void onForeground(Context context) {
        EventStore.attach(context);
    }

    /**
     * While closed, sent and tracked events are dropped.
     */
    public static void setTrackClosed(boolean closed) {
        sTrackClosed = closed;
    }

    private static volatile String sUserId;
    private static final Map<String, String> sCommonParams = new ConcurrentHashMap<>();

    // The logged-in user, sent with every later event.
    public static void setUserId(String userId) {
        sUserId = userId;
    }

    // Params sent with every later event (null values are left out).
    public static void setCommonParams(Map<String, ?> params) {
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                sCommonParams.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    public static void send(Map<String, String> event) {
        if (sTrackClosed) {
            return;
        }
        EventStore.append(withCommon(event));
    }

    private static Map<String, String> withCommon(Map<String, String> event) {
        Map<String, String> all = new HashMap<>(sCommonParams);
        if (sUserId != null) {
            all.put("user_id", sUserId);
        }
        all.putAll(event);
        return all;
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
}
