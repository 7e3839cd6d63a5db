package com.brimevex.mall.webview.process.action;

import android.content.Intent;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 绑定手机号: opens the bind-mobile screen; when it closes the profile is loaded again and answered
 * as for "userInfoUpdate".
 */
public class BindActionProcessor implements ActionProcess {

    private static final int REQUEST_BIND = 0x6b01;

    @Override
    public String action() {
        return "bind";
    }

    protected String screen() {
        return "com.brimevex.mall.activity.BindMobileAfterLoginActivity";
    }

    protected int requestCode() {
        return REQUEST_BIND;
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, final String callback) {
        Intent intent = ActionPages.intentOfClass(webView.getRealContext(), screen());
        if (intent == null || !ActionPages.startForResult(webView, intent, requestCode(),
                (view, result, resultCode) -> UserInfoUpdateActionProcessor.reloadProfile(view, callback))) {
            webView.doCallback(callback, ActionPages.fail("no page " + screen()));
        }
    }
}
