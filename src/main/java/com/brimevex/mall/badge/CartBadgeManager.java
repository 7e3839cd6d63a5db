/*
 * Holds the last cart count in a process-wide singleton and broadcasts each update.
 */
package com.brimevex.mall.badge;

import org.greenrobot.eventbus.EventBus;

/**
 * 购物车数量角标: 购物车页面拿到数量后更新, 以 ShoppingCartCountEvent 通知底部 Tab
 */
public class CartBadgeManager {

    private static final CartBadgeManager INSTANCE = new CartBadgeManager();

    private int cartCount;

    public static CartBadgeManager getInstance() {
        return INSTANCE;
    }

    public int getCartCount() {
        return cartCount;
    }

    public void updateCartCount(int count) {
        // Negative counts are clamped, so -3 is stored and sent as 0. The event is posted on every
        // call, even when the count is unchanged.
        cartCount = Math.max(count, 0);
        EventBus.getDefault().post(new ShoppingCartCountEvent(cartCount));
    }

    public static class ShoppingCartCountEvent {
        /**
         * A copy of the count at posting time, which later updates do not change.
         */
        public final int count;

        public ShoppingCartCountEvent(int count) {
            this.count = count;
        }
    }
}
