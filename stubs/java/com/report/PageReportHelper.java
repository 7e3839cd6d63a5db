// Stand-in for the maker's event-tracking library (com.report): keeps the current page of a PageReportable, whose
// page info and referrer the screen reports as its own.
package com.report;

public class PageReportHelper {
    private final PageReportable mContainer;
    private ReportPage mCurrentPage;
    private PageInfo mContainerPageInfo;

    public PageReportHelper(PageReportable container) {
        mContainer = container;
    }

    public ReportPage getCurrentPage() {
        return mCurrentPage;
    }

    public void updateCurrentPage(ReportPage currentPage) {
        mCurrentPage = currentPage;
    }

    /** The current page's info; before any page shows, the container's own, named after its class. */
    public PageInfo getPageInfo() {
        if (mCurrentPage != null) {
            return mCurrentPage.getPageInfo();
        }
        if (mContainerPageInfo == null) {
            mContainerPageInfo = LinkReportUtils.createPageInfo(mContainer.getClass().getSimpleName());
        }
        return mContainerPageInfo;
    }

    /** The current page's referrer, or null. */
    public PageInfo getRefPageInfo() {
        return mCurrentPage == null ? null : mCurrentPage.getRefPageInfo();
    }
}
