package com.brimevex.mall.utils;

/**
 * Base URLs of the app's server. They come from the system property "app.api.base" (the API
 * server stand-in sets it when it starts) and end with "/". The H5 pages are served from the same
 * host unless "app.h5.base" names another one.
 */
public class UrlConfig {
    public static final String KEY_API_BASE = "app.api.base";
    public static final String KEY_H5_BASE = "app.h5.base";
    // This machine, when no server has said where it listens.
    private static final String DEFAULT_BASE = "http://127.0.0.1:8080/";

    public static String getBaseUrl() {
        return withSlash(System.getProperty(KEY_API_BASE, DEFAULT_BASE));
    }

    public static String getH5BaseUrl() {
        String h5 = System.getProperty(KEY_H5_BASE);
        return h5 == null || h5.isEmpty() ? getBaseUrl() : withSlash(h5);
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
