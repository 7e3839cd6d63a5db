// Stand-in for OkHttpPlus (com.socks.okhttp.plus, obfuscated): the request callback.
package com.socks.okhttp.plus.b;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An OkHttp callback that parses a 2xx response with its parser on the worker thread and then
 * calls onSuccess(status code, value) on the main thread. Any other status, a network error or a
 * parse error calls onFailure on the main thread.
 */
public abstract class a_2<T> implements Callback {
    private final com.socks.okhttp.plus.c.a_2<T> mParser;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public a_2(com.socks.okhttp.plus.c.a_2<T> parser) {
        mParser = parser;
    }

    public abstract void onSuccess(int statusCode, T t);

    public abstract void onFailure(Throwable t);

    /** Callbacks go to the looper of this handler (the main one unless the builder was given a context). */
    public void a(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fail(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                fail(new IOException("HTTP " + response.code() + " " + response.message()));
                return;
            }
            final int code = response.code();
            final T value = mParser.d(response);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, value);
                }
            });
        } catch (Exception e) {
            fail(e);
        } finally {
            response.close();
        }
    }

    public void fail(final Throwable t) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(t);
            }
        });
    }
}
