/*
 * Registers itself on the event bus and starts a WeChat payment through PayBilling. It turns the
 * pay callback into a PayResult event. revicePayResult receives that event, unregisters and
 * answers the page; release also unregisters for a page closed first.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.helper.EventBusHelper;
import com.payPt.billing.PayBilling;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * 微信支付: pays order {orderId} with WeChat Pay, whose answer comes back as a PayResult event
 * (errCode 0 paid, -2 cancelled); answers {"result": 1} or {"result": 0, "msg"}.
 */
public class WxPayActionProcessor extends BaseActionProcess {

    @Override
    public String action() {
        return "wxPay";
    }

    @Override
    protected void onProcess(MTWebView webView, Map<String, Object> data, String callback) {
        // Registered before the pay call, so a PayResult posted from the pay callback finds the
        // subscriber in place.
        EventBusHelper.register(this);
        // paid maps to errCode 0, and any unpaid outcome to -2 with the pay message as errStr.
        PayBilling.pay(PayBilling.WECHAT, ActionArgs.string(data, "orderId"),
                (paid, message) -> EventBusHelper.post(new PayResult(paid ? 0 : -2, message)));
    }

    /**
     * MAIN delivers on the main thread whatever thread posted, so the answer to the page is sent
     * from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void revicePayResult(PayResult result) {
        // Unregisters before answering, so further PayResult events no longer reach this instance.
        EventBusHelper.unregister(this);
        callback(result.errCode == 0 ? ActionArgs.result(1) : ActionPages.fail(result.errStr));
    }

    @Override
    public void release() {
        // Also unregisters when the action is released before a pay result came.
        EventBusHelper.unregister(this);
        super.release();
    }

    /**
     * Immutable carrier of the pay outcome; errStr becomes the fail message when errCode is not 0.
     */
    public static class PayResult {
        public final int errCode;
        public final String errStr;

        public PayResult(int errCode, String errStr) {
            this.errCode = errCode;
            this.errStr = errStr;
        }
    }
}
