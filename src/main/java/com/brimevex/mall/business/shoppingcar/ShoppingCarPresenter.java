/*
 * Implements the cart presenter over CartApi. Most actions turn CartItems into a map body, send
 * it, and route the answer through request. request subscribes off the main thread, observes on
 * the main thread and binds to the fragment's lifecycle. A successful Response hands its data to
 * the matching fragment callback; a refused Response or an error shows a message and runs the
 * optional failure callback. getCartData and getRecommendData instead return their Observables
 * unsubscribed, for the caller to drive.
 */
package com.brimevex.mall.business.shoppingcar;

import android.app.Activity;

import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.shoppingcar.model.CartApi;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.brimevex.mall.model.bean.CalculatePriceResp;
import com.brimevex.mall.model.bean.GoodsPromotionResp;
import com.brimevex.mall.model.bean.Recommend;
import com.tujin.base.net.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The cart's requests. Answers reach the page on the main thread while it lives; a refused
 * request shows the server's message.
 */
public class ShoppingCarPresenter implements ShoppingCarContract.Presenter {
    /** The icard scene of the cart's recommended goods. */
    private static final String RECOMMEND_SCENE = "1009";

    /**
     * The fragment that supplies bindToLifecycle and showMessage and receives every result.
     */
    private final ShoppingCarFragment view;

    public ShoppingCarPresenter(Activity activity, ShoppingCarFragment view) {
        this.view = view;
    }

    @Override
    public Observable<Response<ShoppingCartResp>> getCartData(String offset, int pageSize) {
        // Returned unsubscribed, so the caller chooses the threads and the lifecycle.
        return CartApi.service().cartList(offset, pageSize);
    }

    @Override
    public Observable<Response<Recommend>> getRecommendData(String offset, String size, String ctx) {
        // Always sends the fixed recommend scene along with the caller's paging values.
        return CartApi.service().recommend(RECOMMEND_SCENE, offset, size, ctx);
    }

    @Override
    public void delSku(CartItem item) {
        // Wraps the single item in a list so it builds the same lines body as batch deletes; the
        // callback still gets the original item.
        List<CartItem> items = new ArrayList<>();
        items.add(item);
        request(CartApi.service().delete(lines(items, false)), data -> view.delSkuSuccess(item), null);
    }

    @Override
    public void delSkus(List<CartItem> items) {
        request(CartApi.service().delete(lines(items, false)), data -> view.delSkusSuccess(items), null);
    }

    @Override
    public void delUnable(List<CartItem> items) {
        // delSkus and delUnable send the same delete body and differ only in which fragment
        // callback runs.
        request(CartApi.service().delete(lines(items, false)), data -> view.delUnableSuccess(items), null);
    }

    @Override
    public void goodsLike(CartItem item) {
        List<CartItem> items = new ArrayList<>();
        items.add(item);
        // Same single-item wrapping as delSku, here for the collect body.
        request(CartApi.service().collect(goodsIds(items)), data -> view.goodsLikeSuccess(item), null);
    }

    @Override
    public void goodsLikes(List<CartItem> items) {
        request(CartApi.service().collect(goodsIds(items)), data -> view.goodsLikesSuccess(items), null);
    }

    @Override
    public void changeSkuCount(CartItem item) {
        // An item with no GoodsBean sends nothing and gets no callback.
        ShoppingCartResp.GoodsBean goods = CartItem.getGoodsBean(item);
        if (goods == null) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("goods_id", goods.goods_id);
        body.put("sku_id", goods.sku_id);
        // Sends the quantity already stored on the GoodsBean; nothing here changes it.
        body.put("num", goods.quantity);
        // one after another, in the order tapped: the server keeps the last count
        request(CartApi.service().changeCount(body), Schedulers.single(), data -> view.changeSkuCountSuccess(), null);
    }

