/*
 * Serializable coupon model with public fields, filled from a coupon answer.
 */
package com.brimevex.mall.entity;

import java.io.Serializable;

/**
 * A coupon: its amount off, the order amount it needs (0: none), its title, how long it is valid,
 * and whether the user has received it.
 */
public class CouponEntity implements Serializable {
    public String coupon_id;
    public String title;
    /**
     * Both are doubles, e.g. amount 10 with threshold 99 takes 10 off an order of 99 or more.
     */
    public double amount;
    public double threshold;
    public String valid_text;
    public boolean received;
}
