package com.brimevex.mall.webview.process.action;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The server calls of the page actions; each answers {code, message, data}.
 */
interface ShopActionApi {

    /** {goods_id, sku_id, num} → data {cart_count} */
    @POST("v1/cart/add")
    Call<Map<String, Object>> addCart(@HeaderMap Map<String, String> headers, @Body Map<String, Object> body);

    /** {goods_id} */
    @POST("v1/goods/collect")
    Call<Map<String, Object>> collect(@HeaderMap Map<String, String> headers, @Body Map<String, Object> body);

    /** {goods_id} */
    @POST("v1/goods/collect/cancel")
    Call<Map<String, Object>> cancelCollect(@HeaderMap Map<String, String> headers, @Body Map<String, Object> body);

    /** {order_id} */
    @POST("v1/orders/delete")
    Call<Map<String, Object>> deleteOrder(@HeaderMap Map<String, String> headers, @Body Map<String, Object> body);

    /** data {ak, sk, token, expire}: upload keys of the page */
    @GET("v1/upload/aksk")
    Call<Map<String, Object>> akSk();
}
