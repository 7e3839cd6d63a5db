/*
 * Profile answer: the base envelope (code and message) plus data with the nickname and avatar to
 * show.
 */
package com.brimevex.mall.entity;

import com.brimevex.mall.entity.response.BaseResponse;

/**
 * The user's profile as the user endpoints answer it: {code, message, data:{nickname, avatar}}.
 */
public class UserProfile extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * data is null when the answer has no data object, so check it before reading nickname or
     * avatar.
     */
    public static class DataBean {
        private String nickname;
        private String avatar;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
