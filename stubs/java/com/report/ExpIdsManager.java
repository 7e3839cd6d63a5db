// Stand-in for the maker's event-tracking library (com.report): the experiment (A/B) ids added to every event.
package com.report;

import java.util.Map;

/**
 * The ids come from the maker's experiment service, which is not here: there are none, and no
 * fetch is ever pending, so an event handed in waiting goes to DataTracker at once.
 */
public class ExpIdsManager {
    private static final ExpIdsManager INSTANCE = new ExpIdsManager();

    public static ExpIdsManager getInstance() {
        return INSTANCE;
    }

    private volatile String mOpenId;

    // The device the experiments are drawn for.
    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    // Asks the experiment service for this device's ids; there is none here, so there are none.
    public void fetch() {
    }

    public boolean isPending() {
        return false;
    }

    public void addPending(Map<String, String> event) {
        DataTracker.send(event);
    }

    public String getExpIds() {
        return null;
    }
}
