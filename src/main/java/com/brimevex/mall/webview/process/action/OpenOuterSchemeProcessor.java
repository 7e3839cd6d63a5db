/*
 * Handles "openOuterScheme" by passing the scheme value to view, which ReviewAppProcess also calls
 * with an app store link.
 */
package com.brimevex.mall.webview.process.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * Opens a link of another app {scheme} (ACTION_VIEW); answers {"result": 1} when an app took it, else 0.
 */
public class OpenOuterSchemeProcessor implements ActionProcess {

    @Override
    public String action() {
        return "openOuterScheme";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        view(webView, ActionArgs.string(data, "scheme"), callback);
    }

    /** Opens the link (ACTION_VIEW) and answers {"result": 1} when an app took it, else 0. */
    static void view(MTWebView webView, String link, String callback) {
        // The result starts at 0, so an empty or null link answers 0 without trying to start
        // anything.
        int result = 0;
        if (!TextUtils.isEmpty(link)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // NEW_TASK is required by Android when startActivity is called from a context that is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                webView.getRealContext().startActivity(intent);
                result = 1;
            } catch (ActivityNotFoundException e) {
                result = 0;
            }
        }
        webView.doCallback(callback, ActionArgs.result(result));
    }
}
