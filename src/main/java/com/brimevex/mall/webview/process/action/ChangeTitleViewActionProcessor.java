/*
 * Forwards the three style strings unchanged to changeTitleView, which handles parsing and
 * defaults; a missing key arrives as null, and nothing is answered.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 改变标题栏样式: {bgImage (url), bgColor, txtColor ("#rrggbb")}; empty values restore the default.
 */
public class ChangeTitleViewActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "changeTitleView";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        webView.changeTitleView(ActionArgs.string(data, "bgImage"), ActionArgs.string(data, "bgColor"),
                ActionArgs.string(data, "txtColor"));
    }
}
