/*
 * Logs the three launch phases through TrackerManager; the methods do nothing else, so their order
 * shows only in the log.
 */
package com.brimevex.mall.init;

import android.app.Activity;

import com.brimevex.mall.tracker.TrackerManager;

/**
 * 启动页上的初始化阶段: prepare → start → attach. 这个版本的初始化都在 StartupManager 里 (同意协议后),
 * 这里只记下各阶段
 */
public class InitManager {

    private static final InitManager INSTANCE = new InitManager();

    public static InitManager getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the activity's simple class name; a null activity throws here.
     */
    public void prepare(Activity activity) {
        TrackerManager.getInstance().log("==> init prepare:" + activity.getClass().getSimpleName());
    }

    public void start() {
        TrackerManager.getInstance().log("==> init start");
    }

    public void attach(Activity activity) {
        TrackerManager.getInstance().log("==> init attach:" + activity.getClass().getSimpleName());
    }
}
