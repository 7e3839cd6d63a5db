/*
 * Calls closePage directly, skipping the back history, and never answers the callback.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * Closes the page holding the web view at once, whatever its history.
 */
public class CloseModelActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "closeModel";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        webView.closePage();
    }
}
