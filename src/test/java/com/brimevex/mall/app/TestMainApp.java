package com.brimevex.mall.app;

import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The Application Robolectric uses in place of MainApp (found by its Test- name) for every test and the launcher.
 * The host has no network: the X5 SDK's own switch stops its server calls (the page-view report to its log
 * server when a WebView with finished pages is detached, the core-update query with its getprop run after
 * onPageFinished, the event log report). Nothing changes on a phone.
 */
public class TestMainApp extends MainApp {

    @Override
    public void onCreate() {
        Map<String, Object> settings = new HashMap<>();
        settings.put(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, "false");
        QbSdk.initTbsSettings(settings);
        super.onCreate();
    }
}
