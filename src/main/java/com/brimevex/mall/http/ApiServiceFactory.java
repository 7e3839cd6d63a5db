/*
 * Hands out Retrofit service proxies from one cached Retrofit instance, which is rebuilt whenever
 * UrlConfig returns a different base URL. create and createService are the same call, and
 * retrofit() is synchronized so that threads share a single build.
 */
package com.brimevex.mall.http;

import android.os.Handler;
import android.os.Looper;

import com.brimevex.mall.utils.UrlConfig;
import com.socks.okhttp.plus.b_2;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app against UrlConfig's base URL on the app's shared
 * OkHttpClient (b_2.a()): gson bodies, RxJava 2 types, Call callbacks on the main thread.
 */
public class ApiServiceFactory {
    /**
     * The cached instance, read and replaced only inside the synchronized retrofit().
     */
    private static Retrofit sRetrofit;

    public static <T> T create(Class<T> service) {
        return retrofit().create(service);
    }

    public static <T> T createService(Class<T> service) {
        return create(service);
    }

    private static synchronized Retrofit retrofit() {
        String baseUrl = UrlConfig.getBaseUrl();
        // Built again when the base URL changed (a new server stand-in).
        if (sRetrofit == null || !sRetrofit.baseUrl().toString().equals(baseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(b_2.a())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return sRetrofit;
    }
}
