// Stand-in for the maker's event-tracking library (com.report): a screen whose pages are its fragments; the page
// shown last is the one it reports as.
package com.report;

public interface PageReportable {
    ReportPage getCurrentPage();

    void updateCurrentPage(ReportPage currentPage);

    PageInfo getPageInfo();

    PageInfo getRefPageInfo();
}
