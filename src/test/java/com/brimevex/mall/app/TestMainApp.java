/*
 * Replaces the app's Application for Robolectric. Before MainApp's own startup it restores the
 * files a previous launcher process stored, turns off the X5 SDK's server requests through the
 * SDK's own settings, and disables Bugly through application meta-data. It then runs
 * super.onCreate and, last of all, points ARouter's static context at this instance. The order
 * matters: the X5 settings and the Bugly meta-data have to be in place before the app's init reads
 * them, and the ARouter field is written after that init so that whatever the init set is
 * replaced.
 */
package com.brimevex.mall.app;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.tencent.smtt.sdk.QbSdk;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The Application Robolectric uses in place of MainApp (found by its Test- name) for every test and the launcher.
 * The host has no network: the X5 SDK's own switch stops its server calls (the page-view report to its log
 * server when a WebView with finished pages is detached, the core-update query with its getprop run after
 * onPageFinished, the event log report). Nothing changes on a phone. ARouter keeps the Application of its first
 * init, while each test has a new one: it is pointed at this one, as a phone's one process would have it.
 * A new process of the launcher's app (after its @restart) first finds the files the last one stored.
 */
public class TestMainApp extends MainApp {

    @Override
    public void onCreate() {
        try {
            // An IOException here stops the app from starting at all, so tests never run without
            // the stored files.
            com.brimevex.mall.AppLauncher.restoreStoredFiles(this);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> settings = new HashMap<>();
        settings.put(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, "false");
        QbSdk.initTbsSettings(settings);
        disableBugly();
        super.onCreate();
        // _ARouter is loaded by name through this Application's class loader, and its mContext
        // field is then set by reflection.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(),
                "com.alibaba.android.arouter.launcher._ARouter"), "mContext", this);
    }

    // Bugly's own off switch, the application meta-data BUGLY_DISABLE naming it, as a manifest
    // would set it: its init (after the user's consent) then starts nothing.
    private void disableBugly() {
        // Robolectric's shadow hands out the package's mutable info, so meta-data written here is
        // seen by later lookups of this package's application info, as if a manifest had declared
        // it.
        ApplicationInfo info = Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo;
        // metaData is null when no meta-data was declared, so a Bundle is created before the key
        // is written.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("BUGLY_DISABLE", "bugly");
    }
}
