// Stand-in for the maker's event-tracking library (com.report): an activity that is a report page.
package com.report;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The page name and key param come from @Report (the page name defaults to the class's simple
 * name); the referrer (ref_* params) comes from the intent's extras or, failing those, its data
 * uri's query. Its lifecycle is told as MTActivityEvent.
 */
public class ReportActivity extends AppCompatActivity implements ReportPage {
    private PageInfo mPageInfo;
    private PageInfo mRefPageInfo;
    private final BehaviorSubject<MTActivityEvent> mLifecycle = BehaviorSubject.create();

    public Observable<MTActivityEvent> getCustomLifecycle() {
        return mLifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycle.onNext(MTActivityEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifecycle.onNext(MTActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLifecycle.onNext(MTActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        mLifecycle.onNext(MTActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mLifecycle.onNext(MTActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLifecycle.onNext(MTActivityEvent.DESTROY);
        super.onDestroy();
    }

    /** Reports the page view (opportunity: what showed it; 3 when the page is shown) to the tracker. */
    public void reportPV(int opportunity) {
        java.util.HashMap<String, String> params = LinkReportUtils.buildReportParams(null, this);
        params.put("type", "pv");
        params.put("opportunity", String.valueOf(opportunity));
        DataTracker.send(params);
    }

    @Override
    public PageInfo getPageInfo() {
        if (mPageInfo == null) {
            // @Report names the page and its key param (fixed, or the intent extra it names).
            Report report = getClass().getAnnotation(Report.class);
            String pageName = report == null || TextUtils.isEmpty(report.pageName())
                    ? getClass().getSimpleName() : report.pageName();
            String keyParam = null;
            if (report != null) {
                keyParam = !TextUtils.isEmpty(report.keyParam()) ? report.keyParam()
                        : TextUtils.isEmpty(report.keyForKeyParam()) ? null : intentParam(report.keyForKeyParam());
            }
            mPageInfo = new PageInfo(pageName, LinkReportUtils.getPageId(pageName), keyParam);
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
