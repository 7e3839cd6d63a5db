/*
 * Holds app-wide static WeChat state: the IWXAPI created and registered by registerWxApi, a weakly
 * held ReportPage listener and a state string. Nothing is synchronized, and wxApi stays null until
 * registerWxApi runs.
 */
package com.brimevex.mall.utils;

import android.content.Context;

import com.report.ReportPage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class WeChatApiManager {
    public static IWXAPI wxApi;

    public static void registerWxApi(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * The weak reference lets the listener be garbage-collected, after which getListener returns
     * null, just as it does before setListener is first called.
     */
    private static WeakReference<ReportPage> weakListener;

    public static ReportPage getListener() {
        return weakListener == null ? null : weakListener.get();
    }

    public static void setListener(ReportPage pageIdType) {
        weakListener = new WeakReference<>(pageIdType);
    }

    private static String wxState;

    public static String getWxState() {
        return wxState;
    }

    public static void setWxState(String wxState) {
        WeChatApiManager.wxState = wxState;
    }
}
