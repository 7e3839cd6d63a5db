/*
 * Builds the coupon dialog's views in code once, in the constructor, and show only displays that
 * dialog, so later changes to the shop's coupons are not reflected.
 */
package com.brimevex.mall.business.goods.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.report.ReportPage;

/**
 * The coupons of a shop, in a dialog.
 */
public class GoodsDetailsCouponView {
    private final Dialog dialog;

    public GoodsDetailsCouponView(Activity activity, ShoppingCartResp.CartMall mall, ReportPage page) {
        dialog = new Dialog(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        // 14 dp in pixels, with rows using half of it above and below; a density of 2 gives 28 px,
        // and rows get 14 px.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        TextView title = new TextView(activity);
        title.setText(mall.mall_name + " 优惠券");
        title.setTextSize(16);
        title.setTextColor(0xFF202020);
        title.setPadding(padding, padding, padding, padding);
        list.addView(title);
        // A null coupon list leaves only the title; a null title or desc is shown as the text
        // "null" by string concatenation.
        if (mall.coupons != null) {
            for (ShoppingCartResp.Coupon coupon : mall.coupons) {
                TextView row = new TextView(activity);
                row.setText(coupon.title + "  " + coupon.desc);
                row.setTextColor(0xFFFF3B30);
                row.setPadding(padding, padding / 2, padding, padding / 2);
                list.addView(row);
            }
        }
        dialog.setContentView(list);
    }

    public void show() {
        dialog.show();
    }
}
