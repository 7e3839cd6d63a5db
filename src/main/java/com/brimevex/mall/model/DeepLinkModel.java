/*
 * Pulls the channel query parameter out of a deep link and stores it through SpUtils under
 * KEY_CHANNEL, so it survives restarts. getDeeplinkChannelName reads it back, and returns an empty
 * string when none was ever stored.
 */
package com.brimevex.mall.model;

import android.net.Uri;
import android.text.TextUtils;

import com.solrato.base.utils.SpUtils;

/**
 * 拉起 app 的 deeplink 渠道: 链接里的 channel 参数, 记下后随设备来源上报
 */
public class DeepLinkModel {

    private static final String KEY_CHANNEL = "deeplink_channel";

    /** 本次启动是否为安装后第一次打开 */
    public static boolean firstOpenApp;

    /** 链接带 channel 参数时记为拉起渠道, 否则保留之前的 */
    public static void bindDeepLinkChannel(String deeplink) {
        if (TextUtils.isEmpty(deeplink)) {
            return;
        }
        String channel = null;
        try {
            channel = Uri.parse(deeplink).getQueryParameter("channel");
        } catch (Exception ignore) {
            // 不是层级结构的链接, 没有渠道
        }
        // An empty value, as in channel= with nothing after it, is skipped just like a missing
        // parameter.
        if (!TextUtils.isEmpty(channel)) {
            SpUtils.putString(KEY_CHANNEL, channel);
        }
    }

    public static String getDeeplinkChannelName() {
        return SpUtils.getString(KEY_CHANNEL, "");
    }
}
