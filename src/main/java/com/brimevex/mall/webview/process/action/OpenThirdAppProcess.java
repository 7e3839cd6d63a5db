/*
 * Starts another app through its PackageManager launch intent and answers whether an intent was
 * found.
 */
package com.brimevex.mall.webview.process.action;

import android.content.Intent;
import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 跳转第三方: starts the installed app {packageName}; answers {"result": 1} when it was started,
 * 0 when it is not installed.
 */
public class OpenThirdAppProcess implements ActionProcess {

    @Override
    public String action() {
        return "openThirdApp";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        String packageName = ActionArgs.string(data, "packageName");
        // An empty name skips the lookup; getLaunchIntentForPackage returns null when the package
        // is not installed or has no launcher activity, and that null decides both the start and
        // the answer.
        Intent intent = TextUtils.isEmpty(packageName) ? null
                : webView.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webView.getRealContext().startActivity(intent);
        }
        webView.doCallback(callback, ActionArgs.result(intent != null ? 1 : 0));
    }
}
