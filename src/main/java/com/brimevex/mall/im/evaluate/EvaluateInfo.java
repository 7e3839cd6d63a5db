/*
 * Input of the rating dialog, built by its caller; EvaluateDialog reads the answers, ids, time
 * stamp and contact flag.
 */
package com.brimevex.mall.im.evaluate;

import java.util.List;

/**
 * What the rating dialog rates: the answers it offers, the mall, the seat (sid) and its message
 * (ext, time in ms), and whether it offers to contact the official service.
 */
public class EvaluateInfo {
    public List<EvaluateBean> evaluateBeans;
    public String mall_id;
    public boolean showContactButton;
    public String sid;
    public String extJson;
    public long msgTimeStamp;

    /**
     * One answer: title labels its button, and score is what a tap on it sends.
     */
    public static class EvaluateBean {
        public int score;
        public String title;
    }
}
