/*
 * Creates the JSON-backed content objects used by chat control messages. When the input is null it
 * substitutes an empty instance, so these methods never return null.
 */
package com.baozi.bangbangtang.chat;

import org.json.JSONObject;

public class ControlFactory {

    public static TransferInfo createTransferInfo(JSONObject json) {
        return json == null ? new TransferInfo() : new TransferInfo(json);
    }

    public static RobotChoiceMessage createChoiceContent(JSONObject json) {
        return json == null ? new RobotChoiceMessage() : new RobotChoiceMessage(json);
    }

    public static RobotMenuContent createRobotMenu(JSONObject json) {
        return json == null ? new RobotMenuContent() : new RobotMenuContent(json);
    }

    public static EnquiryContent createEnquiry(JSONObject json) {
        return json == null ? new EnquiryContent() : new EnquiryContent(json);
    }

    /**
     * Takes a string, which CtrlTypeContent keeps as text. attachControls then writes it as a
     * plain value rather than a JSON object.
     */
    static CtrlTypeContent createCtrlType(String text) {
        return text == null ? new CtrlTypeContent() : new CtrlTypeContent(text);
    }

    static CtrlArgsContent createCtrlArgs(JSONObject json) {
        return json == null ? new CtrlArgsContent() : new CtrlArgsContent(json);
    }
}
