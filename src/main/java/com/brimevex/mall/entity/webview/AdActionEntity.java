/*
 * A fixed result code and message, both set once in the constructor.
 */
package com.brimevex.mall.entity.webview;

/**
 * Result handed back to the page for an ad action: code 0 success, -1 failure, and a message.
 */
public class AdActionEntity {
    private int code;
    private String msg;

    public AdActionEntity(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
