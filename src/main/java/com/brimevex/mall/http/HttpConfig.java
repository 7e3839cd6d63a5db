/*
 * Builds the User-Agent string on the first call from the OS release, the device model and
 * AppVersionUtils' version name, then returns the cached copy; userAgent() is an alias.
 */
package com.brimevex.mall.http;

import android.os.Build;

import com.brimevex.mall.utils.AppVersionUtils;

/**
 * The User-Agent of the app's requests and of its web views: a mobile browser agent with the app's
 * name and version at the end, so that the H5 pages know they run in the app.
 */
public class HttpConfig {
    private static String sUserAgent;

    public static String getUserAgent() {
        // Computed once; later calls return the same string without reading Build again.
        if (sUserAgent == null) {
            sUserAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + ") AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36 shoppingcat/"
                    + AppVersionUtils.getVersionName();
        }
        return sUserAgent;
    }

    public static String userAgent() {
        return getUserAgent();
    }
}
