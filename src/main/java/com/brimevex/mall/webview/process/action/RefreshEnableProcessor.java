/*
 * Handles "refreshEnable" by calling enableRefresh on the web view, the counterpart of
 * "refreshDisable"; data and callback are not used.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 刷新启用: turns pull to refresh on.
 */
public class RefreshEnableProcessor implements ActionProcess {

    @Override
    public String action() {
        return "refreshEnable";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        webView.enableRefresh();
    }
}
