/*
 * Sends the app-open report and then records the installed version code in preferences.
 */
package com.brimevex.mall.info.report;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.model.DeepLinkModel;
import com.brimevex.mall.utils.ChannelUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.solrato.base.utils.SpUtils;

/**
 * Reports each start of the app once: its channel and whether it is the first open since install
 * (DeepLinkModel.firstOpenApp). The version is then kept as "open_app_version", so later starts
 * are no first open.
 */
public class InfoReporter {

    /**
     * Eager singleton; start keeps no state of its own, so each call sends another report.
     */
    private static final InfoReporter sInstance = new InfoReporter();

    public static InfoReporter getInstance() {
        return sInstance;
    }

    public void start() {
        ReportDataUtils.builder()
                .setAction("app.open")
                .setExt1(ChannelUtils.getChannel())
                .setExt2(DeepLinkModel.firstOpenApp ? "1" : "0")
                .send();
        // Written after the report is sent; on a lookup failure versionCode gives 1, so a value is
        // always stored.
        SpUtils.putInt("open_app_version", versionCode(MainApp.getContext()));
    }

    /**
     * Reads the versionCode of the app's own package from the package manager.
     */
    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always there; 1 still marks it opened.
            return 1;
        }
    }
}
