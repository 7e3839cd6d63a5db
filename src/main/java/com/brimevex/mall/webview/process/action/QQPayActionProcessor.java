/*
 * Reuses AliPayActionProcessor's flow under "qqPay", changing only the billing channel to
 * PayBilling.QQ.
 */
package com.brimevex.mall.webview.process.action;

import com.payPt.billing.PayBilling;

/**
 * QQ支付: as "aliPay", with QQ Pay.
 */
public class QQPayActionProcessor extends AliPayActionProcessor {

    @Override
    public String action() {
        return "qqPay";
    }

    @Override
    protected String channel() {
        return PayBilling.QQ;
    }
}
