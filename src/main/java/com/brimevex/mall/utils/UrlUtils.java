package com.brimevex.mall.utils;

import android.net.Uri;

/**
 * Addresses of the app's H5 pages on the site UrlConfig points at.
 */
public class UrlUtils {

    /** The notices of a kind ("1" logistics, "2" activity, "3" brand, "4" good product) under their title. */
    public static String buildNoticeUrl(String type, String title) {
        return Uri.parse(UrlConfig.getBaseUrl() + "h5/notice.html").buildUpon()
                .appendQueryParameter("type", type)
                .appendQueryParameter("title", title)
                .build().toString();
    }

    /** The order confirmation page; the cart adds cart=1, a bought-at-once goods its goods, sku and number. */
    public static String getOrderConfirmUrl() {
        return UrlConfig.getBaseUrl() + "h5/order_confirm.html";
    }
}
