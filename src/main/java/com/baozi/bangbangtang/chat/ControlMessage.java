/*
 * Base for a control message built from JsonContent pieces. Subclasses fill contents in
 * buildContents, and WeichatMessageUtil.attachControls copies each piece into the message
 * attributes.
 */
package com.baozi.bangbangtang.chat;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public abstract class ControlMessage {

    protected Collection<JsonContent> contents = new ArrayList<JsonContent>();

    ControlMessage() {}

    ControlMessage(JSONObject json) {}

    protected abstract void buildContents();
       
    public abstract String getControlType();

    public boolean isEmpty() {
        return contents.size() == 0;
    }

    public Collection<JsonContent> getContents() {
        return contents;
    }
}
