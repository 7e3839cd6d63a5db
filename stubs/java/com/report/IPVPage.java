// Stand-in for the maker's event-tracking library (com.report): a page that reports the impressions of its resources.
package com.report;

public interface IPVPage {
    void reportResImp(ResImp resImp);
}
