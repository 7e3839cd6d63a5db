/*
 * Overrides only onProcess of LoginActionProcessor. A logged-in user gets updateToken(true) and an
 * answer of 1; otherwise the parent's login flow runs with the same data and callback.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;

import java.util.Map;

/**
 * token 过期: the page's token was refused. A login gets a new token (a refresh the server refuses
 * ends the login); without a login the login page opens as for "login".
 */
public class TokenExpiredActionProcessor extends LoginActionProcessor {

    @Override
    public String action() {
        return "tokenExpired";
    }

    @Override
    protected void onProcess(MTWebView webView, Map<String, Object> data, String callback) {
        LoginAndRefreshTokenModel model = LoginAndRefreshTokenModel.getInstance();
        if (model.getIsLogin()) {
            model.updateToken(true);
            // Sent as soon as updateToken returns, not when a new token is known.
            callback(ActionArgs.result(1));
        } else {
            super.onProcess(webView, data, callback);
        }
    }
}
