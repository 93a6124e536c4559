// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Date;

/**
 * One message of the chat's list. A subclass puts its layout into the row (onInflateView); the row
 * then finds, by their id names in the app's resources, the views it shares with every row:
 * timestamp (TextView), iv_userhead (ImageView), tv_userid (TextView), progress_bar (ProgressBar),
 * msg_status (ImageView) and bubble (the view whose clicks are the bubble's; the whole row when
 * there is none).
 */
public abstract class EaseChatRow extends LinearLayout {

    protected Context context;
    protected LayoutInflater inflater;
    protected EMMessage message;
    protected int position;
    protected BaseAdapter adapter;

    protected TextView timestampView;
    protected ImageView userAvatarView;
    protected TextView usernickView;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected View bubbleLayout;

    protected EaseChatMessageList.MessageListItemClickListener itemClickListener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        onInflateView();
        View view = findViewByName("timestamp");
        timestampView = view instanceof TextView ? (TextView) view : null;
        view = findViewByName("iv_userhead");
        userAvatarView = view instanceof ImageView ? (ImageView) view : null;
        view = findViewByName("tv_userid");
        usernickView = view instanceof TextView ? (TextView) view : null;
        view = findViewByName("progress_bar");
        progressBar = view instanceof ProgressBar ? (ProgressBar) view : null;
        view = findViewByName("msg_status");
        statusView = view instanceof ImageView ? (ImageView) view : null;
        bubbleLayout = findViewByName("bubble");
        onFindViewById();
    }

    /**
     * The view of this row under the app's id of this name; null when there is none.
     */
    View findViewByName(String name) {
        int id = getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /**
     * Binds the row to its message, wires its clicks and lets the subclass fill it.
     */
    public void setUpView(EMMessage message, int position,
                          EaseChatMessageList.MessageListItemClickListener itemClickListener, boolean showUserNick) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        if (usernickView != null) {
            usernickView.setVisibility(showUserNick ? VISIBLE : GONE);
        }
        if (timestampView != null) {
            // The time shows on the first message and wherever 5 minutes passed since the one before.
            Object previous = position > 0 && adapter != null ? adapter.getItem(position - 1) : null;
            if (previous instanceof EMMessage
                    && message.getMsgTime() - ((EMMessage) previous).getMsgTime() < 5 * 60 * 1000) {
                timestampView.setVisibility(GONE);
            } else {
                timestampView.setText(DateFormat.getTimeFormat(context).format(new Date(message.getMsgTime())));
                timestampView.setVisibility(VISIBLE);
            }
        }
        View bubble = bubbleLayout != null ? bubbleLayout : this;
        bubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EaseChatRow.this.itemClickListener == null
                        || !EaseChatRow.this.itemClickListener.onBubbleClick(EaseChatRow.this.message)) {
                    onBubbleClick();
                }
            }
        });
        bubble.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (EaseChatRow.this.itemClickListener != null) {
                    EaseChatRow.this.itemClickListener.onBubbleLongClick(EaseChatRow.this.message);
                }
                return true;
            }
        });
        if (userAvatarView != null) {
            userAvatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EaseChatRow.this.itemClickListener != null) {
                        EaseChatRow.this.itemClickListener.onUserAvatarClick(EaseChatRow.this.message.getFrom());
                    }
                }
            });
            userAvatarView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (EaseChatRow.this.itemClickListener != null) {
                        EaseChatRow.this.itemClickListener.onUserAvatarLongClick(EaseChatRow.this.message.getFrom());
                    }
                    return true;
                }
            });
        }
        onSetUpView();
    }

    /**
     * The row hears when its message is sent (or fails) and updates itself on the main thread.
     */
    protected void setMessageSendCallback() {
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                updateView();
            }

            @Override
            public void onError(int code, String error) {
                updateView();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private void updateView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onUpdateView();
            }
        });
    }

    /**
     * A sent message shows its status (progress while sending, the status mark when not sent); a
     * received one is acked as read.
     */
    void handleStatus() {
        if (message.direct() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            EMMessage.Status status = message.status();
            if (progressBar != null) {
                progressBar.setVisibility(status == EMMessage.Status.INPROGRESS ? VISIBLE : GONE);
            }
            if (statusView != null) {
                statusView.setVisibility(status == EMMessage.Status.CREATE || status == EMMessage.Status.FAIL
                        ? VISIBLE : GONE);
            }
        } else if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract void onInflateView();

    protected abstract void onFindViewById();

    protected abstract void onUpdateView();

    protected abstract void onSetUpView();

    protected abstract void onBubbleClick();
}
