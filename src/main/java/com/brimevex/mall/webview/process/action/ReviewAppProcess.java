package com.brimevex.mall.webview.process.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * app评价: opens the app's page in the app store; answers {"result": 1}, or 0 without an app store.
 */
public class ReviewAppProcess implements ActionProcess {

    @Override
    public String action() {
        return "reviewApp";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + webView.getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int result = 1;
        try {
            webView.getRealContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            result = 0;
        }
        webView.doCallback(callback, ActionArgs.result(result));
    }
}
