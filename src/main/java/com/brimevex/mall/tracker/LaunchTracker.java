/*
 * Keeps the start instant of the launch page from SystemClock.elapsedRealtime() and records it as
 * a "log" event through TrackerManager.
 */
package com.brimevex.mall.tracker;

import android.os.SystemClock;

/**
 * 启动耗时: 记下启动页开始的时间
 */
public class LaunchTracker {

    private static final LaunchTracker INSTANCE = new LaunchTracker();

    private long mLaunchStart;

    public static LaunchTracker getInstance() {
        return INSTANCE;
    }

    public void onLaunchStart() {
        mLaunchStart = SystemClock.elapsedRealtime();
        TrackerManager.getInstance().log("==> launch start at " + mLaunchStart);
    }
}
