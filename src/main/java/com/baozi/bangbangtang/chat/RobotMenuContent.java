/*
 * Robot menu content stored under the choice key of the msgtype attribute; setMenuId adds the
 * menuid field.
 */
package com.baozi.bangbangtang.chat;

import android.text.TextUtils;

import org.json.JSONObject;

public class RobotMenuContent extends JsonContent {

    public static final String MSG_TYPE_KEY = "msgtype";
    public static final String CHOICE_KEY = "choice";

    private final static String TAG = "RobotMenuIdInfo";

    public RobotMenuContent() {
        super();
    }

    public RobotMenuContent(JSONObject json) {
        super(json);
    }

    @Override
    public String getJsonKey() {
        return CHOICE_KEY;
    }

    @Override
    public String getAttributeName() {
        return MSG_TYPE_KEY;
    }

    public RobotMenuContent setMenuId(final String menuId) {
        // Null or empty ids are skipped, leaving any earlier menuid in place.
        if (!TextUtils.isEmpty(menuId)) {
            putString("menuid", menuId);
        }
        return this;
    }
}