    @Override
    public void preOrder(List<CartItem> items, String systemPromotionId, String[] couponIds) {
        // Unlike the delete body, these lines carry each quantity.
        Map<String, Object> body = lines(items, true);
        body.put("promotion_id", systemPromotionId);
        // A null coupon array is sent as an empty array, so the key is always present.
        body.put("coupon_ids", couponIds == null ? new String[0] : couponIds);
        request(CartApi.service().preOrder(body), data -> view.preOrderSuccess(items), null);
    }

    @Override
    public void calculatePriceAndDiscount(List<CartItem> items, String promotionId, boolean selectPromotion, long actionTime) {
        Map<String, Object> body = lines(items, true);
        body.put("promotion_id", promotionId);
        body.put("select_promotion", selectPromotion);
        body.put("action_time", actionTime);
        // Both outcomes report back: on a refusal or an error, onCalculateFailed runs after the
        // message is shown.
        request(CartApi.service().calculatePrice(body), view::onCalculateSuccess, view::onCalculateFailed);
    }

    @Override
    public void getGoodsPromotion(String goodsId, String promotionId, long skuId, long mallId) {
        Map<String, Object> body = new HashMap<>();
        body.put("goods_id", goodsId);
        body.put("sku_id", skuId);
        body.put("mall_id", mallId);
        body.put("promotion_id", promotionId);
        // The promotion id may be null; it is put in the body as given.
        request(CartApi.service().goodsPromotion(body), view::onGoodsPromotion, view::onGoodsPromotionFail);
    }

    /** {lines: [{goods_id, sku_id (, quantity)}]} of the cart lines. */
    private static Map<String, Object> lines(List<CartItem> items, boolean withQuantity) {
        // Example: two goods with quantities 2 and 1 and withQuantity true give lines [{goods_id,
        // sku_id, quantity: 2}, {goods_id, sku_id, quantity: 1}].
        List<Map<String, Object>> lines = new ArrayList<>();
        for (CartItem item : items) {
            ShoppingCartResp.GoodsBean goods = CartItem.getGoodsBean(item);
            // Items without a GoodsBean are skipped, so a list with only such items still sends an
            // empty lines array.
            if (goods == null) {
                continue;
            }
            Map<String, Object> line = new HashMap<>();
            line.put("goods_id", goods.goods_id);
            line.put("sku_id", goods.sku_id);
            if (withQuantity) {
                line.put("quantity", goods.quantity);
            }
            lines.add(line);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("lines", lines);
        return body;
    }

    /**
     * Builds {goods_ids: [...]} for collect, one id per item, so two skus of the same goods repeat
     * the id.
     */
    private static Map<String, Object> goodsIds(List<CartItem> items) {
        List<String> ids = new ArrayList<>();
        for (CartItem item : items) {
            ShoppingCartResp.GoodsBean goods = CartItem.getGoodsBean(item);
            if (goods != null) {
                ids.add(goods.goods_id);
            }
        }
        Map<String, Object> body = new HashMap<>();
        body.put("goods_ids", ids);
        return body;
    }

    /**
     * The default path subscribes the request on the io scheduler.
     */
    private <T> void request(Observable<Response<T>> observable, Consumer<T> success, Runnable failed) {
        request(observable, Schedulers.io(), success, failed);
    }

    /** Runs the request; a refusal or failure shows its message and runs failed (when given). */
    @SuppressWarnings("unchecked")
    private <T> void request(Observable<Response<T>> observable, Scheduler scheduler, Consumer<T> success, Runnable failed) {
        // Work runs on the given scheduler, results come back on the main thread, and the stream
        // is composed with the fragment's bindToLifecycle so it stops along with the fragment.
        observable.subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.<Response<T>>bindToLifecycle())
                .subscribe(response -> {
                    // A non-success Response counts as a refusal: its message is shown and success
                    // is not called.
                    if (response.success()) {
                        success.accept(response.getData());
                    } else {
                        view.showMessage(response.getMessage());
                        if (failed != null) {
                            failed.run();
                        }
                    }
                }, throwable -> {
                    // Network or parsing errors show the throwable's message, which can be null.
                    view.showMessage(throwable.getMessage());
                    if (failed != null) {
                        failed.run();
                    }
                });
    }
}
