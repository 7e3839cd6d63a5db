/*
 * Answer of ImRequest.getOrders; OrderSelectDialogFrgt reads only data.items and treats any
 * missing part as no orders.
 */
package com.brimevex.mall.im.response;

import java.util.List;

/**
 * The user's orders with a shop, as the chat's order dialogs list them.
 */
public class OrderListResponse {
    public int code;
    public Data data;

    public static class Data {
        public List<Item> items;
    }

    public static class Item {
        /**
         * The whole Item, not just this id, goes to the order listener on a tap.
         */
        public String id;
        public String goods_name;
        public String goods_icon;
        public double payment_total;
        public int payment_money_type;
        public String status_text;
    }
}
