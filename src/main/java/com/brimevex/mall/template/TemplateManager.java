/*
 * Registers the system params that ReactView templates may use, namely a fixed platform value and
 * the installed versionName; init() needs MainApp.getContext() to be set.
 */
package com.brimevex.mall.template;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brimevex.mall.app.MainApp;
import com.tujin.base.view.react.ReactView;

/**
 * The values every dynamic template may name besides its own params: the app's platform and
 * version (the start adds its channel).
 */
public class TemplateManager {

    private static final TemplateManager sInstance = new TemplateManager();

    public static TemplateManager getInstance() {
        return sInstance;
    }

    public void init() {
        Context context = MainApp.getContext();
        ReactView.addSysParam("platform", "54");
        try {
            // Uses the versionName of the app's own package as the package manager lists it; a
            // failed lookup leaves app_ver unset.
            ReactView.addSysParam("app_ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
            // The app's own package is always there.
        }
    }
}
