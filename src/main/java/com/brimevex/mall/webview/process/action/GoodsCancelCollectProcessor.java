/*
 * Reuses GoodsCollectProcessor under the "goodsCancelCollect" action; returning false from collect
 * switches both the request and the event flag.
 */
package com.brimevex.mall.webview.process.action;

/**
 * 取消收藏商品: as "goodsCollect", uncollecting.
 */
public class GoodsCancelCollectProcessor extends GoodsCollectProcessor {

    @Override
    public String action() {
        return "goodsCancelCollect";
    }

    @Override
    protected boolean collect() {
        return false;
    }
}
