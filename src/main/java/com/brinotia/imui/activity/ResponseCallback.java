/*
 * Adapts Retrofit's two callbacks to one body-or-null callback, so subclasses can't tell an HTTP
 * error from a network failure.
 */
package com.brinotia.imui.activity;

import android.support.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that hands on the answer's body, or null when the call failed.
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    public abstract void onResponse(@Nullable T t);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Non-2xx answers give null even when an error body exists.
        onResponse(response.isSuccessful() ? response.body() : null);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onResponse((T) null);
    }
}
