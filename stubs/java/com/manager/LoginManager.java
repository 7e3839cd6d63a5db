// Stand-in for the maker's account library (com.manager): the account's login and member state.
package com.manager;

import android.text.TextUtils;

import com.brimevex.mall.model.LoginAndRefreshTokenModel;

/**
 * The login state is the app's own (LoginAndRefreshTokenModel keeps the token); the member (prime)
 * state is the account's feature string that FeatureManager loads: a member has features.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return LoginAndRefreshTokenModel.getInstance().getIsLogin();
    }

    public boolean isVip() {
        return isLogin() && !TextUtils.isEmpty(FeatureManager.getInstance().getFeatures());
    }
}
