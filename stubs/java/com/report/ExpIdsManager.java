// Stand-in for the maker's event-tracking library (com.report): the experiment (A/B) ids added to every event.
package com.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Events sent while the ids are being fetched wait here and go to DataTracker with the ids once
 * the fetch ends. The experiment service is the maker's host, which is not here: a fetch ends at
 * once with no ids.
 */
public class ExpIdsManager {
    private static final ExpIdsManager INSTANCE = new ExpIdsManager();

    private final List<Map<String, String>> mPending = new ArrayList<>();
    private boolean mFetching = false;
    private String mExpIds;

    public static ExpIdsManager getInstance() {
        return INSTANCE;
    }

    public void fetch() {
        synchronized (this) {
            mFetching = true;
        }
        onFetched(null);
    }

    private void onFetched(String expIds) {
        List<Map<String, String>> pending;
        synchronized (this) {
            mExpIds = expIds;
            mFetching = false;
            pending = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Map<String, String> event : pending) {
            if (expIds != null) {
                event.put("exp_ids", expIds);
            }
            DataTracker.send(event);
        }
    }

    public synchronized boolean isPending() {
        return mFetching;
    }

    public synchronized void addPending(Map<String, String> event) {
        mPending.add(event);
    }

    public synchronized String getExpIds() {
        return mExpIds;
    }
}
