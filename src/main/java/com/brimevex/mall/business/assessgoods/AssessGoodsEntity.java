/*
 * Holds the goods details shown on the evaluation page. Field names keep the server's key names.
 */
package com.brimevex.mall.business.assessgoods;

import java.util.List;

/**
 * The goods of an order to evaluate: what is shown above the ratings, and the tags to pick from.
 */
public class AssessGoodsEntity {
    public String goods_name;
    public String thumb_url;
    public String sku_desc;
    public String mall_name;
    public List<String> tags;
}
