// Stand-in for the maker's tujin base library (com.tujin.base.net): the app API's answer {"code", "message", "data"}.
package com.tujin.base.net;

public class Response<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    // Code 0 is success.
    public boolean success() {
        return code == 0;
    }
}
