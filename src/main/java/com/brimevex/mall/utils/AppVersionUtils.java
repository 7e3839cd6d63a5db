/*
 * Reads the installed package's versionName through the app context's package manager, and returns
 * "" rather than null.
 */
package com.brimevex.mall.utils;

import android.content.pm.PackageManager;

import com.brimevex.mall.app.MainApp;

public class AppVersionUtils {

    /**
     * The versionName of the installed app, from the manifest.
     */
    public static String getVersionName() {
        try {
            String name = MainApp.getContext().getPackageManager()
                    .getPackageInfo(MainApp.getContext().getPackageName(), 0).versionName;
            // A manifest without versionName gives null here, which becomes "" just as a failed
            // lookup does.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
