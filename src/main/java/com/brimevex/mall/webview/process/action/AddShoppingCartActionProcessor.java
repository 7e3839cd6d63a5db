/*
 * Maps the page's camelCase arguments onto the server's snake_case body, posts it with the page
 * headers, and forwards the server reply to the callback.
 */
package com.brimevex.mall.webview.process.action;

import android.support.v4.util.ArrayMap;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 添加购物车: adds {goodsId, skuId, num (default 1)} to the cart on the server and answers its reply;
 * the cart tab refreshes on its next show.
 */
public class AddShoppingCartActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "addShoppingCart";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        Map<String, Object> body = new ArrayMap<>();
        // Ids go through ActionArgs.string, so an id sent as a number arrives as "123" and not
        // "123.0".
        body.put("goods_id", ActionArgs.string(data, "goodsId"));
        body.put("sku_id", ActionArgs.string(data, "skuId"));
        body.put("num", ActionArgs.integer(data, "num", 1));
        ActionPages.request(ActionPages.api().addCart(ActionPages.headers(webView), body), webView, callback,
                reply -> RefreshCartActionProcessor.refreshCart());
    }
}
