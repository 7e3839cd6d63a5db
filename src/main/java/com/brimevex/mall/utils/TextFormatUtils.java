package com.brimevex.mall.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

/**
 * Server texts with simple HTML marks (<font color>, <b> ...) as styled text.
 */
public class TextFormatUtils {

    public static CharSequence formatText(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Html.fromHtml(text);
    }
}
