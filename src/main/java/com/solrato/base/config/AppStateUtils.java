/*
 * Reads the state from the preferences once, on first use, and caches it in sState. applyState
 * updates both the cache and the stored value, so later reads in this process never go back to the
 * preferences.
 */
package com.solrato.base.config;

import android.content.pm.ApplicationInfo;

import com.brimevex.mall.app.MainApp;
import com.solrato.base.utils.SpUtils;

/**
 * The environment the app talks to: release or test. A debuggable build starts in test, any
 * other in release; a chosen state is kept in the preferences and applied again at start.
 */
public class AppStateUtils {

    public static final int STATE_RELEASE = 0;
    public static final int STATE_TEST = 1;

    private static final String KEY_STATE = "app_env_state";

    private static Integer sState;

    public static int getCurrentState() {
        if (sState == null) {
            // The debuggable default applies only while nothing is stored. For example, a
            // debuggable build with a stored 0 runs in release.
            sState = SpUtils.getInt(KEY_STATE, isDebug() ? STATE_TEST : STATE_RELEASE);
        }
        return sState;
    }

    public static void applyState(int state) {
        sState = state;
        SpUtils.putInt(KEY_STATE, state);
    }

    public static boolean isRelease() {
        return getCurrentState() == STATE_RELEASE;
    }

    /**
     * Whether this build is debuggable (android:debuggable), whatever the environment.
     */
    public static boolean isDebug() {
        return (MainApp.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getEnvironment() {
        return getCurrentState();
    }
}
