/*
 * Gson model of one named discount part; amount is a double.
 */
package com.brimevex.mall.model.bean;

/**
 * One part of the discount of the checked goods: its name and amount in fen.
 */
public class DiscountDetail {
    public String name;
    public double amount;
}
