package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * A native action that a page asks for through the bridge: {@code AndroidJS.doAction({action, data}, callback)}.
 * {@link com.brimevex.mall.webview.JsToNative} finds the processor by {@link #action()} and runs it on the main thread.
 */
public interface ActionProcess {

    /** The action name the page sends. */
    String action();

    /** Does the work; answers the page through {@code webView.doCallback(callback, ...)} where it has an answer. */
    void process(MTWebView webView, Map<String, Object> data, String callback);
}
