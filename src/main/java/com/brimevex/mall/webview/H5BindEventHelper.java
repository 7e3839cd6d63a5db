/*
 * Keeps the JavaScript event bindings a page registers and turns native events into
 * JSBridge.OnCallBack calls loaded into the MTWebView. Order-update and goods-collect events
 * arrive through EventBus on the main thread, while back and pull-to-refresh are raised by calls
 * to sendGoBackEvent and onPullToRefresh. A back request waits for backIntercept or a one-second
 * timeout before calling back(true). release unregisters from the bus and nulls the view, handler
 * and bindings.
 */
package com.brimevex.mall.webview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.solrato.base.utils.CollectionUtils;
import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.event.model.CollectChangeEvent;
import com.brimevex.mall.event.model.OrderUpdateEvent;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.utils.LogUtils;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class H5BindEventHelper {
    public static final String TAG = "H5BindEventHelper";

    private MTWebView mtWebView;
    /**
     * Created lazily by bindEvent and null again after release. Its iterators walk a snapshot, so
     * unbindEvent can remove entries while looping, and dispatch can run while bindings change.
     */
    private CopyOnWriteArrayList<BindEvent> events;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from a back request until the page answers or the timeout fires; back presses in
     * between are consumed without a new callback.
     */
    private boolean processBacking = false;
    /**
     * How long a back request waits for the page's answer.
     */
    private static final long BACK_TIME_OUT = 1000;
    /**
     * Goes back anyway when the page does not answer a back request within BACK_TIME_OUT.
     */
    private Runnable backTimeOutRunnable = new Runnable() {
        // Clears the pending flag first so the next back press starts a fresh request.
        @Override
        public void run() {
            processBacking = false;
            if (mtWebView != null)
                mtWebView.back(true);
        }
    };

    /**
     * The helper stays registered with EventBus until release is called.
     */
    public H5BindEventHelper(MTWebView mtWebView) {
        this.mtWebView = mtWebView;
        EventBusHelper.register(this);
    }

    public void release() {
        LogUtils.debug(TAG, " release ___ ");
        EventBusHelper.unregister(this);
        this.mtWebView = null;
        // The pending timeout is removed before the handler is nulled so it cannot fire after
        // release; backIntercept must not be called after release, since it uses the handler.
        handler.removeCallbacks(backTimeOutRunnable);
        backTimeOutRunnable = null;
        if (events != null) {
            events.clear();
            events = null;
        }
        handler = null;
    }

    /**
     * Null is ignored, but duplicates are kept, so a binding added twice gets each callback twice.
     */
    public void bindEvent(BindEvent event) {
        LogUtils.debug(TAG, " bindEvent _ " + event);
        if (event == null) return;
        if (events == null) events = new CopyOnWriteArrayList<>();
        events.add(event);
    }

    public void unbindEvent(BindEvent event) {
        LogUtils.debug(TAG, " unbindEvent _ " + event);
        // A binding without an event name cannot be matched and is ignored.
        if (event == null || events == null || TextUtils.isEmpty(event.event)) return;

        // With an empty handler, every binding with that event name is removed; with a handler
        // set, only the first binding equal on both event and handler is removed, so a duplicate
        // survives one call.
        if (TextUtils.isEmpty(event.handler)) {
            for (BindEvent it : events) {
                if (event.event.equals(it.event)) {
                    LogUtils.debug(TAG, " unbindEvent _remove(handler is null) :" + it);
                    events.remove(it);
                }
            }
        } else {
            LogUtils.debug(TAG, " unbindEvent _remove :" + event);
            events.remove(event);
        }
    }

    /**
     * The list object is kept, so later bindEvent calls reuse it.
     */
    public void clearEvents() {
        LogUtils.debug(TAG, " clearEvents _ ");
        if (events != null && events.size() != 0) events.clear();
    }

    /**
     * The page's answer to a back request: the timeout is cancelled in either case, and pass true
     * posts back(true) to the main looper so it runs on the main thread whichever thread calls
     * this; pass false leaves the back press handled by the page.
     */
    public void backIntercept(boolean pass) {
        LogUtils.debug(TAG, " backIntercept _ pass：" + pass);
        handler.removeCallbacks(backTimeOutRunnable);
        processBacking = false;
        if (pass) {
            LogUtils.debug(TAG, " backIntercept _ mtWebView.back() " + pass);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mtWebView != null) {
                        mtWebView.back(true);
                    }
                }
            });
        }
    }

    //分发订单更新事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendOrderUpdateEvent(OrderUpdateEvent orderUpdateEvent) {
        LogUtils.debug(TAG, " sendOrderUpdateEvent _ orderUpdateEvent :" + orderUpdateEvent.orderId);
        // With no bindings the event is dropped.
        if (events == null || events.size() == 0) return;
        for (BindEvent event : events) {
            if (BindEvent.TYPE_ORDER_UPDATE.equals(event.event)) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("order_id", orderUpdateEvent.orderId);
                String str = jsonObject.toString();

                // The payload is a JSON object with one order_id property; if window.JSBridge is
                // missing, the page's hh_null_mt(false) runs instead.
                String callback = "javascript:window.JSBridge ? JSBridge.OnCallBack(" + str + ",'" + event.handler + "'):hh_null_mt(false)";
                LogUtils.debug(TAG, " sendOrderUpdateEvent _ orderUpdateEvent :callback:" + callback);

                mtWebView.loadUrl(callback);
            }
        }
    }

    //分发收藏状态变更事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendCollectChangeEvent(CollectChangeEvent collectChangeEvent) {
        LogUtils.debug("JS_TO_NATIVE", "桥接bind方法 sendCollectChangeEvent :" + collectChangeEvent + ";" + events);
        if (events == null || events.size() == 0) return;
        for (BindEvent event : events) {
            // Only bindings named goods_collect_update receive this event.
            if (BindEvent.GOODS_COLLECT_UPDATE.equals(event.event)) {
                // The collect data is inserted as it stands as the first argument of OnCallBack.
                String callback = "javascript:window.JSBridge ? JSBridge.OnCallBack(" + collectChangeEvent.getCollectData() + ",'" + event.handler + "'):hh_null_mt(false)";

                LogUtils.debug("JS_TO_NATIVE", " sendCollectChangeEvent 回调触发:" + callback);

                mtWebView.loadUrl(callback);
            }
        }
    }

    /**
     * Returns true when the back press went to the page or a request is already pending, and false
     * when no back binding exists.
     */
    public boolean sendGoBackEvent() {
        LogUtils.debug(TAG, " sendGoBackEvent ");
        if (events == null || events.size() == 0) {
            LogUtils.debug(TAG, " sendGoBackEvent no h5 event");
            return false;
        }
        if (processBacking) {
            LogUtils.debug(TAG, " sendGoBackEvent  h5 gobacking");
            return true;
        }

        boolean haveBackEvent = false;
        // Every back binding receives a callback, but only one timeout is posted for all of them.
        for (BindEvent event : events) {
            if (BindEvent.TYPE_BACK.equals(event.event)) {
                haveBackEvent = true;
                processBacking = true;
                // If JSBridge is absent, the page's backIntercept(true) is called so that the back
                // goes ahead.
                String callback = "javascript:window.JSBridge ? JSBridge.OnCallBack(null,'" + event.handler + "','backIntercept'):backIntercept(true)";
                LogUtils.debug(TAG, " sendGoBackEvent  callback:" + callback);
                mtWebView.loadUrl(callback);
            }
        }
        if (haveBackEvent) {
            // If no answer comes within 1000 ms, backTimeOutRunnable clears the flag and calls
            // back(true).
            handler.postDelayed(backTimeOutRunnable, BACK_TIME_OUT);
        }

        return haveBackEvent;
    }

    /**
     * Works like sendGoBackEvent but sets no pending flag and posts no timeout; it returns true
     * when at least one pull-to-refresh binding exists.
     */
    public boolean onPullToRefresh() {
        LogUtils.debug(TAG, " onPullToRefresh ");
        if (CollectionUtils.isEmpty(events)) {
            return false;
        }

        boolean haveBackEvent = false;
        for (BindEvent event : events) {
            if (BindEvent.TYPE_PULL_TO_REFRESH.equals(event.event)) {
                haveBackEvent = true;
                String callback = "javascript:window.JSBridge ? JSBridge.OnCallBack(null,'" + event.handler + "','backIntercept'):backIntercept(true)";
                LogUtils.debug(TAG, " onPullToRefresh  callback:" + callback);
                mtWebView.loadUrl(callback);
            }
        }

        return haveBackEvent;
    }


    /**
     * A binding pairs an event name with a page handler name; equality and hash use both fields,
     * so unbinding matches by value.
     */
    public static class BindEvent {

        public static final String TYPE_BACK = "back";
        public static final String TYPE_ORDER_UPDATE = "order_update";
        //商品收藏状态变更
        public static final String GOODS_COLLECT_UPDATE = "goods_collect_update";
        //店铺收藏状态变更
        public static final String MALL_COLLECT_UPDATE = "mall_collect_update";
        public static final String TYPE_PULL_TO_REFRESH = "pullToRefresh";

        public String event;
        public String handler;

        /**
         * Null-safe comparison: two nulls are equal, and a null never equals a non-null value.
         */
        public static boolean equals(Object a, Object b) {
            return (a == b) || (a != null && a.equals(b));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BindEvent bindEvent = (BindEvent) o;
            // This calls the two-argument static helper, not the instance equals.
            return equals(event, bindEvent.event) && equals(handler, bindEvent.handler);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal bindings share a hash.
            return Arrays.hashCode(new Object[]{event, handler});
        }

        @Override
        public String toString() {
            return "BindEvent{" +
                    "event='" + event + '\'' +
                    ", handler='" + handler + '\'' +
                    '}';
        }
    }
}
