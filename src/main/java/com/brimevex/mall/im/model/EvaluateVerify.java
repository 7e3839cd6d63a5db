/*
 * Request body (Param) and answer data (Data) of ImRequest.evaluateVerify; is_pass carries the
 * verdict.
 */
package com.brimevex.mall.im.model;

/**
 * Whether the service (the seat sid of the mall, by the message it sent at the time in ms) may be rated.
 */
public class EvaluateVerify {

    public static class Param {
        public String mall_id;
        public long msg_evaluated_time_stamp;
        public String sid;
    }

    public static class Data {
        public boolean is_pass;
    }
}
