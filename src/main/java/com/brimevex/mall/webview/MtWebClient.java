/*
 * Decides which urls a WebView loads and forwards its load events. Urls with no scheme or with
 * http, https, file or javascript stay in the WebView; any other scheme becomes an ACTION_VIEW
 * intent and is never loaded. The loadFailed flag links three callbacks: onPageStarted clears it,
 * onReceivedError sets it, and onPageFinished reports success only while it is still clear, so a
 * load ends in either finish or error. The flag belongs to the client instance, so each WebView
 * needs its own client.
 */
package com.brimevex.mall.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.utils.LogUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Hands the page load states of an MTWebView to it (and so to its WebViewPage and listeners), and
 * gives links of other schemes (tel:, app schemes ...) to the system instead of loading them.
 */
public class MtWebClient extends WebViewClient {
    private static final String TAG = "MtWebClient";

    /**
     * Set when the current load failed, so its onPageFinished does not report success.
     */
    private boolean loadFailed;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // The MTWebView's getMtSource, when set, starts the intent without a new-task flag;
            // otherwise the view's context starts it with FLAG_ACTIVITY_NEW_TASK, since that
            // context need not be an activity.
            if (view instanceof MTWebView && ((MTWebView) view).getMtSource() != null) {
                ((MTWebView) view).getMtSource().startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.d(TAG, "no app for " + url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadFailed = false;
        if (view instanceof MTWebView) {
            ((MTWebView) view).onPageLoadStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!loadFailed && view instanceof MTWebView) {
            ((MTWebView) view).onPageLoadFinished();
        }
    }

    /**
     * Called for errors of the main frame only.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtils.d(TAG, "load error " + errorCode + " " + description + " " + failingUrl);
        loadFailed = true;
        if (view instanceof MTWebView) {
            ((MTWebView) view).onPageLoadError();
        }
    }
}
