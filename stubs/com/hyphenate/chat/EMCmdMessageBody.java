// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat), which can't be had: only the members the app uses.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {

    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
