/*
 * Turns the page's data map into a BindEvent by a JSON round trip (toJson, then fromJson) and
 * passes it to the web view's H5BindEventHelper.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.webview.H5BindEventHelper;

import java.util.Map;

/**
 * 解绑: the page drops a binding ({event, handler}), or every binding of the event when no handler is given.
 */
public class UnBindActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "unBind";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        H5BindEventHelper helper = webView.getH5BindEventHelper();
        // With no helper or no data nothing happens, and in neither case is the callback answered.
        if (helper != null && data != null) {
            helper.unbindEvent(JsonUtils.fromJson(JsonUtils.toJson(data), H5BindEventHelper.BindEvent.class));
        }
    }
}
