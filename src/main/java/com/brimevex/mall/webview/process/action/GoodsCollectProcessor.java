/*
 * Collects or uncollects a goods id depending on collect(). process builds the goods_id body,
 * picks the collect or the cancelCollect call, and after a reply posts a CollectChangeEvent
 * holding one change map. Subclasses change only the action name and collect().
 */
package com.brimevex.mall.webview.process.action;

import android.support.v4.util.ArrayMap;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.event.model.CollectChangeEvent;
import com.brimevex.mall.helper.EventBusHelper;

import java.util.Collections;
import java.util.Map;

/**
 * 收藏商品: collects {goodsId} on the server and answers its reply; pages bound to
 * goods_collect_update hear of it (CollectChangeEvent).
 */
public class GoodsCollectProcessor implements ActionProcess {

    @Override
    public String action() {
        return "goodsCollect";
    }

    /**
     * GoodsCancelCollectProcessor overrides this; it is read both when choosing the call and when
     * filling the event, so it must return the same value each time.
     */
    protected boolean collect() {
        return true;
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        final String goodsId = ActionArgs.string(data, "goodsId");
        Map<String, Object> body = new ArrayMap<>();
        body.put("goods_id", goodsId);
        Map<String, String> headers = ActionPages.headers(webView);
        ActionPages.request(collect() ? ActionPages.api().collect(headers, body) : ActionPages.api().cancelCollect(headers, body),
                webView, callback, reply -> {
                    // The single change is {goods_id, collect}, for example {goods_id: "42",
                    // collect: true} after a collect.
                    Map<String, Object> change = new ArrayMap<>();
                    change.put("goods_id", goodsId);
                    change.put("collect", collect());
                    EventBusHelper.post(CollectChangeEvent.create(Collections.singletonList(change)));
                });
    }
}
