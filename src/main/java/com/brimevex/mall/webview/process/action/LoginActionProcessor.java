/*
 * Answers "login" in one of three ways: at once with 1 when someone is already logged in, with a
 * failure when the login path gives no intent, or later when a LoginSuccessEvent arrives after the
 * login page was started. The late answer goes through BaseActionProcess's callback, and the event
 * bus registration is what ties that event back to this instance.
 */
package com.brimevex.mall.webview.process.action;

import android.content.Intent;

import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * 页面登录: opens the login page (/app_support/login) unless somebody is logged in, and answers
 * {"result": 1} once the login succeeded (LoginSuccessEvent).
 */
public class LoginActionProcessor extends BaseActionProcess {

    static final String LOGIN_PATH = "/app_support/login";

    @Override
    public String action() {
        return "login";
    }

    @Override
    protected void onProcess(MTWebView webView, Map<String, Object> data, String callback) {
        if (LoginAndRefreshTokenModel.getInstance().getIsLogin()) {
            callback(ActionArgs.result(1));
            return;
        }
        Intent intent = ActionPages.intentOf(webView.getRealContext(), LOGIN_PATH);
        if (intent == null) {
            callback(ActionPages.fail("no page " + LOGIN_PATH));
            return;
        }
        // Registering before the page starts means a success event posted while the page opens is
        // not missed.
        EventBusHelper.register(this);
        ActionPages.start(webView.getRealContext(), intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginActivity.LoginEvents.LoginSuccessEvent event) {
        // Unregistering first keeps a later LoginSuccessEvent from answering the same request
        // twice.
        EventBusHelper.unregister(this);
        callback(ActionArgs.result(1));
    }

    @Override
    public void release() {
        EventBusHelper.unregister(this);
        super.release();
    }
}
