package com.brimevex.mall.webview;

/**
 * Receives a page's load start, finish, error and percentage progress.
 */
public interface OnPageLoadStateChangeListener {
    void onPageLoadStart();

    void onPageLoadFinish();

    void onPageLoadError();

    void onPageLoadProgressChanged(int percent);
}
