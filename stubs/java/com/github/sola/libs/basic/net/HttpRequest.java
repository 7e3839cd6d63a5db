// Stand-in for the maker's sola net library (com.github.sola.libs.basic.net): a GET to the app's API server over OkHttp, its "data" parsed by Gson.
package com.github.sola.libs.basic.net;

import com.github.sola.libs.basic.net.dto.BaseResponseDTO;
import com.github.sola.libs.basic.net.error.NetError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The server is the one the system property "app.api.base" names (the app's API base URL). An
 * answer {"code", "message", "data"} with code 0 gives its data; another code, an HTTP failure or
 * bad data gives a NetError.
 */
public class HttpRequest {
    private static final String KEY_API_BASE = "app.api.base";
    private static final String DEFAULT_BASE = "http://127.0.0.1:8080/";

    private static final Gson GSON = new Gson();
    private static OkHttpClient sClient;

    private String mPath;
    private final Map<String, String> mParams = new HashMap<>();

    public static HttpRequest getInstance() {
        return new HttpRequest();
    }

    public static HttpRequest create() {
        return new HttpRequest();
    }

    public HttpRequest url(String path) {
        mPath = path;
        return this;
    }

    public HttpRequest params(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    mParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return this;
    }

    // This stand-in keeps no answers, so there is no cache to turn on or off.
    public HttpRequest cache(boolean cache) {
        return this;
    }

    public <T> Observable<T> toObservable(final Class<T> type) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return parse(load(), type);
            }
        });
    }

    /** The answer read as the given response type; its data when its code is 0. */
    public <T> Observable<T> execute(final TypeToken<? extends BaseResponseDTO<T>> type) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                BaseResponseDTO<T> answer;
                try {
                    answer = GSON.fromJson(load(), type.getType());
                } catch (RuntimeException e) {
                    throw new NetError(NetError.CODE_LOCAL, "bad answer: " + e.getMessage(), e);
                }
                if (answer == null || answer.code != 0 || answer.data == null) {
                    throw new NetError(answer == null ? NetError.CODE_LOCAL : answer.code, answer == null ? "no answer" : String.valueOf(answer.message));
                }
                return answer.data;
            }
        });
    }

    private String load() throws NetError {
        HttpUrl url = buildUrl();
        try (Response response = client().newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new NetError(response.code(), response.message());
            }
            return response.body().string();
        } catch (IOException e) {
            throw new NetError(NetError.CODE_LOCAL, String.valueOf(e.getMessage()), e);
        }
    }

    private HttpUrl buildUrl() throws NetError {
        String base = System.getProperty(KEY_API_BASE, DEFAULT_BASE);
        String path = mPath == null ? "" : mPath;
        String full = base.endsWith("/") && path.startsWith("/") ? base + path.substring(1)
                : (!base.endsWith("/") && !path.startsWith("/") ? base + "/" + path : base + path);
        HttpUrl url = HttpUrl.parse(full);
        if (url == null) {
            throw new NetError(NetError.CODE_LOCAL, "bad url " + full);
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    private static <T> T parse(String body, Class<T> type) throws NetError {
        try {
            JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
            int code = answer.has("code") ? answer.get("code").getAsInt() : 0;
            if (code != 0) {
                JsonElement message = answer.get("message");
                throw new NetError(code, message == null || message.isJsonNull() ? "" : message.getAsString());
            }
            JsonElement data = answer.get("data");
            T result = data == null || data.isJsonNull() ? null : GSON.fromJson(data, type);
            if (result == null) {
                throw new NetError(NetError.CODE_LOCAL, "no data");
            }
            return result;
        } catch (RuntimeException e) {
            throw new NetError(NetError.CODE_LOCAL, "bad answer: " + e.getMessage(), e);
        }
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }
}
