// Stand-in for the Brinotia IM SDK (com.brinotia.im.util): reports an IM fault through the app (IIMProvider.reportEvent).
package com.brinotia.im.util;

public class IMErrorReporter {

    public static void reportError(int type) {
        reportError(type, "");
    }

    public static void reportError(int type, String reason) {
        MtIMReportUtil.reportIMError(String.valueOf(type), "", reason);
    }
}
