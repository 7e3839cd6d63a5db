// Stand-in for the Brinotia IM SDK's manager (com.brinotia.im): the maker's IM library and its chat server cannot be had.
// It keeps the user's threads on the device and answers the members the app calls.
package com.brinotia.im;

import java.util.LinkedHashMap;
import java.util.Map;

public class BrinotiaIMManager {

    private static final BrinotiaIMManager INSTANCE = new BrinotiaIMManager();

    /** 会话 id -> 未读消息数 */
    private final Map<String, Integer> mUnreadByThread = new LinkedHashMap<>();

    public static BrinotiaIMManager getInstance() {
        return INSTANCE;
    }

    /** 所有会话的未读消息数之和 (底部消息 Tab 的角标) */
    public synchronized int getUnreadCount() {
        int total = 0;
        for (int count : mUnreadByThread.values()) {
            total += count;
        }
        return total;
    }
}
