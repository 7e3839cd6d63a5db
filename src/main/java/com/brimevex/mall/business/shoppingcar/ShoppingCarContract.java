/*
 * Pairs the cart Presenter, which issues the cart's network requests, with the View that receives
 * their results. getCartData and getRecommendData return Observables for the caller to subscribe
 * to. The void methods fire a request and report back through the matching View callback: a
 * Success method on success, and onCalculateFailed or onGoodsPromotionFail on failure.
 */
package com.brimevex.mall.business.shoppingcar;

import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.brimevex.mall.model.bean.CalculatePriceResp;
import com.brimevex.mall.model.bean.GoodsPromotionResp;
import com.brimevex.mall.model.bean.Recommend;
import com.tujin.base.mvp.IView;
import com.tujin.base.mvp.MvpPresenter;
import com.tujin.base.net.Response;

import java.util.List;

import io.reactivex.Observable;

/**
 * The cart page and its requests.
 */
public interface ShoppingCarContract {

    interface Presenter extends MvpPresenter {
        /**
         * Paged by an offset string and a page size.
         */
        Observable<Response<ShoppingCartResp>> getCartData(String offset, int pageSize);

        /**
         * The size and ctx strings are passed along to the recommend request unchanged.
         */
        Observable<Response<Recommend>> getRecommendData(String offset, String size, String ctx);

        void delSku(CartItem item);

        void delSkus(List<CartItem> items);

        void delUnable(List<CartItem> items);

        void goodsLike(CartItem item);

        void goodsLikes(List<CartItem> items);

        void changeSkuCount(CartItem item);

        void preOrder(List<CartItem> items, String systemPromotionId, String[] couponIds);

        /**
         * selectPromotion and actionTime are sent as given, next to the lines and the promotion
         * id.
         */
        void calculatePriceAndDiscount(List<CartItem> items, String promotionId, boolean selectPromotion, long actionTime);

        /**
         * Looks up one sku's promotions; the answer arrives through onGoodsPromotion or
         * onGoodsPromotionFail.
         */
        void getGoodsPromotion(String goodsId, String promotionId, long skuId, long mallId);
    }

    interface View extends IView {
        /**
         * Receives the item that was deleted, not the server's data.
         */
        void delSkuSuccess(CartItem item);

        void delSkusSuccess(List<CartItem> items);

        void delUnableSuccess(List<CartItem> items);

        void changeSkuCountSuccess();

        void preOrderSuccess(List<CartItem> items);

        void goodsLikesSuccess(List<CartItem> items);

        void goodsLikeSuccess(CartItem item);

        void onCalculateSuccess(CalculatePriceResp resp);

        void onCalculateFailed();

        void onGoodsPromotion(GoodsPromotionResp resp);

        void onGoodsPromotionFail();
    }
}
