// Stand-in for the payment SDKs (WeChat Pay, Alipay, QQ Pay): no payment can be made here, so every
// payment is answered as not paid (cancelled by the user). Only a test's own call to setPaid makes the
// next payment of that order answer paid.
package com.payPt.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PayBilling {

    public static final String WECHAT = "wechat";
    public static final String ALIPAY = "alipay";
    public static final String QQ = "qq";

    public interface PayCallback {
        void onResult(boolean paid, String message);
    }

    private static final Set<String> sPaidOrders = Collections.synchronizedSet(new HashSet<String>());

    private PayBilling() {
    }

    /** For tests only: the next payment of this order is answered paid. */
    public static void setPaid(String orderId) {
        sPaidOrders.add(orderId);
    }

    /** Answers on the main thread, as the SDKs do after their payment screen closes. */
    public static void pay(String channel, String orderId, final PayCallback callback) {
        final boolean paid = orderId != null && sPaidOrders.remove(orderId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(paid, paid ? "paid" : "cancelled");
            }
        });
    }
}
