/*
 * Builds absolute endpoint URLs by plain concatenation of UrlConfig.getBaseUrl() and a relative
 * path, so the base URL must end with a slash, as in <base>/ + v1/users/login.
 */
package com.brimevex.mall.utils;

/**
 * Full URLs of the endpoints the app calls by URL (the Retrofit services name their paths
 * themselves). They are fixed when the class is first used, so the base URL must be set before.
 */
public class AppUrlConfig {

    /**
     * Each nested class is initialized on its own first use, so it takes the base URL current at
     * that moment and never sees a later change.
     */
    public static class Urls {
        public static final String COMMON_URL = UrlConfig.getBaseUrl() + "v1/common/config";
        public static final String SPLASH_AD = UrlConfig.getBaseUrl() + "v1/splash/ad";
    }

    /**
     * User account, profile, SMS code, app version and collected-id endpoints.
     */
    public static class Api {
        public static final String LOGIN = UrlConfig.getBaseUrl() + "v1/users/login";
        public static final String REFRESH_TOKEN = UrlConfig.getBaseUrl() + "v1/users/refresh_token";
        public static final String USER_INFO = UrlConfig.getBaseUrl() + "v1/users/info";
        public static final String ME = UrlConfig.getBaseUrl() + "v1/users/me";
        public static final String USER_PROFILE = UrlConfig.getBaseUrl() + "v1/users/profile";
        public static final String UPDATE_BIRTHDAY = UrlConfig.getBaseUrl() + "v1/users/profile/birthday";
        public static final String UPDATE_GENDER = UrlConfig.getBaseUrl() + "v1/users/profile/gender";
        public static final String UPDATE_NICKNAME = UrlConfig.getBaseUrl() + "v1/users/profile/nickname";
        public static final String UPDATE_SIGNATURE = UrlConfig.getBaseUrl() + "v1/users/profile/signature";
        public static final String UPDATE_LOCATION = UrlConfig.getBaseUrl() + "v1/users/profile/location";
        public static final String VERIFY_OLD_MOBILE = UrlConfig.getBaseUrl() + "v1/users/mobile/verify";
        public static final String UPDATE_MOBILE = UrlConfig.getBaseUrl() + "v1/users/mobile";
        public static final String MISSIONS = UrlConfig.getBaseUrl() + "v1/missions/user";
        public static final String SEND_CODE = UrlConfig.getBaseUrl() + "v1/sms/code";
        public static final String SEND_LOGINED_CODE = UrlConfig.getBaseUrl() + "v1/users/sms/code";
        public static final String BIND_WECHAT = UrlConfig.getBaseUrl() + "v1/users/wechat/bind";
        public static final String CHECK_UPDATE = UrlConfig.getBaseUrl() + "v1/app/version";
        public static final String COLLECT_GOODS_IDS = UrlConfig.getBaseUrl() + "v1/goods/collect/ids";
        public static final String COLLECT_SHOP_IDS = UrlConfig.getBaseUrl() + "v1/shops/collect/ids";
    }

    /**
     * The chat endpoints share the im/ prefix.
     */
    public static class Im {
        public static final String BASE_URL = UrlConfig.getBaseUrl() + "im/";
        // The chat socket is on the same host, over ws:// (or wss:// for https).
        public static final String SOCKET_URL = UrlConfig.getBaseUrl().replaceFirst("^http", "ws") + "im/socket";
        public static final String UPLOAD_URL = UrlConfig.getBaseUrl() + "im/upload";
    }
}
