/*
 * Gson model whose goods_id and sku_id together pick the cart line the discount belongs to.
 */
package com.brimevex.mall.model.bean;

/**
 * The discount (in fen) the price calculation gives one cart line.
 */
public class DiscountSkuPriceDTO {
    private String goods_id;
    private long sku_id;
    private long discount_price;

    public String getGoodsId() {
        return goods_id;
    }

    public long getSkuId() {
        return sku_id;
    }

    public long getDiscountPrice() {
        return discount_price;
    }
}
