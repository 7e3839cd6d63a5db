/*
 * Passes modelStyle through ActionArgs.string, so a number 1 sent by the page arrives as "1", and
 * lets the web view apply it; nothing is answered.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 改变模式样式: {modelStyle}: "0" normal, "1" immersion, "2" mini program, "3" no title
 * (read back with getData "modelStyle").
 */
public class ChangeModelStyleProcess implements ActionProcess {

    @Override
    public String action() {
        return "changeModelStyle";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        webView.changeModelStyle(ActionArgs.string(data, "modelStyle"));
    }
}
