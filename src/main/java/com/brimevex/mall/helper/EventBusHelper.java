/*
 * Wrappers around the default EventBus that make register and unregister idempotent.
 */
package com.brimevex.mall.helper;

import org.greenrobot.eventbus.EventBus;

/**
 * The default EventBus; registering twice or unregistering an unknown subscriber does nothing.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        // EventBus throws when the same subscriber registers twice. This check makes repeat calls
        // harmless.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        // This check keeps unregistering a subscriber that is not registered from reaching
        // EventBus.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
