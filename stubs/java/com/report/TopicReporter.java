// Stand-in for the maker's event-tracking library (com.report): events sent to a named topic, kept on the device like DataTracker's.
package com.report;

import java.util.HashMap;
import java.util.Map;

public class TopicReporter {
    // The topic of events that name none.
    public static final String DEFAULT_TOPIC = "mt_app_log";

    public interface Callback {
        void onReported(boolean stored);
    }

    /**
     * The topic is taken from the params' "topic" key, or else the default topic.
     */
    public static void report(Map<String, String> params) {
        String topic = params == null ? null : params.get("topic");
        report(topic == null || topic.isEmpty() ? DEFAULT_TOPIC : topic, params, null);
    }

    public static void report(String topic, Map<String, String> params, Callback callback) {
        Map<String, String> event = new HashMap<>();
        if (params != null) {
            event.putAll(params);
        }
        event.put("topic", topic);
        EventStore.append(event);
        if (callback != null) {
            callback.onReported(true);
        }
    }
}
