// Stand-in for the maker's event-tracking library (com.report): an activity that is a report page.
package com.report;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.util.Map;

/**
 * The page name and key param come from the class's {@link Report}; the referrer (ref_* params)
 * from the intent's extras or, failing those, its data uri's query.
 */
public class ReportActivity extends AppCompatActivity implements ReportPage {
    private PageInfo mPageInfo;
    private PageInfo mRefPageInfo;

    @Override
    public PageInfo getPageInfo() {
        if (mPageInfo == null) {
            Report report = getClass().getAnnotation(Report.class);
            String pageName = report != null && !TextUtils.isEmpty(report.pageName())
                    ? report.pageName() : getClass().getSimpleName();
            mPageInfo = new PageInfo(pageName, LinkReportUtils.getPageId(pageName), getKeyParam());
        }
        return mPageInfo;
    }

    @Override
    public PageInfo getRefPageInfo() {
        if (mRefPageInfo == null) {
            String name = intentParam(ReportParams.REF_PAGE_NAME);
            String id = intentParam(ReportParams.REF_PAGE_ID);
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(id)) {
                return null;
            }
            mRefPageInfo = new PageInfo(name, id, intentParam(ReportParams.REF_KEY_PARAM));
        }
        return mRefPageInfo;
    }

    @Override
    public String getRefPosId() {
        return intentParam(ReportParams.REF_POS_ID);
    }

    @Override
    public String getRefTData() {
        return intentParam(ReportParams.REF_TDATA);
    }

    public String getKeyParam() {
        Report report = getClass().getAnnotation(Report.class);
        if (report == null) {
            return null;
        }
        if (!TextUtils.isEmpty(report.keyParam())) {
            return report.keyParam();
        }
        return TextUtils.isEmpty(report.keyForKeyParam()) ? null : intentParam(report.keyForKeyParam());
    }

    /**
     * Reports a view of this page with the given opportunity (when in the page's life it was seen).
     */
    public void reportPV(int opportunity) {
        Map<String, String> event = LinkReportUtils.buildReportParams(null, this);
        event.put("type", "pv");
        event.put("opportunity", Integer.toString(opportunity));
        DataTracker.send(event);
    }

    private String intentParam(String name) {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        Object extra = intent.getExtras() == null ? null : intent.getExtras().get(name);
        if (extra != null) {
            return String.valueOf(extra);
        }
        Uri data = intent.getData();
        if (data == null || data.isOpaque()) {
            return null;
        }
        return data.getQueryParameter(name);
    }
}
