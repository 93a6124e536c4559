/*
 * JSON content that attachControls places under the ctrlArgs key inside the weichat message
 * attribute.
 */
package com.baozi.bangbangtang.chat;

import org.json.JSONObject;

class CtrlArgsContent extends JsonContent{

    public static final String WEICHAT_KEY = "weichat";
    public static final String CTRL_ARGS_KEY = "ctrlArgs";

    CtrlArgsContent() {
        super();
    }

    /**
     * Wraps the given object as is, without copying it.
     */
    CtrlArgsContent(JSONObject json) {
        super(json);
    }

    @Override
    public String getJsonKey() {
        return CTRL_ARGS_KEY;
    }

    @Override
    public String getAttributeName() {
        return WEICHAT_KEY;
    }
}
