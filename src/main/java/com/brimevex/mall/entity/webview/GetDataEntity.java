/*
 * Argument of the bridge's getData: the data key and its extra map.
 */
package com.brimevex.mall.entity.webview;

import java.util.Map;

/**
 * getData argument of the bridge: {"dataType": key, "extra": {...}}.
 */
public class GetDataEntity {
    private String dataType;
    private Map<String, Object> extra;

    public String getDataType() {
        return dataType;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }
}
