/*
 * A single instance that opens a resolved deeplink from whatever activity is on top.
 */
package com.brimevex.mall.helper;

import android.text.TextUtils;

import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.ActivityStackUtils;
import com.manager.DeepLinkResolver;
import com.report.ReportPage;

/**
 * SDK 回传的 deeplink (延迟深度链接): 解析后从当前页面打开
 */
public class DeepLinkHelper {

    private static final DeepLinkHelper INSTANCE = new DeepLinkHelper();

    public static DeepLinkHelper getInstance() {
        return INSTANCE;
    }

    public void handle(String deeplink) {
        // Empty or null links are ignored.
        if (TextUtils.isEmpty(deeplink)) {
            return;
        }
        // The top activity opens the route. When it is a ReportPage it is also the referrer; when
        // it is not, no referrer is attached.
        android.app.Activity top = ActivityStackUtils.getTopActivity();
        PageRouter.of(DeepLinkResolver.getInstance().resolve(deeplink))
                .from(top instanceof ReportPage ? (ReportPage) top : null)
                .navigate(top);
    }
}
