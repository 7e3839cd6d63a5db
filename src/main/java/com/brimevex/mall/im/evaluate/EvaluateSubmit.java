/*
 * Body posted by ImRequest.evaluate, filled from EvaluateInfo and the picked score.
 */
package com.brimevex.mall.im.evaluate;

/**
 * A rating sent to the server.
 */
public class EvaluateSubmit {
    public String mall_id;
    public String sid;
    public long msg_evaluated_time_stamp;
    public int score;
}
