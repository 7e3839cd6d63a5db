/*
 * Opens a link tapped in text by passing the URL to PageRouter, which navigates from the stored
 * Context; handleUrl returns navigate's boolean.
 */
package com.solrato.base.view;

import android.content.Context;

import com.brimevex.mall.scheme.PageRouter;

/**
 * 文本里点到的链接 (协议弹框里的《用户协议》《隐私政策》): 交给页面路由打开
 */
public class UrlHandler {

    private final Context mContext;

    public UrlHandler(Context context) {
        mContext = context;
    }

    public boolean handleUrl(String url) {
        return PageRouter.url(url).navigate(mContext);
    }
}
