/*
 * Resolves the distribution channel once from the application's meta-data and keeps it in a static
 * field for every later call. It falls back to "official" when the entry is absent or empty, or
 * when the package lookup fails.
 */
package com.brimevex.mall.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brimevex.mall.app.MainApp;

/**
 * The distribution channel, from the manifest meta-data "CHANNEL" of the application.
 */
public class ChannelUtils {

    private static final String META_CHANNEL = "CHANNEL";
    private static final String DEFAULT_CHANNEL = "official";

    /**
     * null means not resolved yet; once set, it never changes for the life of the process.
     */
    private static String sChannel;

    public static String getChannel() {
        if (sChannel == null) {
            String channel = null;
            try {
                ApplicationInfo info = MainApp.getContext().getPackageManager()
                        .getApplicationInfo(MainApp.getContext().getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    channel = info.metaData.getString(META_CHANNEL);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // An empty value is treated like a missing one; getString also gives null when the
            // meta-data value is not a string.
            sChannel = channel == null || channel.isEmpty() ? DEFAULT_CHANNEL : channel;
        }
        return sChannel;
    }
}
