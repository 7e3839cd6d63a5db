// Stand-in for the Brinotia IM SDK's connection (the IM server is a host): the SDK's calls to the IM server,
// made over HTTP to the address the app's IIMProvider gives (getImBaseUrl), answered as JSON text.
package com.brinotia.im;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.provider.IIMProvider;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

final class ImClient {
    static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    private ImClient() {
    }

    /** The app's side of the IM, or null before the app registered it. */
    static IIMProvider provider() {
        return ARouter.getInstance().navigation(IIMProvider.class);
    }

    /** GET (body null) or POST of body as JSON to path under the IM base URL; the answer's text. */
    static String call(String path, Object body) throws IOException {
        IIMProvider provider = provider();
        if (provider == null) {
            throw new IOException("IM provider missing");
        }
        Request.Builder request = new Request.Builder().url(provider.getImBaseUrl() + path);
        if (body != null) {
            request.post(RequestBody.create(JSON, GSON.toJson(body)));
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("IM server answered " + response.code());
            }
            return response.body().string();
        }
    }

    static <T> T call(String path, Object body, Class<T> type) throws IOException {
        return GSON.fromJson(call(path, body), type);
    }
}
