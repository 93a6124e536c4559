/*
 * Response envelope: errno and errmsg strings plus an unparsed Gson JsonElement payload.
 */
package com.baozi.bangbangtang.model;

import com.google.gson.JsonElement;

public class BBTRespondData {

    public String errno;

    public String errmsg;

    public JsonElement data;
}
