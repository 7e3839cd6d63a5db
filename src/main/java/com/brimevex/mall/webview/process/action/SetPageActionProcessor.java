/*
 * Builds two PageInfo values and two reference strings from the page's data. It installs them on
 * the web view as an anonymous ReportPage whose getters return those captured values.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.report.PageInfo;
import com.report.ReportPage;

import java.util.Map;

/**
 * 设置页面: the page tells which page it is for event reporting: {page_name, page_id, key_param,
 * ref_page_name, ref_page_id, ref_key_param, ref_pos_id, ref_tdata}.
 */
public class SetPageActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "setPage";
    }

    @Override
    public void process(MTWebView webView, final Map<String, Object> data, String callback) {
        // Values are read once here into final locals, so later changes to the data map do not
        // reach the report page.
        final PageInfo pageInfo = new PageInfo(ActionArgs.string(data, "page_name"),
                ActionArgs.string(data, "page_id"), ActionArgs.string(data, "key_param"));
        final PageInfo refPageInfo = new PageInfo(ActionArgs.string(data, "ref_page_name"),
                ActionArgs.string(data, "ref_page_id"), ActionArgs.string(data, "ref_key_param"));
        // ref_pos_id and ref_tdata stay plain strings, not fields of a PageInfo.
        final String refPosId = ActionArgs.string(data, "ref_pos_id");
        final String refTData = ActionArgs.string(data, "ref_tdata");
        // Every setPage action installs a fresh anonymous report page in place of the one set
        // before.
        webView.setPage(new ReportPage() {
            @Override
            public PageInfo getPageInfo() {
                return pageInfo;
            }

            @Override
            public PageInfo getRefPageInfo() {
                return refPageInfo;
            }

            @Override
            public String getRefPosId() {
                return refPosId;
            }

            @Override
            public String getRefTData() {
                return refTData;
            }

            // MTWebView.setPage compares the info of the page it had with this page's toString()
            @Override
            public String toString() {
                return pageInfo.toString();
            }
        });
    }
}
