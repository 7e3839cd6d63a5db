/*
 * A log line a page sent through the bridge, with level, tag and message, read only through
 * getters.
 */
package com.brimevex.mall.entity.webview;

/**
 * A log line a page sends through the bridge.
 */
public class DebugLogEntity {
    private String level;
    private String tag;
    private String message;

    public String getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
