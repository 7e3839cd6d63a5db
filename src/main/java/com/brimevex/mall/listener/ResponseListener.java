/*
 * One of the two methods reports a request's outcome; HttpResponseListener and
 * StringResponseListener fix T to String.
 */
package com.brimevex.mall.listener;

/**
 * Result of a request: the status (or the server code where the model says so) and the parsed
 * answer, or the failure.
 */
public interface ResponseListener<T> {
    void onSuccess(int statusCode, T response);

    void onFailure(Throwable error);
}
