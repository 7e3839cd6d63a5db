package com.brimevex.mall.entity.response;

/**
 * The envelope every endpoint answers with; code 0 is success.
 */
public class BaseResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
