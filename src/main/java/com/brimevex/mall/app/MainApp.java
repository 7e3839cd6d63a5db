package com.brimevex.mall.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.brimevex.mall.utils.ActivityStackUtils;
import com.solrato.base.router.RouteTable;
import com.solrato.base.utils.NetWorkStateObserver;

/**
 * The application: the app-wide context and the app's SharedPreferences.
 */
public class MainApp extends Application {

    private static final String SP_NAME = "mt_app_sp";

    private static MainApp sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ActivityStackUtils.init(this);
        RouteTable.init(this);
        NetWorkStateObserver.register(this);
    }

    public static MainApp getContext() {
        return sInstance;
    }

    public static SharedPreferences getSharePrefer() {
        return sInstance.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
