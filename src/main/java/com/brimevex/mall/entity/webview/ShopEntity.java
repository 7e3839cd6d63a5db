/*
 * Argument of contactMall: which mall's IM to open and what goods or order context to send with
 * it.
 */
package com.brimevex.mall.entity.webview;

/**
 * gotoNative "contactMall" argument: the mall to chat with and the goods or order the chat is about.
 */
public class ShopEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String mallId;
        public String imId;
        public String goodsId;
        public String goodsName;
        public String goodsImg;
        /**
         * All values are strings, including price, priceValue and moneyType. Parse them before
         * doing any arithmetic.
         */
        public String price;
        public String priceValue;
        public String moneyType;
        public String orderId;
        public String orderStatus;
        public String toRole;
    }
}
