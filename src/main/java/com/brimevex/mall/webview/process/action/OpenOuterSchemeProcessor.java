package com.brimevex.mall.webview.process.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * Opens a link of another app {scheme} (ACTION_VIEW); answers {"result": 1} when an app took it, else 0.
 */
public class OpenOuterSchemeProcessor implements ActionProcess {

    @Override
    public String action() {
        return "openOuterScheme";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        String scheme = ActionArgs.string(data, "scheme");
        int result = 0;
        if (!TextUtils.isEmpty(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                webView.getRealContext().startActivity(intent);
                result = 1;
            } catch (ActivityNotFoundException e) {
                result = 0;
            }
        }
        webView.doCallback(callback, ActionArgs.result(result));
    }
}
