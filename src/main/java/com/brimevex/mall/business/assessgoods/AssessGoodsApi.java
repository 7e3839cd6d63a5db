package com.brimevex.mall.business.assessgoods;

import com.tujin.base.net.Response;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The server calls of the goods evaluation; each answers {code, message, data}.
 */
interface AssessGoodsApi {

    /** The goods of the order to evaluate, its mall and the tags to pick from. */
    @GET("v1/orders/assess/goods")
    Call<Response<AssessGoodsEntity>> goods(@Query("order_id") String orderId, @Query("goods_id") String goodsId);

    /** {order_id, goods_id, append, goods_quality, customer_service, express_packing, shipping_service, tags, content, anonymous} → data {assess_id} */
    @POST("v1/orders/assess")
    Call<Response<Map<String, Object>>> submit(@Body Map<String, Object> body);
}
