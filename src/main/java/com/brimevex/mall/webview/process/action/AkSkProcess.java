package com.brimevex.mall.webview.process.action;

import android.support.v4.util.ArrayMap;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.http.ApiServiceFactory;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

/**
 * Gets the temporary access key / secret key with which the page uploads files (images, videos)
 * to storage itself, from the app API, and answers the API's answer
 * ({code, message, data: {ak, sk, token, expire}}), or {code: -1, message} when it fails.
 */
public class AkSkProcess implements ActionProcess {

    private final Gson mGson = new Gson();

    @Override
    public String action() {
        return "akSk";
    }

    @Override
    public void process(final MTWebView webView, Map<String, Object> data, final String callback) {
        ApiServiceFactory.create(AkSkApi.class).akSk().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        webView.doCallback(callback, mGson.fromJson(response.body().string(), Object.class));
                    } else {
                        webView.doCallback(callback, failure("http " + response.code()));
                    }
                } catch (Exception e) {
                    webView.doCallback(callback, failure(e.toString()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                webView.doCallback(callback, failure(t.toString()));
            }
        });
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> result = new ArrayMap<>();
        result.put("code", -1);
        result.put("message", message);
        return result;
    }

    public interface AkSkApi {
        @GET("v1/upload/aksk")
        Call<ResponseBody> akSk();
    }
}
