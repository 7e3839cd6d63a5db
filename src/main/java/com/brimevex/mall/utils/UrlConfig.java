package com.brimevex.mall.utils;

/**
 * Base URLs of the app's server. They come from the system property "app.api.base" (the API
 * server stand-in sets it when it starts) and end with "/". The H5 pages are served from the same
 * host.
 */
public class UrlConfig {
    public static final String KEY_API_BASE = "app.api.base";
    // This machine, when no server has said where it listens.
    private static final String DEFAULT_BASE = "http://127.0.0.1:8080/";

    public static String getBaseUrl() {
        return withSlash(System.getProperty(KEY_API_BASE, DEFAULT_BASE));
    }

    public static String getH5BaseUrl() {
        return getBaseUrl();
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
