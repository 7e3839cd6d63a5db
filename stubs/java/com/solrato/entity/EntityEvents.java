// Stand-in for the maker's entity library (com.solrato.entity): app-wide EventBus events.
package com.solrato.entity;

public class EntityEvents {

    // The app went to the background.
    public static class AppBackgroundEvent {
    }

    // The cart's prices are to be calculated again.
    public static class PriceRecalculateEvent {
    }

    // Lines chosen on another page (goods_sku keys) to be checked when the cart loads them.
    public static class JuHeSkuSelectEvent {
        public java.util.List<String> skuKeys;
    }

    // The user tapped "open notifications" and was sent to the system settings.
    public static class OpenNotifyEvent {
    }

    // The user asks to request after-sales for an order of the shop; the chat offers the orders.
    public static class ShenQingShouHouEvent {
    }

    // The user asks to complain about the shop; the chat offers the orders.
    public static class TouSuShangJiaEvent {
    }
}
