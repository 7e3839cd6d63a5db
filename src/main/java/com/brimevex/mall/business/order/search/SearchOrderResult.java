/*
 * Holds the order search data as public snake_case fields; list may be null or empty when nothing
 * matched, and both cases show the empty note.
 */
package com.brimevex.mall.business.order.search;

import java.util.List;

/**
 * The orders an order search found.
 */
public class SearchOrderResult {
    public List<Order> list;

    public static class Order {
        public String order_id;
        public String goods_name;
        public String sku_desc;
        public String status_text;
        public int num;
    }
}
