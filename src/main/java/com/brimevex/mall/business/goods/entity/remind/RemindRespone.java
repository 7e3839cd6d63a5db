/*
 * Plain holder of the parsed answer; getMessage returns message as it came, and Data holds the
 * status.
 */
package com.brimevex.mall.business.goods.entity.remind;

/**
 * Answer of the remind request: {code, message, data:{status}}, status 1 reminding, 0 cancelled.
 */
public class RemindRespone {
    public int code;
    public String message;
    public Data data;

    public String getMessage() {
        return message;
    }

    public static class Data {
        public int status;
    }
}
