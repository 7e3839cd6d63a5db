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

    /** The return / exchange help page. */
    public static String returnGoodsUrl() {
        return servicePage("return_goods").toString();
    }

    /** The complaint page about the shop (its IM id), for the order when one is given. */
    public static String complainUrl(String mallImId, String orderId) {
        return servicePage("complain").appendQueryParameter("mall_im_id", mallImId)
                .appendQueryParameter("order_id", orderId).build().toString();
    }

    /** The after-sales request page of the order. */
    public static String afterSaleUrl(String orderId) {
        return servicePage("after_sale").appendQueryParameter("order_id", orderId).build().toString();
    }

    /** The order detail page; the caller adds the order_id. */
    public static String orderDetailUrl() {
        return servicePage("order_detail").toString();
    }

    private static Uri.Builder servicePage(String page) {
        return Uri.parse(UrlConfig.getBaseUrl() + "h5/service.html").buildUpon().appendQueryParameter("page", page);
    }
}
