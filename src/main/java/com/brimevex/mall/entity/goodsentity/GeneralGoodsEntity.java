/*
 * A waterfall goods card with its price, sales and report position.
 */
package com.brimevex.mall.entity.goodsentity;

/**
 * A goods card of the recommended-goods waterfall. Prices are in fen.
 */
public class GeneralGoodsEntity {
    public String goods_id;
    public String goods_name;
    public String thumb_url;
    /**
     * The price is in fen. For example, 1990 means ¥19.90.
     */
    public long min_price;
    public long sales;
    /** The card's position for reporting, set by the list that shows it. */
    public String posid;
}
