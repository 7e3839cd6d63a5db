package com.brimevex.mall.webview.process.action;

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
        OpenOuterSchemeProcessor.view(webView, "market://details?id=" + webView.getContext().getPackageName(), callback);
    }
}
