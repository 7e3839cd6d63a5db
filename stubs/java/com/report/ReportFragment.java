// Stand-in for the maker's event-tracking library (com.report): a fragment that is a page of its screen. Bound to a
// PageReportable, it becomes the screen's current page and reports a page view each time it shows.
package com.report;

import android.support.v4.app.Fragment;

import java.util.HashMap;

public class ReportFragment extends Fragment implements ReportPage {
    private PageReportable mContainer;
    private PageInfo mPageInfo;
    private PageInfo mRefPageInfo;

    public void bindPVContainer(PageReportable container) {
        mContainer = container;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onShown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onShown();
        }
    }

    private void onShown() {
        if (mContainer == null) {
            return;
        }
        // The referrer is the page shown before this one, or the screen's referrer for the first page.
        ReportPage current = mContainer.getCurrentPage();
        if (current != this) {
            mRefPageInfo = current == null ? mContainer.getRefPageInfo() : current.getPageInfo();
            mContainer.updateCurrentPage(this);
        }
        HashMap<String, String> event = LinkReportUtils.buildReportParams(null, this);
        event.put("type", "pv");
        DataTracker.send(event);
    }

    @Override
    public PageInfo getPageInfo() {
        if (mPageInfo == null) {
            mPageInfo = LinkReportUtils.createPageInfo(getClass().getSimpleName());
        }
        return mPageInfo;
    }

    @Override
    public PageInfo getRefPageInfo() {
        return mRefPageInfo;
    }

    @Override
    public String getRefPosId() {
        return getArguments() == null ? null : getArguments().getString("ref_pos_id");
    }

    @Override
    public String getRefTData() {
        return null;
    }
}
