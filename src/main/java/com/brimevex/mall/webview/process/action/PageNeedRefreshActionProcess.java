/*
 * Posts a PageNeedRefreshEvent carrying the pageName value on the default EventBus, the same event
 * RefreshCartActionProcessor posts for "shopping_cart"; no answer is sent.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 标记页面需要刷新: {pageName}, the report page name of the native page, e.g. "shopping_cart" or
 * "personal"; that page refreshes itself.
 */
public class PageNeedRefreshActionProcess implements ActionProcess {

    @Override
    public String action() {
        return "pageNeedRefresh";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        EventBus.getDefault().post(new PageNeedRefreshEvent(ActionArgs.string(data, "pageName")));
    }

    /**
     * The event carries only the name, which is null when the data has no pageName.
     */
    public static class PageNeedRefreshEvent {
        public final String pageName;

        public PageNeedRefreshEvent(String pageName) {
            this.pageName = pageName;
        }
    }
}
