/*
 * Delegates entirely to MTWebView.back with true and never answers the callback, so a page should
 * not wait on one.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 返回按钮: goes back in the page history, or closes the page at its first entry. Sent as a gesture
 * back so that the back event is not handed to the page again.
 */
public class BackActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "back";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        webView.back(true);
    }
}
