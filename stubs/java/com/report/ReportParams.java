// Stand-in for the maker's event-tracking library (com.report): the names of the link params that carry report data.
package com.report;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ReportParams {
    public static final String REF_PAGE_NAME = "ref_page_name";
    public static final String REF_PAGE_ID = "ref_page_id";
    public static final String REF_KEY_PARAM = "ref_key_param";
    public static final String REF_POS_ID = "ref_pos_id";
    public static final String REF_TDATA = "ref_tdata";

    public static class Filter {
        private static final Set<String> REPORT_PARAMS = new HashSet<>(Arrays.asList(
                REF_PAGE_NAME, REF_PAGE_ID, REF_KEY_PARAM, REF_POS_ID, REF_TDATA));

        public static boolean isReportParam(String name) {
            return name != null && REPORT_PARAMS.contains(name);
        }
    }
}
