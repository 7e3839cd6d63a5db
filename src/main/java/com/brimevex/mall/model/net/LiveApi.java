/*
 * Retrofit declarations of the live room's HTTP calls, each returning an RxJava Observable of the
 * shared Response wrapper. service() builds the implementation through ApiServiceFactory, and a
 * request is sent only when its Observable is subscribed. Every call except the explain clip
 * passes live_id as a query parameter.
 */
package com.brimevex.mall.model.net;

import com.brimevex.mall.business.live.model.LiveAddressEntity;
import com.brimevex.mall.business.live.model.LiveChatsBean;
import com.brimevex.mall.business.live.model.LiveCouponListBean;
import com.brimevex.mall.business.live.model.LiveInfoEntity;
import com.brimevex.mall.business.live.model.LiveShoppingBoxBean;
import com.brimevex.mall.business.live.model.WebsocketUrlBean;
import com.brimevex.mall.http.ApiServiceFactory;
import com.tujin.base.net.Response;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The live room's API: room info, socket address, chats, coupons, the shopping bag, the goods
 * explained in a replay and the explain clip of a goods.
 */
public interface LiveApi {

    static LiveApi service() {
        return ApiServiceFactory.create(LiveApi.class);
    }

    @GET("v1/live/info")
    Observable<Response<LiveInfoEntity>> loadLiveInfo(@Query("live_id") String liveId);

    @GET("v1/live/ws")
    Observable<Response<WebsocketUrlBean>> loadWebSocketWS(@Query("live_id") String liveId);

    @GET("v1/live/chats")
    Observable<Response<LiveChatsBean>> loadChats(@Query("live_id") String liveId);

    @GET("v1/live/coupons")
    Observable<Response<LiveCouponListBean>> loadCoupons(@Query("live_id") String liveId);

    /**
     * Receiving a coupon is a GET as well, and its body type is Object, so no payload shape is
     * bound.
     */
    @GET("v1/live/coupon/receive")
    Observable<Response<Object>> receiveCoupon(@Query("live_id") String liveId, @Query("coupon_id") String couponId);

    /**
     * Paging uses offset and limit, passed as strings; each entry of header is sent as a request
     * header of this call only.
     */
    @GET("v1/live/goods_box")
    Observable<Response<LiveShoppingBoxBean>> loadShoppingBox(@HeaderMap HashMap<String, String> header, @Query("offset") String offset,
                                                              @Query("limit") String limit, @Query("live_id") String liveId);

    /**
     * Entries of pageParam are added as query parameters next to offset, limit and live_id; a key
     * repeated there is sent twice rather than replaced.
     */
    @GET("v1/live/explain_goods")
    Observable<Response<LiveShoppingBoxBean>> loadExplainGoods(@QueryMap Map<String, String> pageParam, @Query("offset") String offset,
                                                               @Query("limit") String limit, @Query("live_id") String liveId);

    /**
     * Every parameter comes from the map, and each value is sent as its string form.
     */
    @GET("v1/live/explain_url")
    Observable<Response<LiveAddressEntity>> loadExplainVideoUrl(@QueryMap Map<String, Object> params);
}
