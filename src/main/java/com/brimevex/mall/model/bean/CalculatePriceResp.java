/*
 * Gson model of the cart price calculation. Fields are filled by their JSON names and read through
 * getters, except top_hint, whose text and link are public.
 */
package com.brimevex.mall.model.bean;

import com.brimevex.mall.business.goods.entity.Promotion;

import java.util.List;

/**
 * The price of the checked cart lines: what is paid, the discount and its parts, each line's
 * discount, the shop promotions (the applied one is system_promotion_id) and the lines that
 * cannot be bought. action_time is the request's, so an old answer can be told from a new one.
 * Amounts are in fen.
 */
public class CalculatePriceResp {
    public TopHint top_hint;
    /**
     * Lets a stale answer be recognised: an answer with action_time 1002 that arrives after the
     * one for 1005 belongs to the older request.
     */
    private long action_time;
    /**
     * payment_price 1990 means 19.90 yuan; the other long amounts in this class are fen as well.
     */
    private long payment_price;
    private long total_discount;
    private String system_promotion_id;
    private String promotion_hint;
    private String[] coupons_id;
    /**
     * The lists and coupons_id stay null when the answer omits them, so their getters may return
     * null.
     */
    private List<Promotion> promotions;
    private List<DiscountDetail> discount_detail;
    private List<DiscountSkuPriceDTO> discount_prices;
    private List<Invalid_skus> invalid_skus;

    public static class TopHint {
        public String text;
        public String link;
    }

    /**
     * A line is identified by goods_id together with sku_id, the same pair DiscountSkuPriceDTO
     * uses.
     */
    public static class Invalid_skus {
        private String goods_id;
        private long sku_id;

        public String getGoods_id() {
            return goods_id;
        }

        public long getSku_id() {
            return sku_id;
        }
    }

    public long getActionTime() {
        return action_time;
    }

    public long getPayment_price() {
        return payment_price;
    }

    public long getTotal_discount() {
        return total_discount;
    }

    public String getSystem_promotion_id() {
        return system_promotion_id;
    }

    public String getPromotionHint() {
        return promotion_hint;
    }

    public String[] getCouponsId() {
        return coupons_id;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public List<DiscountDetail> getDiscount_detail() {
        return discount_detail;
    }

    public List<DiscountSkuPriceDTO> getDiscountPrices() {
        return discount_prices;
    }

    public List<Invalid_skus> getInvalid_skus() {
        return invalid_skus;
    }
}
