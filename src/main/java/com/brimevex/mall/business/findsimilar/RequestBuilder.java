/*
 * Keeps params in insertion order; build returns the builder's own map, not a copy.
 */
package com.brimevex.mall.business.findsimilar;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The params of a request, by name; null values are left out.
 */
public class RequestBuilder {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    public RequestBuilder add(String name, Object value) {
        // Adding a null value leaves any earlier value of that name in place.
        if (value != null) {
            params.put(name, value);
        }
        return this;
    }

    public Map<String, Object> build() {
        return params;
    }
}
