/*
 * Origin of a chat, which decides what the chat offers.
 */
package com.brimevex.mall.im.utils;

/**
 * What a chat was opened from: a goods page (the chat offers that goods) or an order (the order).
 */
public enum FromType {
    goods, order
}
