// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;

/**
 * A text message. Its text goes into the row's view with the id tv_chatcontent; the kit's own row
 * (for messages no app row takes) is a plain text view.
 */
public class EaseChatRowText extends EaseChatRow {

    protected TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        contentView = new TextView(context);
        contentView.setPadding(24, 12, 24, 12);
        addView(contentView);
    }

    @Override
    protected void onFindViewById() {
        if (contentView == null) {
            View view = findViewByName("tv_chatcontent");
            contentView = view instanceof TextView ? (TextView) view : null;
        }
    }

    @Override
    protected void onSetUpView() {
        if (contentView != null && message.getBody() instanceof EMTextMessageBody) {
            String text = ((EMTextMessageBody) message.getBody()).getMessage();
            contentView.setText(EaseSmileUtils.getSmiledText(context, text), TextView.BufferType.SPANNABLE);
        }
        handleStatus();
    }

    @Override
    protected void onUpdateView() {
        handleStatus();
    }

    @Override
    protected void onBubbleClick() {
    }
}
