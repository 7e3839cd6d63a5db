/*
 * Gson model: mall_id names the shop and mall_goods carries its refreshed lines as
 * ShoppingCartResp.GoodsBean, or null when omitted.
 */
package com.brimevex.mall.model.bean;

import com.brimevex.mall.business.goods.entity.ShoppingCartResp;

import java.util.List;

/**
 * The lines of a shop after one of them took another promotion.
 */
public class GoodsPromotionResp {
    private long mall_id;
    private List<ShoppingCartResp.GoodsBean> mall_goods;

    public long getMall_id() {
        return mall_id;
    }

    public List<ShoppingCartResp.GoodsBean> getMall_goods() {
        return mall_goods;
    }
}
