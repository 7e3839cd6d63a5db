/*
 * Host-side contract through which page content drives the title bar; right buttons come in as
 * WebViewTitleItem and are later removed by an item id string.
 */
package com.brimevex.mall.title;

import android.view.View;

import com.brimevex.mall.webview.bean.WebViewTitleItem;

/**
 * 页面自带的标题栏, 由页面内容 (H5) 控制: 标题, 背景, 左右按钮
 */
public interface TitleController {

    void setPageTitle(String iconUrl, CharSequence title, boolean scroll);

    void changeTitleView(String bgImageUrl, String bgColorStr, String txtColorStr);

    void addTitleLeftBtn(CharSequence title, int iconRes, View.OnClickListener onClickListener);

    void addTitleRightBtn(WebViewTitleItem titleItem);

    void removeTitleRightBtn(String itemId);
}
