/*
 * Posts an OrderUpdateEvent carrying orderId on the event bus and answers 1 at once, before any
 * subscriber has reacted.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.event.model.OrderUpdateEvent;
import com.brimevex.mall.helper.EventBusHelper;

import java.util.Map;

/**
 * 更新订单: order {orderId} changed; pages bound to order_update hear of it (OrderUpdateEvent).
 */
public class UpdateOrderActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "updateOrder";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        EventBusHelper.post(new OrderUpdateEvent(ActionArgs.string(data, "orderId")));
        webView.doCallback(callback, ActionArgs.result(1));
    }
}
