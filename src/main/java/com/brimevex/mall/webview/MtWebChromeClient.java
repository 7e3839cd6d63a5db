/*
 * Forwards progress and received titles to the WebView when it is an MTWebView; other WebViews
 * only get the default behaviour. A title is dropped when it is empty, contains "://" or equals
 * the current url; otherwise it is set with no image url and with transitions allowed.
 */
package com.brimevex.mall.webview;

import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Hands the load progress and the document title of an MTWebView to it (and so to its WebViewPage
 * and listeners).
 */
public class MtWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (view instanceof MTWebView) {
            ((MTWebView) view).onPageLoadProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Without a <title> the WebView reports the url itself, which is no page title.
        if (view instanceof MTWebView && !TextUtils.isEmpty(title) && !title.contains("://")
                && !title.equals(view.getUrl())) {
            ((MTWebView) view).setPageTitle(null, title, false);
        }
    }
}
