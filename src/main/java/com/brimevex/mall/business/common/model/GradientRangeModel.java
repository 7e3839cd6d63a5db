/*
 * Plain data holder for one step of a gradient price, with no logic and no checks.
 */
package com.brimevex.mall.business.common.model;

/**
 * One step of a gradient price: how many of the step's stock are left, and its price (money_type 0,
 * in fen) or coin price.
 */
public class GradientRangeModel {
    public int init_stock;
    public int remain;
    public int money_type;
    public long price;
    public double coin;
}
