// Stand-in for the maker's event-tracking library (com.report): the resource id a link is reported under.
package com.report;

public class ReportUtils {

    /** The link's action without its scheme ("brimevex://goods?id=1" gives "goods?id=1"). */
    public static String getResId(String link) {
        return LinkReportUtils.getActionParams(link);
    }
}
