/*
 * Starts an H5 page's data request early and keeps the answer until the page asks for it.
 * initConfig loads a map from page path to data url out of WebSPUtil. preRequest looks up the
 * page's path, resolves the data url against the page url, registers a PreRequest under the full
 * page url and sends the call with OkHttp. The callbacks store the body, or "{}" on any failure,
 * in that PreRequest; fetchPreRequestData queues its listener there or gets the stored answer,
 * always through the main-thread handler. Data only arrives when preRequest ran earlier with the
 * identical url string.
 */
package com.brimevex.mall.webview;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brimevex.mall.utils.LogUtils;
import com.socks.okhttp.plus.b_2;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Starts the data request of an H5 page while the page itself loads, so the page gets the data
 * through the bridge (GetRequestDataProcess) instead of asking for it after it has loaded.
 * The config maps a page path to its data url (relative urls resolve against the page); pages keep
 * it under the bridge key {@link #CONFIG_KEY} (putData).
 */
public class H5PreRequestHelper {
    private static final String TAG = "H5PreRequestHelper";
    public static final String CONFIG_KEY = "h5_pre_request_config";
    private static final String EMPTY = "{}";

    /**
     * Replaced whole by initConfig, never edited in place; until initConfig runs it is empty and
     * preRequest returns at once.
     */
    private static Map<String, String> config = Collections.emptyMap();
    /**
     * Every listener is called through this, so onResult runs on the main thread even when the
     * answer was already stored.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Per page url: the answer once it is there, and the listeners waiting for it.
     */
    private final Map<String, PreRequest> requests = new HashMap<>();

    /**
     * Each top-level key of the stored JSON is a page path; a parse failure is logged instead of
     * thrown, and the new map keeps whatever was read before it.
     */
    public static void initConfig() {
        Map<String, String> map = new HashMap<>();
        String json = WebSPUtil.getString(CONFIG_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String path = keys.next();
                    map.put(path, object.optString(path));
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "bad pre-request config: " + e);
            }
        }
        config = map;
    }

    public void preRequest(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return;
        }
        Uri pageUri = Uri.parse(originUrl);
        // Only the path is matched: a page at /shop/list with any host or query uses the entry
        // keyed /shop/list.
        String dataUrl = config.get(pageUri.getPath());
        if (TextUtils.isEmpty(dataUrl)) {
            return;
        }
        // A relative data url api/list against the page path /shop/list resolves to /shop/api/list
        // on the page's host; an absolute data url is used as is.
        String target = resolve(originUrl, dataUrl);
        if (target == null) {
            return;
        }
        final PreRequest preRequest = new PreRequest();
        // Registered before the call is sent, so a fetch arriving while the call runs finds the
        // entry and waits; a second preRequest for the same url replaces it, and listeners already
        // on the old entry get the old answer.
        synchronized (requests) {
            requests.put(originUrl, preRequest);
        }
        b_2.a().newCall(new Request.Builder().url(target).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d(TAG, "pre-request failed: " + e);
                // Failure still finishes with "{}", so waiting listeners get a callback.
                preRequest.finish(EMPTY);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status, a missing body or a failed read all leave the answer as "{}".
                String body = EMPTY;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    LogUtils.d(TAG, "pre-request read failed: " + e);
                } finally {
                    response.close();
                }
                preRequest.finish(body);
            }
        });
    }

    /**
     * Gives the page's pre-requested data to the listener on the main thread ("{}" when there is
     * none), waiting for a request still running.
     */
    public void fetchPreRequestData(String originUrl, PreRequestResultListener listener) {
        if (listener == null) {
            return;
        }
        PreRequest preRequest;
        synchronized (requests) {
            preRequest = requests.get(originUrl);
        }
        // No entry means the page is not configured or preRequest has not run for this exact url,
        // so "{}" is posted at once.
        if (preRequest == null) {
            deliver(listener, EMPTY);
        } else {
            preRequest.addListener(listener);
        }
    }

    /**
     * Returns null for a malformed page url or data url, and preRequest then skips the call.
     */
    private static String resolve(String pageUrl, String dataUrl) {
        try {
            return new java.net.URL(new java.net.URL(pageUrl), dataUrl).toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static void deliver(final PreRequestResultListener listener, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    /**
     * result is null while the call runs and set once finish has run; both methods hold the
     * object's lock, so a listener is either queued before finish or sees the result, and is
     * answered exactly once.
     */
    private static class PreRequest {
        private String result;
        private final List<PreRequestResultListener> listeners = new ArrayList<>();

        synchronized void addListener(PreRequestResultListener listener) {
            if (result != null) {
                deliver(listener, result);
            } else {
                listeners.add(listener);
            }
        }

        synchronized void finish(String body) {
            result = body;
            for (PreRequestResultListener listener : listeners) {
                deliver(listener, body);
            }
            // Cleared once answered; listeners added later are answered directly by addListener.
            listeners.clear();
        }
    }

    public interface PreRequestResultListener {
        void onResult(String result);
    }
}
