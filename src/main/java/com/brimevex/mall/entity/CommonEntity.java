/*
 * Plain holder of server switches and texts with public fields and a few getters. The nested
 * FunctionConf and RewardPoint group feature flags and reward settings.
 */
package com.brimevex.mall.entity;

import java.util.List;
import java.util.Map;

/**
 * The common config the server sends; CommonModel keeps it in memory and as JSON in preferences.
 * Field names are the JSON keys.
 */
public class CommonEntity {
    public FunctionConf functions;
    public RewardPoint reward_point;
    // Location refresh interval in seconds.
    public int loc_interval;
    /**
     * The agreement's version number, sent with its content.
     */
    public int agreement_version;
    public String agreement_content;
    public int home_list_style;
    // 1 closes the event tracking.
    public int data_track_close;
    // 1 hides the complain button in the chat.
    public int hide_chat_complain;
    /**
     * Version of the address data and the URL it is fetched from.
     */
    public String addrs_ver;
    public String addrs_url;
    public List<String> h5_domain;
    public String search_order_placeholder;
    public Map<String, String> notice_icons;

    public FunctionConf getFunctions() {
        return functions;
    }

    public RewardPoint getReward_point() {
        return reward_point;
    }

    public String getAddrs_ver() {
        return addrs_ver;
    }

    public String getAddrs_url() {
        return addrs_url;
    }

    public List<String> getH5_domain() {
        return h5_domain;
    }

    public static class FunctionConf {
        /**
         * Both flags read false when the server leaves them out.
         */
        public boolean launch_login;
        public boolean debug_close;

        public boolean isLaunch_login() {
            return launch_login;
        }

        public boolean isDebug_close() {
            return debug_close;
        }
    }

    public static class RewardPoint {
        public String bind_text;
        public int push_coins;

        public int getPush_coins() {
            return push_coins;
        }
    }
}
