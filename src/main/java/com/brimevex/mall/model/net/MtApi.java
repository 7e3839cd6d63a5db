/*
 * Retrofit service for the dynamic template with a given id, created through ApiServiceFactory by
 * service(), whose result arrives as a Response-wrapped ReactPayload.
 */
package com.brimevex.mall.model.net;

import com.brimevex.mall.env.ReactViewActivity;
import com.brimevex.mall.http.ApiServiceFactory;
import com.tujin.base.net.Response;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app's API for dynamic templates.
 */
public class MtApi {

    public interface Service {
        /** The template with this id: its JSON and its params; no data for an unknown id. */
        @GET("v1/react/template")
        Observable<Response<ReactViewActivity.ReactPayload>> getReactData(@Query("id") String id);
    }

    public static Service service() {
        return ApiServiceFactory.create(Service.class);
    }
}
