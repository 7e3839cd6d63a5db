package com.brimevex.mall.event.goods;

/**
 * Events about goods pages.
 */
public class GoodsEvents {

    /**
     * Posted after a login, so goods pages reload what depends on the user.
     */
    public static class LoginRefreshEvent {
    }
}
