/*
 * Argument of the bridge's doAction: the action name and its data map.
 */
package com.brimevex.mall.entity.webview;

import java.util.Map;

/**
 * doAction argument of the bridge: {"action": name, "data": {...}}.
 */
public class DoActionEntity {
    private String action;
    private Map<String, Object> data;

    public String getAction() {
        return action;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
