/*
 * Routes "openSchema" to PageRouter: the scheme is required, the params map is flattened to
 * strings, and the web view's page, pos_id and tdata go along as the referring data before
 * navigating from the real context.
 */
package com.brimevex.mall.webview.process.action;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.scheme.PageRouter;

import java.util.Map;

/**
 * 打开scheme页面: opens an app page (or web link) {scheme} through PageRouter, with {pos_id, tdata,
 * params} and this page as the ref page.
 */
public class OpenSchemaActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "openSchema";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        String scheme = ActionArgs.string(data, "scheme");
        // An empty scheme returns silently; this action never uses the callback.
        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        Map<String, String> params = new ArrayMap<>();
        Object extra = data == null ? null : data.get("params");
        // Only a map is copied; its keys and values go through String.valueOf, so {a: 1, b: null}
        // becomes {"a": "1", "b": "null"}.
        if (extra instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) extra).entrySet()) {
                params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        PageRouter.build(scheme)
                .withPage(webView.getPage())
                .withRefPosId(ActionArgs.string(data, "pos_id"))
                .withRefTData(ActionArgs.string(data, "tdata"))
                .withParams(params)
                .navigate(webView.getRealContext());
    }
}
