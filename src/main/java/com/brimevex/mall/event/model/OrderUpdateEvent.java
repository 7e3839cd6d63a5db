/*
 * Carries the id of a changed order to its subscribers.
 */
package com.brimevex.mall.event.model;

/**
 * Posted when an order changes (deleted, paid, received ...); pages bound to "order_update" get
 * its id.
 */
public class OrderUpdateEvent {
    public String orderId;

    public OrderUpdateEvent(String orderId) {
        this.orderId = orderId;
    }
}
