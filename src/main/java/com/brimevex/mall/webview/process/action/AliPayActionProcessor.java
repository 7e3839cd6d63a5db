/*
 * Hands the order id to PayBilling and turns its paid flag into a result-1 answer, or into a fail
 * answer that carries PayBilling's message.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.payPt.billing.PayBilling;

import java.util.Map;

/**
 * 支付宝支付: pays order {orderId} with Alipay; answers {"result": 1} when paid, {"result": 0, "msg"}
 * when not.
 */
public class AliPayActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "aliPay";
    }

    /**
     * Overridable, so a subclass can reuse the same flow with another PayBilling channel.
     */
    protected String channel() {
        return PayBilling.ALIPAY;
    }

    @Override
    public void process(final MTWebView webView, Map<String, Object> data, final String callback) {
        PayBilling.pay(channel(), ActionArgs.string(data, "orderId"),
                (paid, message) -> webView.doCallback(callback, paid ? ActionArgs.result(1) : ActionPages.fail(message)));
    }
}
