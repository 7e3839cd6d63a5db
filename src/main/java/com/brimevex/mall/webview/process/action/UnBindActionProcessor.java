package com.brimevex.mall.webview.process.action;

import android.support.v4.util.ArrayMap;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.model.UserInfoModel;

import java.util.Map;

/**
 * 解绑: unbinds {type} ("wechat" or "mobile") on the server and answers its reply; the kept
 * profile is loaded again.
 */
public class UnBindActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "unBind";
    }

    @Override
    public void process(final MTWebView webView, Map<String, Object> data, String callback) {
        Map<String, Object> body = new ArrayMap<>();
        body.put("type", ActionArgs.string(data, "type"));
        ActionPages.request(ActionPages.api().unbind(ActionPages.headers(webView), body), webView, callback,
                reply -> UserInfoModel.getInstance().loadUserInfo(webView.getPage(), null));
    }
}
