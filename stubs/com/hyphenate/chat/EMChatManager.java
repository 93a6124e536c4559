// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat), which can't be had. Conversations live in
// memory only. The IM service can't be had either: a sent message is kept and ends SUCCESS, and
// nothing answers on the service's behalf; messages arrive only through messagesReceived, and only
// while a user is signed in.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final Map<String, EMConversation> conversations =
            Collections.synchronizedMap(new LinkedHashMap<String, EMConversation>());
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns null when there is no conversation with this user yet.
     */
    public EMConversation getConversation(String username) {
        return conversations.get(username);
    }

    public EMConversation getConversation(String username, boolean createIfNotExists) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(username);
            if (conversation == null && createIfNotExists) {
                conversation = new EMConversation(username);
                conversations.put(username, conversation);
            }
            return conversation;
        }
    }

    public EMMessage getMessage(String msgId) {
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                EMMessage message = conversation.getMessage(msgId);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Drops every conversation, as they belong to the user who logs out.
     */
    void clear() {
        conversations.clear();
    }

    /**
     * Conversations are kept in memory for the whole run, so they are all loaded already.
     */
    public void loadAllConversations() {
    }

    /**
     * Keeps the message in the conversation with its receiver, then ends it SUCCESS and tells
     * its status callback and the listeners (onMessageChanged).
     */
    public void sendMessage(EMMessage message) {
        if (message.getFrom() == null) {
            message.setFrom(EMClient.getInstance().getCurrentUser());
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        getConversation(message.getTo(), true).appendMessage(message);
        message.setStatus(EMMessage.Status.SUCCESS);
        EMCallBack callback = message.getMessageStatusCallback();
        if (callback != null) {
            callback.onSuccess();
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageChanged(message, message.status());
        }
    }

    /**
     * Marks a received message as read and acked.
     */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        EMConversation conversation = getConversation(to);
        EMMessage message = conversation == null ? null : conversation.getMessage(messageId);
        if (message == null) {
            throw new HyphenateException("no message " + messageId + " from " + to);
        }
        message.setUnread(false);
        message.setAcked(true);
    }

    /**
     * Where messages from the other side come in, to a signed-in client only: each is kept in the
     * conversation with its sender, then the listeners hear of them (commands apart).
     */
    public void messagesReceived(List<EMMessage> messages) {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            return;
        }
        List<EMMessage> chats = new ArrayList<EMMessage>();
        List<EMMessage> cmds = new ArrayList<EMMessage>();
        for (EMMessage message : messages) {
            message.setStatus(EMMessage.Status.SUCCESS);
            if (message.getType() == EMMessage.Type.CMD) {
                // A command is no chat text: there is nothing for the user to read.
                message.setUnread(false);
            }
            getConversation(message.getFrom(), true).appendMessage(message);
            (message.getType() == EMMessage.Type.CMD ? cmds : chats).add(message);
        }
        for (EMMessageListener listener : listeners) {
            if (!chats.isEmpty()) {
                listener.onMessageReceived(chats);
            }
            if (!cmds.isEmpty()) {
                listener.onCmdMessageReceived(cmds);
            }
        }
    }
}
