/*
 * Answer of ImRequest.getBubbles.
 */
package com.brimevex.mall.im.response;

import java.util.List;

/**
 * The chat's bubble row: each item's type (1 order, 2 H5 page, 3 browsed goods, 4 rate the service,
 * 5 coupon, 6 return / exchange, 7 human agent), title, value (a link) and extra (the coupon, or
 * the rating answers).
 */
public class BubblesResponse {
    public Data data;

    public static class Data {
        public List<Item> items;
    }

    public static class Item {
        public int type;
        public String title;
        public String value;
        /**
         * Typed Object, so its shape depends on type; readers must check it before casting.
         */
        public Object extra;
    }
}
