/*
 * Works out which page to refresh, closes the current one, then posts a refresh event naming that
 * page on the default EventBus.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.report.PageInfo;
import com.report.ReportPage;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Closes the page and has the page it was opened from (its ref page, or {pageName}) refresh itself.
 */
public class CloseRefPageProcess implements ActionProcess {

    @Override
    public String action() {
        return "closeRefPage";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        String pageName = ActionArgs.string(data, "pageName");
        ReportPage page = webView.getPage();
        PageInfo refPageInfo = page == null ? null : page.getRefPageInfo();
        // An explicit pageName wins; otherwise the ref page's name is used, and with neither, the
        // event carries null.
        if (pageName == null && refPageInfo != null) {
            pageName = refPageInfo.pageName;
        }
        webView.closePage();
        EventBus.getDefault().post(new PageNeedRefreshActionProcess.PageNeedRefreshEvent(pageName));
    }
}
