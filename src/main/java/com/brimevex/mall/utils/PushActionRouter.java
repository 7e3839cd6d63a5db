package com.brimevex.mall.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brimevex.mall.scheme.PageRouter;
import com.brinotia.innotechpush.BrinotiaPushMethod;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Opens what a tapped push names: its custom data {"url": page name, app link or H5 url}; a push with
 * no target opens the main screen.
 */
public class PushActionRouter {

    private static final String TAG = "PushActionRouter";

    /** A tap counts as being handled for this long (the launch page skips its ad meanwhile). */
    private static final long ACTIVE_MILLIS = 5000L;

    private static long sRoutedAt = -1;

    public static void route(Context context, String custom, String messageId) {
        sRoutedAt = SystemClock.elapsedRealtime();
        String url = linkOf(custom);
        LogUtils.debug(TAG, "push:[" + messageId + "] url:[" + url + "]");
        PageRouter.RouteBuilder router = TextUtils.isEmpty(url) ? PageRouter.page("main") : PageRouter.route(url);
        router.from("push").withTdata(messageId).open(context);
    }

    /** True while a tapped push is being opened. */
    public static boolean isActive() {
        return sRoutedAt >= 0 && SystemClock.elapsedRealtime() - sRoutedAt < ACTIVE_MILLIS;
    }

    public static void setAlias(Context context, String alias) {
        BrinotiaPushMethod.setAlias(alias);
    }

    private static String linkOf(String custom) {
        if (TextUtils.isEmpty(custom)) {
            return null;
        }
        try {
            JsonObject data = JsonParser.parseString(custom).getAsJsonObject();
            return data.has("url") && !data.get("url").isJsonNull() ? data.get("url").getAsString() : null;
        } catch (RuntimeException e) {
            LogUtils.debug(TAG, "custom data is no json object:[" + custom + "]");
            return null;
        }
    }
}
