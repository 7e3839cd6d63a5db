/*
 * Sets up the app-wide singletons in onCreate and serves two lookups. getService builds a new
 * floating-banner manager on each call, while getManager returns one UpdateManager that lasts as
 * long as the process. The static getContext and getSharePrefer rely on onCreate having run.
 */
package com.brimevex.mall.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.brimevex.mall.MtApplication;
import com.brimevex.mall.agreement.StartupManager;
import com.brimevex.mall.manager.ManagerProvider;
import com.brimevex.mall.manager.UpdateManager;
import com.brimevex.mall.component.ActivityFloatManager;
import com.brimevex.mall.utils.ActivityStackUtils;
import com.solrato.base.router.RouteTable;
import com.solrato.base.utils.NetWorkStateObserver;

/**
 * The application: the app-wide context, the app's SharedPreferences and its managers. It hands
 * out the pages' floating banner ("ACTIVITY_FLOAT_MANAGER").
 */
public class MainApp extends Application implements ManagerProvider, AppServiceProvider {

    private static final String SP_NAME = "mt_app_sp";

    private static MainApp sInstance;

    private final UpdateManager mUpdateManager = new UpdateManager();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code started below can already call getContext or
        // getSharePrefer.
        sInstance = this;
        ActivityStackUtils.init(this);
        RouteTable.init(this);
        // Both start nothing until the user has agreed (AgreementManager starts them then).
        MtApplication.initComponents();
        StartupManager.getInstance().onCreate(this);
        NetWorkStateObserver.register(this);
    }

    @Override
    public void onTerminate() {
        StartupManager.getInstance().terminate();
        super.onTerminate();
    }

    @Override
    public Object getService(Context context, String name) {
        if ("ACTIVITY_FLOAT_MANAGER".equals(name)) {
            // A new manager for each call, bound to the context that asks, so two pages share no
            // banner state.
            return new ActivityFloatManager(context);
        }
        return null;
    }

    public static MainApp getContext() {
        return sInstance;
    }

    public static SharedPreferences getSharePrefer() {
        // Throws NullPointerException if called before onCreate, because sInstance is still null
        // then.
        return sInstance.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The app's managers by name: "UPDATE_MANAGER".
     */
    @Override
    public Object getManager(Context context, String name) {
        // Every call returns the same instance, whatever context is passed.
        return "UPDATE_MANAGER".equals(name) ? mUpdateManager : null;
    }
}
