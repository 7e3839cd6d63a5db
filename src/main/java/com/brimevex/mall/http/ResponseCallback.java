/*
 * Turns Retrofit's two callback methods into onSuccess or onFailure(String), so subclasses
 * implement only those two.
 */
package com.brimevex.mall.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that hands on the body of a 2xx answer (null when it has none) or a message
 * for an HTTP error or a failed call.
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(String errorMsg);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            // A non-2xx answer becomes a message such as "HTTP 404 Not Found"; its error body is
            // not read.
            onFailure("HTTP " + response.code() + " " + response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A network or parsing failure passes the throwable's message, which may be null.
        onFailure(t.getMessage());
    }
}
