/*
 * The new-goods channel's reply, with field names matching the server's keys.
 */
package com.brimevex.mall.business.channel.newgoods.entity;

import com.brimevex.mall.entity.goodsentity.NewGradientPriceGoodsEntity;

import java.util.List;

/**
 * A page of the new-goods channel: the series shown (goods_serie_id), the series tabs, the header,
 * the page's goods and the offset of the next page ("" on the last).
 */
public class NewGoodsEntitys {
    public String title;
    public String goods_serie_id;
    public List<SeriesBean> series;
    public HeaderBean header;
    public List<NewGradientPriceGoodsEntity> goods;
    /**
     * The caller passes this value back as the next request's offset.
     */
    public String offset;

    /** A sale series: its tab title and when its sale starts and ends (seconds). */
    public static class SeriesBean {
        public String serie_id;
        public String title;
        public long start;
        public long deadline;

        public String getTitle() {
            return title;
        }
    }

    /** The member's avatar and coin count, the "how to take coins" link, and the banner with its width / height ratio. */
    public static class HeaderBean {
        public String avatar;
        public String content;
        public String link;
        public String text;
        /**
         * Kept as text, exactly as the server sends it.
         */
        public String ratio;
        public String image;

        public String getText() {
            return text;
        }

        public String getRatio() {
            return ratio;
        }

        public String getImage() {
            return image;
        }
    }
}
