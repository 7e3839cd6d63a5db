/*
 * Four values: IDLE, LOADING, and the outcomes SUCCESS and ERROR.
 */
package com.brimevex.mall.webview;

/**
 * Load state of an MTWebView page.
 */
public enum WebViewState {
    IDLE,
    LOADING,
    SUCCESS,
    ERROR
}
