/*
 * Base for a piece of chat control data that is either a JSON object or a plain string, along with
 * the key and message attribute it belongs under. Subclasses supply the key and attribute name.
 * The helpers read and write values in the wrapped object, logging and swallowing JSON errors
 * instead of throwing. WeichatMessageUtil.attachControls uses getText when it is set and falls
 * back to getJson otherwise.
 */
package com.baozi.bangbangtang.chat;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonContent {

    private static final String LOG_TAG = "Content";
    /**
     * Set to a new object by the no-arg constructor, left null by the String constructor, and
     * holds whatever the caller passed to the JSONObject constructor.
     */
    protected JSONObject json = null;

    /**
     * When non-null, this text is attached in place of the JSON object.
     */
    protected String text = null;

    JsonContent() {
        json = new JSONObject();
    }

    JsonContent(String text) {
        this.text = text;
    }

    JsonContent(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns this for chaining; when json is null the call does nothing.
     */
    JsonContent putString(String key, String value) {
        try {
            if (json != null) {
                json.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
        }
        return this;
    }

    JsonContent putStringList(String key, Collection<String> list) {
        try {
            if (json != null) {
                // new JSONArray(list) turns the collection into a JSON array of its strings.
                json.put(key, new JSONArray(list));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
        }
        return this;
    }

    /**
     * Returns null when json is null, the key is missing, or the value is JSON null.
     */
    String getStringValue(String key) {
        String result = null;
        if (json == null) {
            return result;
        }
        if (json.has(key) && !json.isNull(key)) {
            try {
                result = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, e.getMessage());
            }
        }
        return result;
    }

    boolean hasKey(String key) {
        // A null json is treated as having no keys.
        return json == null? false : json.has(key);
    }

    boolean isNullValue(String key) {
        // A null json counts as null for every key.
        return json == null? true : json.isNull(key);
    }

    /**
     * Returns null when the key is missing, is JSON null or is not an array. If an element fails
     * to read as an object, the list holds only the elements before it.
     */
    Collection<JSONObject> getObjectList(String key) {
        Collection<JSONObject> result = null;
        try {
            if (json.has(key) && !json.isNull(key)) {
                JSONArray array = json.getJSONArray(key);
                result = new ArrayList<JSONObject>();
                for (int i = 0; i < array.length(); ++i) {
                    result.add((JSONObject)array.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Same rules as getObjectList, but each element is read as a string.
     */
    Collection<String> getStringList(String key) {
        Collection<String> result = null;
        try {
            if (json.has(key) && !json.isNull(key)) {
                JSONArray array = json.getJSONArray(key);
                result = new ArrayList<String>();
                for (int i = 0; i < array.length(); ++i) {
                    result.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
        }
        return result;
    }

    public abstract String getJsonKey();
    public abstract String getAttributeName();
    public void setText(String text) {
        this.text = text;
    }
    public String getText() {
        return text;
    }
    public JSONObject getJson() {
        return json;
    }
}
