/*
 * Declares the Retrofit GET for order search; the keyword goes in as a query parameter and the
 * result comes wrapped in the shared Response type.
 */
package com.brimevex.mall.business.order.search;

import com.tujin.base.net.Response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The user's orders whose id or goods match a keyword; answers {code, message, data}.
 */
interface SearchOrderApi {

    @GET("v1/orders/search")
    Call<Response<SearchOrderResult>> search(@Query("keyword") String keyword);
}
