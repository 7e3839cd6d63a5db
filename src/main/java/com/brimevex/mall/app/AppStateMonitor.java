/*
 * A single shared instance registers itself for activity callbacks through start(). It does
 * nothing until MainApp has set its instance. Only onActivityDestroyed acts, and it reads
 * ActivityStackUtils to decide whether the last page is gone.
 */
package com.brimevex.mall.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.brimevex.mall.utils.ActivityStackUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.solrato.entity.AppEvents;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches whether the app still has a page. When the user closes the last one (back out of the
 * app) while the process lives on, the leave is reported ("app_back") and AppDiedEvent tells the
 * app's caches that the app is gone, so the next start reads them again.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

    private static final AppStateMonitor sInstance = new AppStateMonitor();

    /**
     * The application the callbacks are registered with. It lets a repeated start change nothing,
     * and lets a different application take the callbacks instead of doubling them.
     */
    private Application mApplication;

    public static AppStateMonitor getInstance() {
        return sInstance;
    }

    /**
     * Watches the pages of the running Application; a second call for the same one changes
     * nothing.
     */
    public synchronized void start() {
        Application application = MainApp.getContext();
        // The application is null if MainApp.onCreate has not run yet. A later call can still
        // register.
        if (application == null || application == mApplication) {
            return;
        }
        if (mApplication != null) {
            // Moving the registration keeps a single set of callbacks, so each page closed is
            // reported only once.
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The app's page stack (ActivityStackUtils, told first) is empty. A page destroyed for a
        // configuration change comes back at once: the app is not left.
        if (ActivityStackUtils.getTopActivity() == null && activity.isFinishing()) {
            // Runs for every time the last page closes, so leaving and coming back while the
            // process lives reports a new leave each time.
            ReportDataUtils.onAppBack();
            EventBus.getDefault().post(new AppEvents.AppDiedEvent());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
}
