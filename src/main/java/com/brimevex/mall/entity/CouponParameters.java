/*
 * Read-only coupon list query: an int status filter plus string size and offset.
 */
package com.brimevex.mall.entity;

/**
 * Parameters of the coupon list request.
 */
public class CouponParameters {
    private int status;
    private String size;
    private String offset;

    public int getStatus() {
        return status;
    }

    public String getSize() {
        return size;
    }

    public String getOffset() {
        return offset;
    }
}
