/*
 * Converts the page's dp size to pixels with the screen density and resizes the web view, ignoring
 * any size that comes out as zero or less.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 改变webview大小: {width, height} in CSS px (dp); {exact: 1} sets both, otherwise the current width
 * is kept with the given aspect ratio.
 */
public class ChangeWebViewSizeProcess implements ActionProcess {

    @Override
    public String action() {
        return "changeWebViewSize";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        float density = webView.getResources().getDisplayMetrics().density;
        // Each integer is scaled and then truncated: a width of 360 at density 2.75 gives 990 px,
        // while a missing or negative side skips the resize.
        int width = (int) (ActionArgs.integer(data, "width", 0) * density);
        int height = (int) (ActionArgs.integer(data, "height", 0) * density);
        if (width > 0 && height > 0) {
            webView.setViewSize(width, height, ActionArgs.bool(data, "exact"));
        }
    }
}
