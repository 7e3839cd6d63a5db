/*
 * Converts the whole data map into a BindEvent by a JSON round trip, so Gson maps its keys onto
 * the BindEvent fields, then registers it with the web view's event helper; nothing is answered.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.webview.H5BindEventHelper;

import java.util.Map;

/**
 * 绑定事件: the page binds a handler to a native event ({event: back | order_update | goods_collect_update |
 * pullToRefresh, handler}); H5BindEventHelper calls the handler when the event comes.
 */
public class BindActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "bind";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        H5BindEventHelper helper = webView.getH5BindEventHelper();
        // Without a helper or without data, the bind is ignored silently.
        if (helper != null && data != null) {
            helper.bindEvent(JsonUtils.fromJson(JsonUtils.toJson(data), H5BindEventHelper.BindEvent.class));
        }
    }
}
