/*
 * Opens the bind screen by class name for a result; whatever result code comes back, the profile
 * is reloaded and answered to the page.
 */
package com.brimevex.mall.webview.process.action;

import android.content.Intent;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 绑定微信: opens the bind-WeChat screen; when it closes the profile is loaded again and answered as for
 * "userInfoUpdate".
 */
public class BindWxActionProcessor implements ActionProcess {

    private static final String SCREEN = "com.brimevex.mall.activity.BindWeChatAfterLoginActivity";
    private static final int REQUEST_BIND_WX = 0x6b02;

    @Override
    public String action() {
        return "bindWx";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, final String callback) {
        Intent intent = ActionPages.intentOfClass(webView.getRealContext(), SCREEN);
        // An unknown class and a web view with nothing to start from both end in the same "no
        // page" failure; startForResult is tried only when the intent exists.
        if (intent == null || !ActionPages.startForResult(webView, intent, REQUEST_BIND_WX,
                (view, result, resultCode) -> UserInfoUpdateActionProcessor.reloadProfile(view, callback))) {
            webView.doCallback(callback, ActionPages.fail("no page " + SCREEN));
        }
    }
}
