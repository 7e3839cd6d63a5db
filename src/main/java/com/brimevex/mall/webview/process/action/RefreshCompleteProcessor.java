/*
 * Handles "refreshComplete" by telling the web view to finish its pull to refresh; data and
 * callback are not used.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 刷新完成: the page has reloaded its data after a pull to refresh.
 */
public class RefreshCompleteProcessor implements ActionProcess {

    @Override
    public String action() {
        return "refreshComplete";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        webView.finishRefresh();
    }
}
