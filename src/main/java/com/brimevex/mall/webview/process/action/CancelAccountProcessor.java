/*
 * Runs the inherited logOut handling with the same arguments and callback, then closes the page
 * that holds the web view.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 注销账号: the page has cancelled the account on the server; the app logs out as for "logOut" and
 * closes the page.
 */
public class CancelAccountProcessor extends LogOutProcessor {

    @Override
    public String action() {
        return "cancelAccount";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        super.process(webView, data, callback);
        webView.closePage();
    }
}
