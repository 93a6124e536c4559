/*
 * Wraps a JSON chat message of the "choice" kind on top of JsonContent, exposing its title, its
 * string list and its menu items. getJsonKey and getAttributeName hand the base class the value
 * "choice" and the key "msgtype". getItems reads the "items" objects through the base class and
 * turns each one into a MenuItem2 via parseItem, dropping any object without "id" and "name"
 * strings.
 */
package com.baozi.bangbangtang.chat;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotChoiceMessage extends JsonContent {

    public static final String TYPE_CHOICE = "choice";
    public static final String KEY_MSG_TYPE = "msgtype";

    static final String KEY_ITEMS = "items";
    static final String KEY_LIST = "list";

    private static final String TAG = "RobotMenuInfo";

    public RobotChoiceMessage() {
        super();
    }

    public RobotChoiceMessage(JSONObject json) {
        super(json);
    }

    @Override
    public String getJsonKey() {
        return TYPE_CHOICE;
    }

    @Override
    public String getAttributeName() {
        return KEY_MSG_TYPE;
    }

    public String getTitle() {
        return getStringValue("title");
    }

    /**
     * Returns null when the base class has no object list for "items", but an empty list when
     * every entry fails to parse, so callers see two different "nothing" results.
     */
    public Collection<MenuItem2> getItems() {
        Collection<JSONObject> objects = getObjectList(KEY_ITEMS);
        if (objects == null)
            return null;

        Collection<MenuItem2> items = new ArrayList<MenuItem2>();
        for (JSONObject object : objects) {
            MenuItem2 item = parseItem(object);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public Collection<String> getList() {
        return getStringList(KEY_LIST);
    }

    /**
     * Returns null after printing and logging the JSONException, which getItems treats as "skip
     * this entry".
     */
    private MenuItem2 parseItem(JSONObject json) {
        MenuItem2 item = null;
        try {
            item = new MenuItem2(json.getString("id"), json.getString("name"));
            item.setJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return item;
    }

    /**
     * Non-static inner class, so each item keeps a reference to the message that created it.
     */
    public class MenuItem2 {
        private String id;
        private String name;
        private JSONObject json;

        MenuItem2(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public void setJson(JSONObject json) {
            this.json = json;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Relies on setJson having run; parseItem calls it right after the constructor.
         */
        @Override
        public String toString() {
            return json.toString();
        }
    }
}
