package com.brimevex.mall.listener;

/**
 * Result of a request whose answer is handed on as a string.
 */
public interface StringResponseListener extends ResponseListener<String> {
}
