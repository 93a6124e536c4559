/*
 * Wraps a JSON object and exposes two child contents, made by ControlFactory from the object's
 * type and args keys. Each child is added to the inherited contents list. The setters create a
 * missing child on first use, so an object built empty can be filled step by step.
 */
package com.baozi.bangbangtang.chat;

import org.json.JSONObject;

/**
 * The evaluation control read from a message's "weichat" attribute: its ctrlType and its ctrlArgs,
 * to which the rating (detail) and the reason (summary) are added before it goes back.
 */
public class EnquiryContent extends ControlMessage {

    /**
     * The same object passed to the superclass. buildContents reads from it.
     */
    private final JSONObject json;
    private CtrlTypeContent ctrlType;
    private CtrlArgsContent ctrlArgs;

    EnquiryContent() {
        this(new JSONObject());
    }

    EnquiryContent(JSONObject json) {
        super(json);
        this.json = json;
        buildContents();
    }

    @Override
    protected void buildContents() {
        // A type that is present but JSON null counts as absent. ctrlType then stays null and
        // getCtrlType returns null.
        if (json.has(CtrlTypeContent.CTRL_TYPE_KEY) && !json.isNull(CtrlTypeContent.CTRL_TYPE_KEY)) {
            ctrlType = ControlFactory.createCtrlType(json.optString(CtrlTypeContent.CTRL_TYPE_KEY));
            contents.add(ctrlType);
        }
        // optJSONObject gives null when the key is missing or is not an object. ctrlArgs then
        // stays unset until a setter needs it.
        JSONObject args = json.optJSONObject(CtrlArgsContent.CTRL_ARGS_KEY);
        if (args != null) {
            ctrlArgs = ControlFactory.createCtrlArgs(args);
            contents.add(ctrlArgs);
        }
    }

    @Override
    public String getControlType() {
        return getCtrlType();
    }

    public String getCtrlType() {
        return ctrlType == null ? null : ctrlType.getText();
    }

    public void setCtrlType(String type) {
        // The child is added to contents only once. Later calls change the text of the same child.
        if (ctrlType == null) {
            ctrlType = ControlFactory.createCtrlType(type);
            contents.add(ctrlType);
        } else {
            ctrlType.setText(type);
        }
    }

    public void setDetail(String detail) {
        getCtrlArgs().putString("detail", detail);
    }

    public void setSummary(String summary) {
        getCtrlArgs().putString("summary", summary);
    }

    /**
     * Creates empty args on demand, passing null to the factory, and registers them. setDetail and
     * setSummary therefore write into one shared args object.
     */
    private CtrlArgsContent getCtrlArgs() {
        if (ctrlArgs == null) {
            ctrlArgs = ControlFactory.createCtrlArgs(null);
            contents.add(ctrlArgs);
        }
        return ctrlArgs;
    }
}
