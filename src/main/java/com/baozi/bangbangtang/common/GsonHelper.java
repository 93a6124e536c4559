/*
 * Wraps one shared Gson instance with default settings behind static calls. Every fromJson, toJson
 * and toJsonTree overload fetches that instance through getGson and passes its arguments on
 * unchanged, so all conversions in the app share the same configuration.
 */
package com.baozi.bangbangtang.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonHelper {
    private static Gson gson;

    /**
     * Synchronized on the class, so callers arriving at the same time on first use still build
     * only one instance; later calls just return the cached field.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }

    /**
     * A parse failure surfaces as the JsonSyntaxException thrown by Gson itself.
     */
    public static <T> T fromJson(JsonElement json, Class<T> classOfT) throws JsonSyntaxException {
        return getGson().fromJson(json, classOfT);
    }

    public static <T> T fromJson(JsonElement json, Type typeOfT) throws JsonSyntaxException {
        return getGson().fromJson(json, typeOfT);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        return getGson().fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
        return getGson().fromJson(json, typeOfT);
    }

    public static String toJson(Object src, Type typeOfSrc) {
        return getGson().toJson(src, typeOfSrc);
    }

    public static String toJson(Object src) {
        return getGson().toJson(src);
    }

    public static String toJson(JsonElement jsonElement) {
        return getGson().toJson(jsonElement);
    }

    public static JsonElement toJsonTree(Object src) {
        return getGson().toJsonTree(src);
    }
}
