/*
 * Plain holder for an API reply's numeric code and message, which can be read through the getters
 * or directly through the fields.
 */
package com.solrato.base.response;

/**
 * The plain answer of the API server: a code (0 is success) and a message.
 */
public class BaseResponse {

    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
