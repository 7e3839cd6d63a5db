/*
 * Ties error reporting to the release state that AppStateUtils reports, checked anew on each call.
 */
package com.solrato.base.utils;

import com.solrato.base.config.AppStateUtils;

/**
 * Caught errors go to the exception reporter only in release builds; debug and test builds
 * keep them in the log.
 */
public class ErrorReportSwitch {

    public static boolean isEnabled() {
        return AppStateUtils.isRelease();
    }
}
