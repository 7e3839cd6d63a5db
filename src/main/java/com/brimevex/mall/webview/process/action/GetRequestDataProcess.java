/*
 * Handles "getRequestData": it takes the url value, or the web view's current url when that is
 * absent, asks the web view for the data it holds for that url, and answers from the asynchronous
 * result.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.utils.JsonUtils;

import java.util.Collections;
import java.util.Map;

/**
 * Answers the data requested ahead for the page while it loaded (H5PreRequestHelper): {url} is the
 * page url as it was opened, default the current one. The answer is the data's JSON ({} when none).
 */
public class GetRequestDataProcess implements ActionProcess {

    @Override
    public String action() {
        return "getRequestData";
    }

    @Override
    public void process(final MTWebView webView, Map<String, Object> data, final String callback) {
        String url = ActionArgs.string(data, "url");
        webView.getRequestData(url == null ? webView.getUrl() : url, result -> {
            // The result string is parsed to a generic Object (map, list or value); when parsing
            // gives null, an empty map is answered instead, so the page gets {} rather than null.
            Object json = JsonUtils.fromJson(result, Object.class);
            webView.doCallback(callback, json == null ? Collections.emptyMap() : json);
        });
    }
}
