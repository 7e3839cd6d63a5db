/*
 * Handles the "deleteOrder" page action: it builds a body holding order_id, sends it through
 * ActionPages.request with the page's headers, and after a reply posts an OrderUpdateEvent for the
 * same id.
 */
package com.brimevex.mall.webview.process.action;

import android.support.v4.util.ArrayMap;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.event.model.OrderUpdateEvent;
import com.brimevex.mall.helper.EventBusHelper;

import java.util.Map;

/**
 * 删除订单: deletes {orderId} on the server and answers its reply; pages bound to order_update hear
 * of it (OrderUpdateEvent).
 */
public class DeleteOrderActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "deleteOrder";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        // orderId is final so the reply lambda can post it; the page sends orderId while the
        // request body uses the key order_id.
        final String orderId = ActionArgs.string(data, "orderId");
        Map<String, Object> body = new ArrayMap<>();
        body.put("order_id", orderId);
        ActionPages.request(ActionPages.api().deleteOrder(ActionPages.headers(webView), body), webView, callback,
                reply -> EventBusHelper.post(new OrderUpdateEvent(orderId)));
    }
}
