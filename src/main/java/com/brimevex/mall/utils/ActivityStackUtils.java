/*
 * Mirrors live activities in a static list fed by lifecycle callbacks: creation appends, resuming
 * moves an activity to the end and destruction removes it, so the last entry is the most recently
 * resumed live activity.
 */
package com.brimevex.mall.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in start order, kept from the activity lifecycle callbacks.
 */
public class ActivityStackUtils {

    /**
     * Not synchronized; the callbacks that touch it run on the main thread.
     */
    private static final List<Activity> sActivities = new ArrayList<>();

    public static void init(Application application) {
        // A new Application starts with none (a host may start the app again in the same process).
        sActivities.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The resumed activity becomes the top one.
                sActivities.remove(activity);
                // With A then B created, returning to A moves A after B, so A becomes the top.
                sActivities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sActivities.remove(activity);
            }
        });
    }

    public static Activity getTopActivity() {
        // Null before the first activity is created or after all have been destroyed.
        return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
    }

    public static void finishAllActivities() {
        // Iterates over a copy because finishing leads to onActivityDestroyed removing entries
        // from the list.
        for (Activity activity : new ArrayList<>(sActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once, so the later destroy callbacks find nothing to remove.
        sActivities.clear();
    }
}
