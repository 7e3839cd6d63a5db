// Stand-in for the maker's sola utils library (com.github.sola.libs.utils.stack): the stack of the app's live activities.
package com.github.sola.libs.utils.stack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the activities through ActivityLifecycleCallbacks, registered on the process's running
 * Application when the manager is used (again when that Application has changed, as when a host
 * starts the app again in the same process); an activity moves to the top when created or resumed
 * and leaves when destroyed.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    private static Application sApplication;

    private final List<Activity> mStack = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        Application app = currentApplication();
        synchronized (ActivityStackManager.class) {
            if (app != null && app != sApplication) {
                if (sApplication != null) {
                    sApplication.unregisterActivityLifecycleCallbacks(INSTANCE);
                }
                synchronized (INSTANCE) {
                    INSTANCE.mStack.clear();
                }
                app.registerActivityLifecycleCallbacks(INSTANCE);
                sApplication = app;
            }
        }
        return INSTANCE;
    }

    public synchronized Activity getTopActivity() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    private synchronized void toTop(Activity activity) {
        mStack.remove(activity);
        mStack.add(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        toTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        toTop(activity);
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
    public synchronized void onActivityDestroyed(Activity activity) {
        mStack.remove(activity);
    }

    private static Application currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Application) app;
        } catch (Exception e) {
            return null;
        }
    }
}
