/*
 * Serializable stored entry with an id, a type code, a time, and an item or a look; parse builds
 * one from an org.json object through GsonHelper.
 */
package com.baozi.bangbangtang.model.basic;

import com.baozi.bangbangtang.common.GsonHelper;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

import org.json.JSONObject;

public class StoreItem implements Serializable {
    public String storeId;

    public int storeType;

    public long storeTime;

    public Item item;

    public LookDetail look;

    /**
     * 解析失败返回null
     */
    public static StoreItem parse(JSONObject json) {
        try {
            // GsonHelper is given the object's JSON text; a null json throws NullPointerException
            // here, which propagates.
            return GsonHelper.fromJson(json.toString(), StoreItem.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
