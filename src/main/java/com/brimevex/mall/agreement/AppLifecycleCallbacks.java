/*
 * Counts the app's started pages to report when the app comes to the foreground and when it goes
 * to the background.
 */
package com.brimevex.mall.agreement;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.brimevex.mall.utils.ReportDataUtils;

/**
 * Reports the app's switches between foreground and background: the first page started brings
 * the app to the foreground, the last page stopped sends it to the background. Registered once
 * the user has agreed.
 */
class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private int mStartedCount;

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count. Only the start that lifts the count from 0 to
        // 1 reports the foreground.
        if (mStartedCount++ == 0) {
            ReportDataUtils.onAppForeground(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Android starts the next page before it stops the previous one, so moving between pages
        // never lets the count reach 0. For example, A start gives 1, B start gives 2, A stop
        // gives 1, and B stop gives 0, which reports the background. The check for a count above
        // zero drops stops of pages started before registration, so the count never goes negative.
        if (mStartedCount > 0 && --mStartedCount == 0) {
            ReportDataUtils.onAppBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
