/*
 * Converts JSON text or Gson trees into plain Java collections. parseToMap and parseToStringMap
 * first turn the text into a JsonObject through parseObject. toMap and toList then call each other
 * so that nested objects become HashMaps and nested arrays become ArrayLists. toStringMap keeps
 * only a single flat level of primitive values, as strings.
 */
package com.baozi.bangbangtang.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The Class JsonHelper.
 */
public class JsonHelper {

    /**
     * 解析Json字符串为JsonObject
     *
     * @param jsonString the json string
     * @return JsonObject
     */
    public static JsonObject parseObject(String jsonString) {
        // The top-level value must be a JSON object. Gson throws JsonSyntaxException for malformed
        // text, and getAsJsonObject throws IllegalStateException when the value is an array or a
        // primitive.
        return new JsonParser().parse(jsonString).getAsJsonObject();
    }

    /**
     * 解析Json字符串为Map
     *
     * @param jsonString the json string
     * @return Map
     */
    public static Map<String, Object> parseToMap(String jsonString) {
        JsonObject jsonObject = parseObject(jsonString);
        return toMap(jsonObject);
    }

    /**
     * 将JsonObject对象转换为Map对象
     *
     * @param json the json
     * @return Map
     */
    public static Map<String, Object> toMap(JsonObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Set<Entry<String, JsonElement>> entrySet = json.entrySet();
        for (Iterator<Entry<String, JsonElement>> iter = entrySet.iterator(); iter.hasNext(); ) {
            Entry<String, JsonElement> entry = iter.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            // Only containers are converted; primitives and JSON null are stored as the original
            // JsonElement. So {"a":[1,{"b":2}]} yields a → [JsonPrimitive 1, {b → JsonPrimitive
            // 2}]. Key order is not kept, because the result is a HashMap.
            if (value instanceof JsonArray)
                map.put(key, toList((JsonArray) value));
            else if (value instanceof JsonObject)
                map.put(key, toMap((JsonObject) value));
            else
                map.put(key, value);
        }
        return map;
    }

    /**
     * Parses the to string map.
     *
     * @param jsonString the json string
     * @return the map
     */
    public static Map<String, String> parseToStringMap(String jsonString) {
        JsonObject jsonObject = parseObject(jsonString);
        return toStringMap(jsonObject);
    }

    /**
     * To string map.
     *
     * @param json the json
     * @return the map
     */
    public static Map<String, String> toStringMap(JsonObject json) {
        Map<String, String> map = new HashMap<String, String>();
        Set<Entry<String, JsonElement>> entrySet = json.entrySet();
        for (Iterator<Entry<String, JsonElement>> iter = entrySet.iterator(); iter.hasNext(); ) {
            Entry<String, JsonElement> entry = iter.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            // Nested objects, arrays and JSON null are dropped, and numbers or booleans become
            // their text. For example, {"n":3,"ok":true,"o":{}} gives {n="3", ok="true"}.
            if (value instanceof JsonPrimitive) {
                map.put(key, ((JsonPrimitive) value).getAsString());
            }
        }
        return map;
    }

    /**
     * 将JsonArray对象转换为List对象
     *
     * @param array the array
     * @return List
     */
    public static List<Object> toList(JsonArray array) {
        List<Object> list = new ArrayList<Object>();
        // The array's index order is preserved, and an empty array gives an empty list.
        for (int i = 0; i < array.size(); i++) {
            JsonElement value = array.get(i);
            if (value instanceof JsonArray) {
                list.add(toList((JsonArray) value));
            } else if (value instanceof JsonObject) {
                list.add(toMap((JsonObject) value));
            } else {
                list.add(value);
            }
        }
        return list;
    }
}
