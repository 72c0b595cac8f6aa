/*
 * One shared Gson instance, which is thread-safe, serves every call; fromJson returns null for
 * null input.
 */
package com.kk.planet.utils;

import com.google.gson.Gson;

public final class JsonUtils {

    private static final Gson gson = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
