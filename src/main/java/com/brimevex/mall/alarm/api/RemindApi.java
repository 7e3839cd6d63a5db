/*
 * Retrofit interface for the seckill reminder call, returning the server's reply as a
 * RemindRespone.
 */
package com.brimevex.mall.alarm.api;

import com.brimevex.mall.business.goods.entity.remind.RemindArgsEntity;
import com.brimevex.mall.business.goods.entity.remind.RemindRespone;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Sets (status 1) or cancels (status 0) the server side of a seckill reminder.
 */
public interface RemindApi {
    /**
     * The caller builds the headers for each request, and the whole RemindArgsEntity is sent as
     * the POST body.
     */
    @POST("v1/users/remind")
    Call<RemindRespone> updateRemind(@HeaderMap Map<String, String> headers, @Body RemindArgsEntity params);
}
