/*
 * A row of a sale-series list. It is either a goods card with editor note, marks, gradient prices
 * and sale state, or a state row.
 */
package com.brimevex.mall.entity.goodsentity;

import com.brimevex.mall.business.common.model.GradientRangeModel;

import java.util.List;

/**
 * A goods card of a sale series with its gradient prices. viewType: 0 a goods card, 1 the loading
 * row, 2 the "no more" row. saleStatus: 1 not started, 2 on sale, 3 over.
 */
public class NewGradientPriceGoodsEntity {
    /**
     * Only viewType 0 rows describe a goods. Values 1 and 2 mark the loading row and the "no more"
     * row.
     */
    public int viewType;
    public String goods_id;
    public String posid;
    public String thumb_url;
    public List<String> avatars;
    public long sales;
    public String sales_text;
    public Recommend recommend;
    public String goods_name;
    public String short_name;
    public int mark_style;
    public String mark;
    /**
     * The gradient price steps, one GradientRangeModel per step.
     */
    public List<GradientRangeModel> ranges;
    public int saleStatus;
    /**
     * sold_out is a separate flag from saleStatus. A goods can be on sale (2) and still be sold
     * out.
     */
    public boolean sold_out;
    public OverlapButton overlap_button;

    /** The editor's note on the goods. */
    public static class Recommend {
        public String avatar;
        public String content;
    }

    /** A button that takes the place of the sale button and opens its link. */
    public static class OverlapButton {
        public String text;
        public String link;
    }
}
