/*
 * Template for processors that answer after process returns. process records the web view and
 * callback and then hands off to onProcess; callback answers later through whatever was recorded
 * last.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * An action that keeps the web view it last served (weakly), for work that answers later (a result, an event);
 * {@link #release()} drops it when the bridge goes away.
 */
public abstract class BaseActionProcess implements ActionProcess {

    /**
     * Held weakly so that a processor outliving its page does not keep the web view alive.
     */
    private WeakReference<MTWebView> mWebView;
    protected String mCallback;

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        mWebView = new WeakReference<>(webView);
        // Only the latest request's callback is kept; a second request made before the first is
        // answered takes the answer.
        mCallback = callback;
        onProcess(webView, data, callback);
    }

    protected abstract void onProcess(MTWebView webView, Map<String, Object> data, String callback);

    protected MTWebView getWebView() {
        return mWebView == null ? null : mWebView.get();
    }

    /** Answers the page that asked last, if it is still there. */
    protected boolean callback(Object... args) {
        MTWebView webView = getWebView();
        return webView != null && !webView.isReleased() && webView.doCallback(mCallback, args);
    }

    public void release() {
        mWebView = null;
        mCallback = null;
    }
}
