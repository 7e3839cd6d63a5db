/*
 * Reports the upgrade notice first. It then opens the given url, or the market details page of
 * this app's own package when none is given, through OpenOuterSchemeProcessor.view, which also
 * receives the callback.
 */
package com.brimevex.mall.webview.process.action;

import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.utils.AppVersionUtils;
import com.brimevex.mall.utils.ReportDataUtils;

import java.util.Map;

/**
 * app升级 from the page: {version, url (the package download), force}. Opens the download (or the app
 * store page without a url) and reports the confirmed upgrade; answers {"result": 1}, or 0 when
 * nothing could open it.
 */
public class UpgradeActionProcess implements ActionProcess {

    @Override
    public String action() {
        return "upgrade";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        String url = ActionArgs.string(data, "url");
        // Sent before the open, so the report goes out whether the open works or not; force true
        // maps to "force", anything else to "normal".
        ReportDataUtils.reportUpgradeNotify("1", AppVersionUtils.getVersionName(),
                ActionArgs.string(data, "version"), ActionArgs.bool(data, "force") ? "force" : "normal");
        if (TextUtils.isEmpty(url)) {
            // The app's own package name fills the id, so the store page shown is this app's.
            url = "market://details?id=" + webView.getContext().getPackageName();
        }
        OpenOuterSchemeProcessor.view(webView, url, callback);
    }
}
