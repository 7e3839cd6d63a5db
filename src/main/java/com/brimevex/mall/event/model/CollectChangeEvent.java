/*
 * An event carrying the collect changes of one or more goods. getCollectData turns them into the
 * JSON text that bound pages receive.
 */
package com.brimevex.mall.event.model;

import com.brimevex.mall.utils.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * Posted when goods are collected or uncollected; each entry is {goods_id, collect}. Pages bound
 * to "goods_collect_update" get the list as JSON.
 */
public class CollectChangeEvent {
    /**
     * The list is kept as given and not copied. Changes made to it after the event is created show
     * up in getCollectData.
     */
    private final List<? extends Map<String, Object>> collects;

    private CollectChangeEvent(List<? extends Map<String, Object>> collects) {
        this.collects = collects;
    }

    public static CollectChangeEvent create(List<? extends Map<String, Object>> collects) {
        return new CollectChangeEvent(collects);
    }

    /**
     * The entries as a JSON array text, e.g. [{"goods_id":"12","collect":true}].
     */
    public String getCollectData() {
        // The JSON is serialized again on every call.
        return JsonUtils.toJson(collects);
    }
}
