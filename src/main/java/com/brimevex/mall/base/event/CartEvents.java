package com.brimevex.mall.base.event;

/**
 * Events about the cart.
 */
public class CartEvents {

    /** The cart changed on the server: pages showing it load it again. */
    public static class CartChangeEvent {
    }
}
