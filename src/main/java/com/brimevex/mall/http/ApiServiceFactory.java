package com.brimevex.mall.http;

import android.os.Handler;
import android.os.Looper;

import com.brimevex.mall.utils.UrlConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app against UrlConfig's base URL (gson bodies, RxJava 2
 * types, Call callbacks on the main thread). HeaderParamsInterceptor is not registered: it sets
 * headers with blank names, which OkHttp refuses, so every request would fail.
 */
public class ApiServiceFactory {
    private static OkHttpClient sClient;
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
            if (sClient == null) {
                sClient = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .build();
            }
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(sClient)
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
