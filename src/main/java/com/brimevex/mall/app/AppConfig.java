package com.brimevex.mall.app;

/**
 * The app's keys with outside services.
 */
public class AppConfig {

    /** The app's id with Bugly, the crash report service. */
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
}
