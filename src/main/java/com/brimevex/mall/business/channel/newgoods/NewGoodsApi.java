/*
 * Retrofit interface for one page of the new-goods channel, returned as an Observable.
 */
package com.brimevex.mall.business.channel.newgoods;

import com.brimevex.mall.business.channel.newgoods.entity.NewGoodsEntitys;
import com.tujin.base.net.Response;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The new-goods channel's server call; answers {code, message, data}.
 */
interface NewGoodsApi {

    /**
     * Every query value is a string, and offset and page go out side by side. The caller picks the
     * threads it runs on.
     */
    @GET("v1/channel/newgoods")
    Observable<Response<NewGoodsEntitys>> channel(@Query("stair_id") String stairId, @Query("serie_id") String serieId,
                                                  @Query("offset") String offset, @Query("page") String page);
}
