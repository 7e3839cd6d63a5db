/*
 * Keeps one paused pay page in static fields. payRecordPause fills them and sends
 * pay_window_pause; clean sends pay_window_back with the time away and empties them. A clean with
 * nothing recorded only resets, and a second pause before clean overwrites the first.
 */
package com.brimevex.mall.webview.report;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.brimevex.mall.utils.ReportDataUtils;
import com.report.ReportPage;

/**
 * Reports how long a pay page (url path containing "pay") was left for the pay window (WeChat,
 * Alipay ...): the browser records its pause, and its next resume reports the time away.
 */
public class PayWindowUtils {
    private static String pausedUrl;
    private static ReportPage pausedPage;
    private static long pauseTime;

    public static void payRecordPause(Activity activity, String url, ReportPage page) {
        // A finishing activity records nothing, and neither does a url whose path lacks "pay".
        if (activity == null || activity.isFinishing() || !isPayPage(url)) {
            return;
        }
        pausedUrl = url;
        pausedPage = page;
        pauseTime = System.currentTimeMillis();
        ReportDataUtils.builder().setAction("pay_window_pause").withPage(page).setExt1(url).send();
    }

    public static void clean() {
        if (pausedUrl != null) {
            // ext2 is the time away in ms: paused at 1000 and cleaned at 4500 gives "3500".
            ReportDataUtils.builder().setAction("pay_window_back").withPage(pausedPage).setExt1(pausedUrl)
                    .setExt2(String.valueOf(System.currentTimeMillis() - pauseTime)).send();
        }
        // Reset in every case, so a later clean without a new pause reports nothing.
        pausedUrl = null;
        pausedPage = null;
        pauseTime = 0;
    }

    private static boolean isPayPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        // Only the path is checked, ignoring case: /order/PayResult matches, while "pay" only in
        // the host or query does not.
        return path != null && path.toLowerCase().contains("pay");
    }
}
