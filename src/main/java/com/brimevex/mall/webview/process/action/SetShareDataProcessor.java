/*
 * Stores the page's whole data map per web view in a static map. ShareActionProcessor reads it
 * through shareDataOf when a share comes without data.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 设置分享数据: keeps {title, desc, url} of the page for a later "share" without data.
 */
public class SetShareDataProcessor implements ActionProcess {

    /**
     * Weak keys: an entry goes once its web view is no longer reachable elsewhere, so the static
     * map does not keep closed pages.
     */
    private static final Map<MTWebView, Map<String, Object>> sShareData = new WeakHashMap<>();

    @Override
    public String action() {
        return "setShareData";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        // A later call replaces the earlier entry, and the map is kept as given, not copied.
        sShareData.put(webView, data);
        webView.doCallback(callback, ActionArgs.result(1));
    }

    static Map<String, Object> shareDataOf(MTWebView webView) {
        return sShareData.get(webView);
    }
}
