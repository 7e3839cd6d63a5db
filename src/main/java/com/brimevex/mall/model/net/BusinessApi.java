/*
 * Retrofit interface for business calls shared by the pages; service gets an implementation from
 * ApiServiceFactory. recommend's limit is sent as text. Retrofit leaves out a query parameter
 * whose value is null, so a null goods_id, mall_id, category_id or keyword is not sent at all,
 * while an empty one is. billboardFloat's answer is not wrapped in Response, and its report params
 * travel in the query string, not in headers. Both of its maps are added to the query next to page
 * and skler.
 */
package com.brimevex.mall.model.net;

import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.model.bean.BillBoardFloat;
import com.brimevex.mall.model.bean.Recommend;
import com.tujin.base.net.Response;

import java.util.HashMap;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app API's business calls shared by the pages; the header maps are the page's report params
 * (LinkReportUtils.buildParams).
 */
public interface BusinessApi {

    static BusinessApi service() {
        return ApiServiceFactory.create(BusinessApi.class);
    }

    /**
     * A page of recommended goods: ctx is what the last page answered, offset where this page starts,
     * limit its size, scene the page asking ("7" the message centre); the goods, mall, category and
     * keyword narrow the choice when not empty.
     */
    @GET("v1/recommend")
    Observable<Response<Recommend>> recommend(@HeaderMap HashMap<String, String> headers,
                                              @Query("ctx") String ctx,
                                              @Query("offset") String offset,
                                              @Query("limit") String limit,
                                              @Query("scene") String scene,
                                              @Query("goods_id") String goodsId,
                                              @Query("mall_id") String mallId,
                                              @Query("category_id") String categoryId,
                                              @Query("keyword") String keyword);

    /**
     * The floating banner of a page (and sub-page skler), with the page's report params and the
     * caller's own params; the billboard answers the float itself.
     */
    @GET("v1/billboard/float")
    Observable<BillBoardFloat> billboardFloat(@QueryMap HashMap<String, String> reportParams,
                                              @Query("page") String page,
                                              @Query("skler") String skler,
                                              @QueryMap HashMap<String, Object> params);
}
