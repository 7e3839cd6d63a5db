/*
 * A goods as the detail page and the browsed-goods list describe it.
 */
package com.brimevex.mall.entity.goodsentity;

import java.util.List;

/**
 * A goods as the goods detail and the browsed-goods list give it; the chat sends it as a goods card.
 * money_types: 0 money, 1 coins, 2 diamonds (the first one prices the goods).
 */
public class BaseGoodsEntity {
    public String goods_id;
    public String goods_name;
    public String thumb_url;
    public String mall_id;
    public String mall_name;
    /**
     * The first entry of money_types picks which price applies. For example, [1] uses
     * min_normal_coin, [2] uses min_normal_diamond and [0] uses min_normal_price.
     */
    public double min_normal_price;
    public double min_normal_coin;
    public double min_normal_diamond;
    public List<Integer> money_types;
}
