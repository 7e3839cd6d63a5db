// Stand-in for OkHttpPlus (com.socks.okhttp.plus, obfuscated): the entry point; hands every request to OkHttp 3.
package com.socks.okhttp.plus;

import android.content.Context;
import android.os.Handler;

import com.socks.okhttp.plus.b.a_2;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * b() starts a GET, e() a POST, a() is the shared OkHttpClient.
 */
public class b_2 {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient sClient;

    public static synchronized OkHttpClient a() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    public static Builder b() {
        return new Builder("GET");
    }

    public static Builder e() {
        return new Builder("POST");
    }

    /**
     * Collects url, headers, tag, body and context in any order; a(callback) sends it.
     */
    public static class Builder {
        private final String mMethod;
        private final Map<String, String> mHeaders = new LinkedHashMap<>();
        private Object mTag;
        private String mUrl;
        private String mJson;
        private Context mContext;

        Builder(String method) {
            mMethod = method;
        }

        public Builder a(String url) {
            mUrl = url;
            return this;
        }

        public Builder a(String name, String value) {
            mHeaders.put(name, value);
            return this;
        }

        public Builder a(Map<String, String> headers) {
            if (headers != null) {
                mHeaders.putAll(headers);
            }
            return this;
        }

        public Builder a(Object tag) {
            mTag = tag;
            return this;
        }

        public Builder a(Context context) {
            mContext = context;
            return this;
        }

        /** JSON body of a POST. */
        public Builder b(String json) {
            mJson = json;
            return this;
        }

        private Request build() {
            RequestBody body = null;
            if ("POST".equals(mMethod)) {
                body = RequestBody.create(JSON, mJson == null ? "" : mJson);
            }
            Request.Builder request = new Request.Builder().url(mUrl).method(mMethod, body).tag(mTag);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                request.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
            }
            return request.build();
        }

        /** Sends the request on OkHttp's dispatcher; the callback answers on the main thread. */
        public void a(a_2<?> callback) {
            if (mContext != null) {
                callback.a(new Handler(mContext.getMainLooper()));
            }
            Request request;
            try {
                request = build();
            } catch (RuntimeException e) {
                // A bad url or header (OkHttp refuses both) never reaches the network.
                callback.fail(e);
                return;
            }
            b_2.a().newCall(request).enqueue(callback);
        }

        /** Sends the request on the calling thread. */
        public Response a() throws IOException {
            try {
                return b_2.a().newCall(build()).execute();
            } catch (RuntimeException e) {
                // A bad url or header, as an IOException like a failed download.
                throw new IOException(e);
            }
        }
    }
}
