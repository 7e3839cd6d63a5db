/*
 * Marks the shopping cart page for a refresh by posting a PageNeedRefreshEvent for
 * "shopping_cart", then answers 1.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.helper.EventBusHelper;

import java.util.Map;

/**
 * 刷新购物车: marks the cart tab (page "shopping_cart") for a refresh.
 */
public class RefreshCartActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "refreshCart";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        refreshCart();
        webView.doCallback(callback, ActionArgs.result(1));
    }

    /**
     * Static and package-private, so other actions in this package can call it without a web view
     * or a callback.
     */
    static void refreshCart() {
        EventBusHelper.post(new PageNeedRefreshActionProcess.PageNeedRefreshEvent("shopping_cart"));
    }
}
