/*
 * Avatar upload token answer. The upload needs every key and value of data.form.
 */
package com.brimevex.mall.entity.response;

import java.util.Map;

/**
 * Upload token for the avatar: data.form holds the form fields the upload host expects.
 */
public class TokenAvatarEntity extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private Map<String, Object> form;

        public Map<String, Object> getForm() {
            return form;
        }
    }
}
