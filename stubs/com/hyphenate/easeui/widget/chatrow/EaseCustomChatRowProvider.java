// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Lets the app give its own rows to the chat's message list; a null row leaves the kit's own.
 */
public interface EaseCustomChatRowProvider {

    int getCustomChatRowTypeCount();

    int getCustomChatRowType(EMMessage message);

    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
