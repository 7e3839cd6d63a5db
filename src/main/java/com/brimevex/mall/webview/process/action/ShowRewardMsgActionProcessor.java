/*
 * Shows a non-empty msg as a success toast and answers 1. A missing or empty msg shows nothing and
 * answers 0.
 */
package com.brimevex.mall.webview.process.action;

import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.utils.ToastUtils;

import java.util.Map;

/**
 * 显示奖励消息: shows the reward message {msg} to the user.
 */
public class ShowRewardMsgActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "showRewardMsg";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        String msg = ActionArgs.string(data, "msg");
        // isEmpty is true for null and for zero length; a msg of spaces alone still counts and is
        // shown.
        if (TextUtils.isEmpty(msg)) {
            webView.doCallback(callback, ActionArgs.result(0));
            return;
        }
        ToastUtils.showSuccess(msg);
        webView.doCallback(callback, ActionArgs.result(1));
    }
}
