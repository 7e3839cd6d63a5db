/*
 * Handles "refreshDisable" by calling disableRefresh on the web view; "refreshEnable" undoes it,
 * and no answer is sent.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 刷新禁用: turns pull to refresh off.
 */
public class RefreshDisableProcessor implements ActionProcess {

    @Override
    public String action() {
        return "refreshDisable";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        webView.disableRefresh();
    }
}
