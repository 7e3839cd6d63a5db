package com.brimevex.mall.webview.bean;

import java.util.Map;

/**
 * Argument of the bridge's adAction: {"action": "...", "data": {...}}.
 */
public class AdActionJsEntity {
    private String action;
    private Map<String, Object> data;

    public String getAction() {
        return action;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
