/*
 * Thin delegates to the config AppStateUtils; test here means any state other than STATE_RELEASE,
 * not only STATE_TEST.
 */
package com.solrato.base.env;

/**
 * The same environment state under the names the web and IM code use.
 */
public class AppStateUtils {

    public static boolean isReleaseEnv() {
        return com.solrato.base.config.AppStateUtils.isRelease();
    }

    public static boolean isTestEnv() {
        return !com.solrato.base.config.AppStateUtils.isRelease();
    }

    public static boolean isDebugMode() {
        return com.solrato.base.config.AppStateUtils.isDebug();
    }
}
