// Stand-in for the IM module's provider contract (com.provider, the maker's IM library): what the IM parts ask the app for.
// The app implements it (provider.IMProvider, ARouter path /a/b); the IM parts find it with ARouter.navigation(IIMProvider.class).
package com.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.json.JSONObject;

public interface IIMProvider extends IProvider {
    <T> T createService(Class<T> clazz);

    String getImBaseUrl();

    String getImSocketUrl();

    String getImUploadUrl();

    Context getAppContext();

    // The app's database session (the library cannot name the app's class; the app returns its own).
    Object getDaoSession();

    void reportEvent(String pageName, String eventName, String msg);

    boolean isLoggedIn();

    void openCustomerService(Context context);

    String formatPrice(double price);

    String getSessionId();

    JSONObject buildUserHeaderJson();

    boolean isTestEnvironment();

    boolean isTokenExpiring();

    void refreshToken();
}
