/*
 * Holds the ctrlType value for the weichat message attribute as plain text, which attachControls
 * writes in place of a JSON object.
 */
package com.baozi.bangbangtang.chat;

class CtrlTypeContent extends JsonContent{

    public static final String WEICHAT_KEY = "weichat";
    public static final String CTRL_TYPE_KEY = "ctrlType";

    /**
     * Leaves text null, so attachControls would write an empty JSON object under ctrlType.
     */
    CtrlTypeContent() {
        super();
    }

    CtrlTypeContent(String type) {
        super(type);
    }

    @Override
    public String getJsonKey() {
        return CTRL_TYPE_KEY;
    }

    @Override
    public String getAttributeName() {
        return WEICHAT_KEY;
    }
}
