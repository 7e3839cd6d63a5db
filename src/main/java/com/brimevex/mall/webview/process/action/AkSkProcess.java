/*
 * Forwards the akSk API call through ActionPages.request with no success hook, so either the
 * server reply or a failure map goes straight to the page.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * Gets the temporary access key / secret key with which the page uploads files (images, videos)
 * to storage itself, from the app API, and answers the API's answer
 * ({code, message, data: {ak, sk, token, expire}}), or {"result": 0, "msg"} when it fails.
 */
public class AkSkProcess implements ActionProcess {

    @Override
    public String action() {
        return "akSk";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        // Nothing from data is sent with the call.
        ActionPages.request(ActionPages.api().akSk(), webView, callback, null);
    }
}
