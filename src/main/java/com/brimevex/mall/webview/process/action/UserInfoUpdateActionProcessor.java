/*
 * Ignores the page's data and reloads the profile through UserInfoModel, answering from the
 * listener. reloadProfile is static and package-visible, so other actions in this package can call
 * the same reload-and-answer path.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.entity.UserProfile;
import com.brimevex.mall.listener.ResponseListener;
import com.brimevex.mall.model.UserInfoModel;

import java.util.Map;

/**
 * 用户信息更新: the page changed the user's data; the app loads the profile again and answers
 * {"result": 1, "data": profile data}.
 */
public class UserInfoUpdateActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "userInfoUpdate";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        reloadProfile(webView, callback);
    }

    static void reloadProfile(final MTWebView webView, final String callback) {
        // The web view's report page goes with the request, and the page is answered only when the
        // listener is called.
        UserInfoModel.getInstance().loadUserInfo(webView.getPage(), new ResponseListener<UserProfile>() {
            @Override
            public void onSuccess(int statusCode, UserProfile response) {
                Map<String, Object> result = ActionArgs.result(1);
                // Only response.getData() goes to the page, under "data".
                result.put("data", response.getData());
                webView.doCallback(callback, result);
            }

            @Override
            public void onFailure(Throwable error) {
                // A failure answer carries the throwable's message, which may be null.
                webView.doCallback(callback, ActionPages.fail(error.getMessage()));
            }
        });
    }
}
