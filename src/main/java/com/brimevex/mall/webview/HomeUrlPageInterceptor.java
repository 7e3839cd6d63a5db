/*
 * Sends urls whose scheme SchemeUriRewriter.isAppScheme accepts to the app's own activity through
 * an ACTION_VIEW intent started from the application context. It returns false when the url is
 * empty, has another scheme, or matches no activity, so the caller can handle it.
 */
package com.brimevex.mall.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.scheme.SchemeUriRewriter;
import com.brimevex.mall.utils.LogUtils;

/**
 * Takes over the app's own deep links (SchemeUriRewriter.isAppScheme) that reach the in-app browser: they
 * open the app's page through the deep-link entry instead of a web page.
 */
public class HomeUrlPageInterceptor {
    private static final String TAG = "HomeUrlPageInterceptor";

    private static final HomeUrlPageInterceptor INSTANCE = new HomeUrlPageInterceptor();

    public static HomeUrlPageInterceptor getInstance() {
        return INSTANCE;
    }

    private HomeUrlPageInterceptor() {
    }

    /**
     * @return true when the url was handed to the app's page, so no browser is needed
     */
    public boolean intercept(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!SchemeUriRewriter.isAppScheme(uri.getScheme())) {
            return false;
        }
        Context context = MainApp.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Limited to this package so no other app can receive the intent.
        intent.setPackage(context.getPackageName());
        // Needed because the application context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checked first so an unmatched url returns false instead of throwing from startActivity.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            LogUtils.d(TAG, "no page for " + url);
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
