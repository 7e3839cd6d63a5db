/*
 * Retrofit declarations of the cart's HTTP calls, each returning an RxJava Observable of the app's
 * Response wrapper. Most writes send a JSON body built from a map, so the keys a caller puts in
 * must match those named above each call. Callers get an implementation through service() and
 * subscribe to the returned Observable to send the request.
 */
package com.brimevex.mall.business.shoppingcar.model;

import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.model.bean.CalculatePriceResp;
import com.brimevex.mall.model.bean.GoodsPromotionResp;
import com.brimevex.mall.model.bean.Recommend;
import com.google.gson.JsonObject;
import com.tujin.base.net.Response;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The cart's requests, the recommended goods and the goods like one.
 */
public interface CartApi {

    /**
     * Each call goes through ApiServiceFactory, so callers need not keep an instance of their own.
     */
    static CartApi service() {
        return ApiServiceFactory.create(CartApi.class);
    }

    /**
     * Pages through the cart with a string offset and an int limit, both sent as query parameters.
     */
    @GET("v1/cart/list")
    Observable<Response<ShoppingCartResp>> cartList(@Query("offset") String offset, @Query("limit") int limit);

    /** {goods_id, sku_id, num}: adds to the cart. */
    @POST("v1/cart/add")
    Observable<Response<JsonObject>> addCart(@Body Map<String, Object> body);

    /** lines: [{goods_id, sku_id}]. */
    @POST("v1/cart/delete")
    Observable<Response<JsonObject>> delete(@Body Map<String, Object> body);

    /** {goods_id, sku_id, num}: the new count of a line. */
    @POST("v1/cart/count")
    Observable<Response<JsonObject>> changeCount(@Body Map<String, Object> body);

    /** {goods_id, sku_id, new_sku_id}: the line takes another sku; answers the cart. */
    @POST("v1/cart/sku")
    Observable<Response<ShoppingCartResp>> changeSku(@Body Map<String, Object> body);

    /** goods_ids: collects the goods. */
    @POST("v1/cart/collect")
    Observable<Response<JsonObject>> collect(@Body Map<String, Object> body);

    /** lines: [{goods_id, sku_id, quantity}], promotion_id, select_promotion, action_time. */
    @POST("v1/cart/price")
    Observable<Response<CalculatePriceResp>> calculatePrice(@Body Map<String, Object> body);

    /** {goods_id, sku_id, mall_id, promotion_id}: the line takes the promotion; answers its shop's lines. */
    @POST("v1/cart/goods_promotion")
    Observable<Response<GoodsPromotionResp>> goodsPromotion(@Body Map<String, Object> body);

    /** lines, promotion_id, coupon_ids: checks the lines can be ordered. */
    @POST("v1/cart/pre_order")
    Observable<Response<JsonObject>> preOrder(@Body Map<String, Object> body);

    /** The skus of a goods, for the sku dialog. */
    @GET("v1/goods/skus")
    Observable<Response<JsonObject>> skus(@Query("goods_id") String goodsId);

    /**
     * scene picks the list; offset, limit and ctx are all sent as strings, unlike cartList's int
     * limit.
     */
    @GET("v1/recommend")
    Observable<Response<Recommend>> recommend(@Query("scene") String scene, @Query("offset") String offset,
                                             @Query("limit") String limit, @Query("ctx") String ctx);

    /**
     * Paged like recommend and answered with the same Recommend type, so the same row transform
     * can take either answer.
     */
    @GET("v1/goods/similar")
    Observable<Response<Recommend>> similar(@Query("goods_id") String goodsId, @Query("type") String type,
                                            @Query("offset") String offset, @Query("limit") String limit,
                                            @Query("ctx") String ctx);
}
