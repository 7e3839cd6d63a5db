/*
 * Callback that SmartPushWorkFlow runs right after showing a smart push notification.
 */
package com.brimevex.mall.smart;

public interface FeedbackCallback {

    void feedback();
}
