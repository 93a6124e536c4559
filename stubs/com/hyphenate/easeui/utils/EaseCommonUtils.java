// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseCommonUtils {

    /**
     * The first letter of the nick (or of the username), upper-cased; "#" when it is no letter.
     */
    public static void setUserInitialLetter(EaseUser user) {
        String name = user.getNick() != null && user.getNick().length() > 0 ? user.getNick() : user.getUsername();
        String letter = "#";
        if (name != null && name.length() > 0 && Character.isLetter(name.charAt(0))
                && name.charAt(0) < 128) {
            letter = name.substring(0, 1).toUpperCase();
        }
        user.setInitialLetter(letter);
    }

    /**
     * A one-line text for the message, as notifications show it.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT:
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case CMD:
                return ((EMCmdMessageBody) message.getBody()).action();
            default:
                return "";
        }
    }
}
