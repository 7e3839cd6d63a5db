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

    private static volatile boolean sTrackClosed = false;

    public static void onForeground(Context context) {
        EventStore.attach(context);
    }

    /**
     * While closed, sent and tracked events are dropped.
     */
    public static void setTrackClosed(boolean closed) {
        sTrackClosed = closed;
    }

    public static void send(Map<String, String> event) {
        if (sTrackClosed) {
            return;
        }
        EventStore.append(event);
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
        EventStore.append(event);
    }
}
