/*
 * Serializes and parses JSON with one shared Gson instance, which is safe to reuse across threads.
 * The fromJson variants log a syntax error and return null. fromJsonOrThrow lets the error
 * propagate, and it also throws for a null result.
 */
package com.brimevex.mall.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * @return the parsed object, or null when the text is empty or not valid JSON for the class
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            LogUtils.e("JsonUtils", "fromJson failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The Type overload serves generic targets, such as a list of some class, which a Class object
     * cannot describe.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            LogUtils.e("JsonUtils", "fromJson failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Like fromJson, but a bad or empty text throws JsonSyntaxException.
     */
    public static <T> T fromJsonOrThrow(String json, Class<T> clazz) throws JsonSyntaxException {
        T result = GSON.fromJson(json, clazz);
        // Gson returns null for null or empty input, so that case ends in the same exception as
        // bad syntax.
        if (result == null) {
            throw new JsonSyntaxException("empty json for " + clazz.getSimpleName());
        }
        return result;
    }
}
