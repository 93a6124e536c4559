package com.baozi.bangbangtang.chat;

import org.json.JSONObject;

/**
 * The ctrlArgs of a TransferToKfHint message: the ids a transfer-to-agent command sends back, under
 * "ctrlArgs" in its "weichat" attribute.
 */
public class TransferInfo extends JsonContent {

    TransferInfo() {
        super();
    }

    TransferInfo(JSONObject json) {
        super(json);
    }

    public String getId() {
        return getStringValue("id");
    }

    public String getSessionId() {
        return getStringValue("sessionId");
    }

    @Override
    public String getJsonKey() {
        return CtrlArgsContent.CTRL_ARGS_KEY;
    }

    @Override
    public String getAttributeName() {
        return CtrlArgsContent.WEICHAT_KEY;
    }
}
