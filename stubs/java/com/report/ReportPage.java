// Stand-in for the maker's event-tracking library (com.report): a screen that carries its own and its referrer's page info.
package com.report;

public interface ReportPage {
    PageInfo getPageInfo();

    PageInfo getRefPageInfo();

    String getRefPosId();

    String getRefTData();
}
