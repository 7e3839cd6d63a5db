/*
 * Request parameters that name the goods to share by its goods_id.
 */
package com.brimevex.mall.entity;

/**
 * Parameters of sharing a goods.
 */
public class ShareGoodsParameters {
    private String goods_id;

    public String getGoods_id() {
        return goods_id;
    }
}
