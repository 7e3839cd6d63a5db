/*
 * Holds the one coupon id of a receive request, read-only.
 */
package com.brimevex.mall.entity;

/**
 * Parameters of receiving a coupon.
 */
public class CouponReciveParameters {
    private String coupon_id;

    public String getCoupon_id() {
        return coupon_id;
    }
}
