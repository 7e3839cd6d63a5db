/*
 * Builds ARouter postcards for a path and attaches the source page's referral parameters as string
 * extras, so the opened page can report where it came from. Every build variant funnels into
 * buildPostcard on one shared singleton.
 */
package com.solrato.base.router;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.report.LinkReportUtils;
import com.report.ReportPage;
import com.report.ResImp;

import java.util.Map;

/**
 * ARouter 跳转, 带上来源页面的上报参数 (ref_page_name / ref_page_id / ref_key_param / ref_pos_id / ref_tdata)
 */
public class ArouterHelper {

    private static final ArouterHelper INSTANCE = new ArouterHelper();

    public static ArouterHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the same singleton as getInstance; it does not start a postcard.
     */
    public static ArouterHelper build() {
        return INSTANCE;
    }

    public Postcard build(String path, ReportPage page) {
        // Passes no position and no tdata, so only the page's own referral fields are added.
        return buildPostcard(path, page, null, null);
    }

    public Postcard build(String path, ReportPage page, String posId) {
        return buildPostcard(path, page, posId, null);
    }

    public Postcard buildWithPos(String path, ReportPage page, String posId) {
        return buildPostcard(path, page, posId, null);
    }

    public Postcard go(String path, ReportPage page, String posId) {
        return buildPostcard(path, page, posId, null);
    }

    public Postcard buildPostcard(String path, ReportPage page, String posId, String tdata) {
        Postcard postcard = ARouter.getInstance().build(path);
        // Without a page, the postcard is returned bare, with no referral extras.
        if (page != null) {
            ResImp resImp = new ResImp();
            resImp.posId = posId;
            resImp.tdata = tdata;
            Map<String, String> refParams = LinkReportUtils.buildRefParams(page.getPageInfo(), resImp);
            // Each key-value pair becomes a string extra; a null map adds nothing.
            if (refParams != null) {
                for (Map.Entry<String, String> entry : refParams.entrySet()) {
                    postcard.withString(entry.getKey(), entry.getValue());
                }
            }
        }
        return postcard;
    }
}
