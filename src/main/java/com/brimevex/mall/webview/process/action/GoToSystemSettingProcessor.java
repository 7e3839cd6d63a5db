/*
 * Handles "goToSystemSetting" by passing the web view's real context to
 * PermissionUtils.openPermissionSettings; the data is ignored and no answer is sent to the page.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.utils.PermissionUtils;

import java.util.Map;

/**
 * 跳转系统设置: opens the app's system settings (permissions, notifications).
 */
public class GoToSystemSettingProcessor implements ActionProcess {

    @Override
    public String action() {
        return "goToSystemSetting";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        PermissionUtils.openPermissionSettings(webView.getRealContext());
    }
}
