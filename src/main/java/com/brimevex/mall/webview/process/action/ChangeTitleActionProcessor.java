/*
 * Forwards icon, title and reverse to setPageTitle; reverse accepts true, a non-zero number, "1"
 * or "true", and anything else, including a missing key, reads false.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 改变标题: {title, icon (url shown before the title), reverse}.
 */
public class ChangeTitleActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "changeTitle";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        webView.setPageTitle(ActionArgs.string(data, "icon"), ActionArgs.string(data, "title"),
                ActionArgs.bool(data, "reverse"));
    }
}
