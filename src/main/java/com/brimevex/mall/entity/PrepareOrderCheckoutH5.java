/*
 * Read-only checkout request from an H5 page; ids and quantity arrive as strings. money_type is an
 * Integer rather than an int, so an absent value reads as null instead of 0.
 */
package com.brimevex.mall.entity;

/**
 * The checkout a page asks for: goods, sku, quantity, group and money type.
 */
public class PrepareOrderCheckoutH5 {
    private String goods_id;
    private String goods_sku_id;
    private String goods_quantity;
    private String goods_group_id;
    private String group_order_id;
    private Integer money_type;

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_sku_id() {
        return goods_sku_id;
    }

    public String getGoods_quantity() {
        return goods_quantity;
    }

    public String getGoods_group_id() {
        return goods_group_id;
    }

    public String getGroup_order_id() {
        return group_order_id;
    }

    public Integer getMoney_type() {
        return money_type;
    }
}
