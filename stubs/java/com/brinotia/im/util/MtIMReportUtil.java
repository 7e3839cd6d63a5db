// Stand-in for the Brinotia IM SDK (com.brinotia.im.util): hands an IM error (type, server code, message) to the app's
// event tracking through IIMProvider.reportEvent.
package com.brinotia.im.util;

import com.alibaba.android.arouter.launcher.ARouter;
import com.provider.IIMProvider;

public class MtIMReportUtil {

    public static void reportIMError(String type, String code, String msg) {
        IIMProvider provider = ARouter.getInstance().navigation(IIMProvider.class);
        if (provider != null) {
            provider.reportEvent(type, code, msg);
        }
    }
}
