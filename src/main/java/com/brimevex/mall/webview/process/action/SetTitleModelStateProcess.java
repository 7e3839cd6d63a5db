/*
 * Passes the titleModelState string from the page's data straight to the web view's
 * changeModelState, which decides what each value does.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 设置标题透明模式的颜色: {titleModelState}: "0" light, "1" dark (read back with getData "titleModelState").
 */
public class SetTitleModelStateProcess implements ActionProcess {

    @Override
    public String action() {
        return "setTitleModelState";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        webView.changeModelState(ActionArgs.string(data, "titleModelState"));
    }
}
