// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat), which can't be had: only the members the app uses.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {

    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
