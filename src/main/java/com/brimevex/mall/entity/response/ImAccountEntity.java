/*
 * IM login answer. data carries the push alias and the user's IM uid, and data is null when the
 * answer has no data object.
 */
package com.brimevex.mall.entity.response;

/**
 * The user's IM account as the IM login answers it: data.a is the alias the push service is set to,
 * data.uid the user's IM id.
 */
public class ImAccountEntity extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String a;
        private String uid;

        public String getA() {
            return a;
        }

        public String getUid() {
            return uid;
        }
    }
}
