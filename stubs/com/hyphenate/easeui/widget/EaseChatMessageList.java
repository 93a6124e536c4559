// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
// The messages of one conversation in a ListView; each message gets the row the app's provider
// gives, or the kit's own text or image row. Command messages are no chat bubbles and are not shown.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseChatMessageList extends FrameLayout {

    public interface MessageListItemClickListener {
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }

    protected ListView listView;
    private MessageAdapter adapter;
    private EMConversation conversation;
    private EaseCustomChatRowProvider customRowProvider;
    private MessageListItemClickListener itemClickListener;
    private boolean showUserNick;

    public EaseChatMessageList(Context context) {
        this(context, null);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setDivider(null);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(String toChatUsername, EaseCustomChatRowProvider customRowProvider) {
        this.conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, true);
        this.customRowProvider = customRowProvider;
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        refreshSelectLast();
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.reload();
        }
    }

    public void refreshSelectLast() {
        refresh();
        if (adapter != null && adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    private class MessageAdapter extends BaseAdapter {

        private List<EMMessage> messages = new ArrayList<EMMessage>();

        /**
         * Rebuilds the list at once on the calling thread and marks nothing as read, unlike
         * EaseUI's message adapter, which refreshes through a handler and marks the conversation's
         * messages read as it reloads them.
         */
        void reload() {
            List<EMMessage> shown = new ArrayList<EMMessage>();
            for (EMMessage message : conversation.getAllMessages()) {
                if (message.getType() != EMMessage.Type.CMD) {
                    shown.add(message);
                }
            }
            messages = shown;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            EaseChatRow row = customRowProvider == null ? null
                    : customRowProvider.getCustomChatRow(message, position, this);
            if (row == null) {
                row = message.getType() == EMMessage.Type.IMAGE
                        ? new EaseChatRowImage(getContext(), message, position, this)
                        : new EaseChatRowText(getContext(), message, position, this);
            }
            row.setUpView(message, position, itemClickListener, showUserNick);
            return row;
        }
    }
}
