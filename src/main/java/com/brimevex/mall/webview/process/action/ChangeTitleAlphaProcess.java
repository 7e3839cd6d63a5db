/*
 * Applies a title alpha sent by the page; the default of -1 means that a missing or unreadable
 * titleAlpha changes nothing.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 改变标题透明度: {titleAlpha}: 0 (transparent) to 100 (read back with getData "titleAlpha").
 * From then on scrolling no longer changes it.
 */
public class ChangeTitleAlphaProcess implements ActionProcess {

    @Override
    public String action() {
        return "changeTitleAlpha";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        int alpha = ActionArgs.integer(data, "titleAlpha", -1);
        // 0 passes this check, so a page can make the title fully transparent.
        if (alpha >= 0) {
            webView.changeTitleAlpha(alpha);
        }
    }
}
