/*
 * A plain field holder whose snake_case names match the JSON keys it is read from and written to.
 */
package com.brinotia.imui.bean;

import java.util.List;

/**
 * A goods as the chat sends it in a goods card (read from the browsed-goods list's entity).
 * money_types: 0 money, 1 coins, 2 diamonds; the first one prices the goods.
 */
public class IMGoodsEntity {
    public String goods_id;
    public String goods_name;
    public String thumb_url;
    public String mall_name;
    public double min_normal_price;
    public double min_normal_coin;
    public double min_normal_diamond;
    /**
     * A null or empty list leaves no price type to use, so readers must check it before taking the
     * first entry.
     */
    public List<Integer> money_types;
}
