/*
 * Callbacks that the screen holding an MTWebView implements. They cover the title's text and look,
 * left and right title buttons, closing and resetting the page, the four load events, and the
 * parameters for tracking.
 */
package com.brimevex.mall.webview;

import android.view.View;

import com.brimevex.mall.webview.bean.WebViewTitleItem;

import java.util.Map;

/**
 * The screen that shows an MTWebView: it gets the page's load states and title changes.
 */
public interface WebViewPage {
    void setPageTitle(String imgUrl, CharSequence title, boolean noTransition);

    void changeTitleView(String bgImgUrl, String bgColor, String txtColor);

    void addTitleLeftBtn(CharSequence text, int iconRes, View.OnClickListener listener);

    void addTitleRightBtn(WebViewTitleItem item);

    void removeTitleRightBtn(String itemId);

    void onClosePage();

    void onResetPageStatus();

    void onPageLoadStart();

    void onPageLoadProgressChanged(int progress);

    void onPageLoadFinish();

    void onPageLoadError();

    /**
     * Params sent with the page's "webview" tracking events.
     */
    Map<String, String> buildProcessMaps();
}
