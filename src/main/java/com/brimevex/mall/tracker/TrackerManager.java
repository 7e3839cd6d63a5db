/*
 * Every tracking call ends in write(), which builds a flat String map. That map holds the event
 * under "tracker", the wall-clock time and this run's session id; page events add the page class
 * plus their timer's params and elapsed time, and the caller's params come last. Page timers live
 * in a WeakHashMap keyed by the page object, so a timer goes away with its page and a page has at
 * most one timer, and the finished map goes to DataTracker.send.
 */
package com.brimevex.mall.tracker;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.report.DataTracker;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The app's own tracking, handed to the report library (kept on the device): each event has its
 * name under "tracker" and its params beside it. It owns the app session id of this run and
 * per-page timers, so a page's events carry the time since the page was opened.
 */
public class TrackerManager {

    private static final String TAG = "TrackerManager";

    private static volatile TrackerManager sInstance;

    /**
     * Guarded by this, because WeakHashMap is not thread-safe; startTimer and write() both lock
     * the instance.
     */
    private final Map<Object, PageTimer> mTimers = new WeakHashMap<>();
    /**
     * Fixed for the instance, so every event of this process run shares one session id.
     */
    private final String mSessionId = UUID.randomUUID().toString();

    private static class PageTimer {
        final String event;
        final long start;
        final ArrayMap<String, Object> params = new ArrayMap<>();

        PageTimer(String event, long start) {
            this.event = event;
            this.start = start;
        }
    }

    public static TrackerManager getInstance() {
        if (sInstance == null) {
            synchronized (TrackerManager.class) {
                if (sInstance == null) {
                    // Double-checked locking; the volatile field makes the built instance visible
                    // to other threads.
                    sInstance = new TrackerManager();
                }
            }
        }
        return sInstance;
    }

    public String getSessionId() {
        return mSessionId;
    }

    /**
     * "app_foreground", "app_background" or "app_back".
     */
    public void onAppEvent(String event) {
        track(event, null);
    }

    public void log(String msg) {
        Log.d(TAG, msg);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("msg", msg);
        track("log", params);
    }

    /**
     * The start went to the login page.
     */
    public void onLoginRoute() {
        track("login_route", null);
    }

    /**
     * How long the device agreement dialog was shown, in milliseconds.
     */
    public void recordDialogTime(long time) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // Sent as a string, so a dialog shown for 1.5 s gives "1500".
        params.put("duration", String.valueOf(time));
        track("dialog_time", params);
    }

    /**
     * Starts the timer of a page; its params go with every later event of that page under the
     * same event name.
     */
    public synchronized void startTimer(String event, Activity page, Map<String, ?> params) {
        PageTimer timer = new PageTimer(event, SystemClock.elapsedRealtime());
        if (params != null) {
            timer.params.putAll(params);
        }
        // Replaces the page's earlier timer even when that timer had a different event.
        mTimers.put(page, timer);
    }

    public void track(String event, Map<String, ?> params) {
        write(event, null, params);
    }

    /**
     * An event of a page: with the page's class, and when the page's timer for this event runs,
     * the timer's params and "page_duration" since it started.
     */
    public void track(String event, Object page, Map<String, ?> params) {
        write(event, page, params);
    }

    public void trackPage(String event, Object page, Map<String, ?> params) {
        track(event, page, params);
    }

    private void write(String event, Object page, Map<String, ?> params) {
        Map<String, String> record = new ArrayMap<>();
        record.put("tracker", event);
        // Wall-clock milliseconds, whereas page_duration below uses elapsedRealtime, which clock
        // changes don't affect.
        record.put("time", String.valueOf(System.currentTimeMillis()));
        record.put("session_id", mSessionId);
        synchronized (this) {
            if (page != null) {
                record.put("page", page.getClass().getName());
                PageTimer timer = mTimers.get(page);
                // startTimer("goods_view", page, {id=1}) at 1000 ms, then track("goods_view",
                // page, null) at 4500 ms, gives id=1 and page_duration=3500; a "share" event of
                // the same page gets only its class.
                if (timer != null && timer.event.equals(event)) {
                    putAll(record, timer.params);
                    record.put("page_duration", String.valueOf(SystemClock.elapsedRealtime() - timer.start));
                }
            }
        }
        // Caller params go last and win over any key above, including tracker and time.
        putAll(record, params);
        DataTracker.send(record);
    }

    private static void putAll(Map<String, String> record, Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Values are turned into strings, so a null becomes "null".
                record.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }
}
