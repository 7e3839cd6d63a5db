/*
 * Retrofit endpoint that returns the mine tab's modules as MineItem rows, with request headers
 * built by the caller.
 */
package com.brimevex.mall.business.mine;

import com.tujin.base.net.Response;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

/**
 * The mine tab's modules as the server configures them; answers {code, message, data}.
 */
interface MineApi {

    @GET("v1/mine/modules")
    Observable<Response<List<MineItem>>> modules(@HeaderMap HashMap<String, String> headers);
}
