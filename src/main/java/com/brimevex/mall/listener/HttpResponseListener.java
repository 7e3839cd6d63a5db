package com.brimevex.mall.listener;

/**
 * Result of a request whose answer is handed on as the raw body.
 */
public interface HttpResponseListener extends ResponseListener<String> {
}
