/*
 * Ordered so the login in LoginAndRefreshTokenModel and the profile in UserInfoModel are both
 * cleared before the LogoutEvent is posted to subscribers.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.model.UserInfoModel;

import java.util.Map;

/**
 * 退出登录: drops the login and the kept profile and tells the pages (LogoutEvent).
 */
public class LogOutProcessor implements ActionProcess {

    @Override
    public String action() {
        return "logOut";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        LoginAndRefreshTokenModel.getInstance().logout();
        UserInfoModel.getInstance().setUserProfile(null);
        EventBusHelper.post(new LoginActivity.LoginEvents.LogoutEvent());
        // The answer does not depend on what logout did; it is always 1.
        webView.doCallback(callback, ActionArgs.result(1));
    }
}
