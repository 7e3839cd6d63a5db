/*
 * Flattens the page's event into string params, adds the web view's page identity where it is
 * missing, and sends the result with ReportDataUtils.sendWithCommon; empty or null data sends
 * nothing.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.utils.ReportDataUtils;
import com.report.PageInfo;
import com.report.ReportPage;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共上报数据: sends the page's event {type, ...} with the common params; the page info set by
 * setPage fills page_name / page_id / key_param where the event has none.
 */
public class CommonReportActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "commonReport";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        if (data == null || data.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String key : data.keySet()) {
            // Values go through ActionArgs.string, so a number like 3.0 becomes "3" and a nested
            // object becomes its toString text.
            params.put(key, ActionArgs.string(data, key));
        }
        ReportPage page = webView.getPage();
        PageInfo pageInfo = page == null ? null : page.getPageInfo();
        if (pageInfo != null) {
            // Keys the page sent itself are kept, and null page fields are skipped, so an event
            // can override page_name.
            putIfAbsent(params, "page_name", pageInfo.pageName);
            putIfAbsent(params, "page_id", pageInfo.pageId);
            putIfAbsent(params, "key_param", pageInfo.keyParam);
        }
        ReportDataUtils.sendWithCommon(params);
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (value != null && !params.containsKey(key)) {
            params.put(key, value);
        }
    }
}
